// Stand-in for Minecraft's ChunkAccess (net.minecraft.world.level.chunk.ChunkAccess): a 16-wide column of blocks at a chunk position.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;

public abstract class ChunkAccess implements BlockGetter, LevelHeightAccessor {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;

    protected ChunkAccess(ChunkPos chunkPos, LevelHeightAccessor levelHeightAccessor) {
        this.chunkPos = chunkPos;
        this.levelHeightAccessor = levelHeightAccessor;
    }

    public ChunkPos getPos() { return chunkPos; }

    @Override
    public int getMinY() { return levelHeightAccessor.getMinY(); }

    @Override
    public int getHeight() { return levelHeightAccessor.getHeight(); }

    public boolean contains(BlockPos pos) {
        return (pos.getX() >> 4) == chunkPos.x && (pos.getZ() >> 4) == chunkPos.z;
    }
}
