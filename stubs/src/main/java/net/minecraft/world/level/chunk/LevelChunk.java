// Stand-in for Minecraft's LevelChunk (net.minecraft.world.level.chunk.LevelChunk): a view of one chunk column of a level's blocks and block entities.
package net.minecraft.world.level.chunk;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    public Level getLevel() { return level; }

    @Override
    public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return contains(pos) ? level.getBlockEntity(pos) : null; }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return level.getBlockEntitiesInChunk(chunkPos.x, chunkPos.z);
    }

    /** The chunk's 16-high sections from the bottom of the level up. */
    public LevelChunkSection[] getSections() {
        LevelChunkSection[] sections = new LevelChunkSection[getSectionsCount()];
        for (int i = 0; i < sections.length; i++) {
            int sectionY = getMinSectionY() + i;
            // Built anew on each call, holding only an all-air flag rather than block data.
            sections[i] = new LevelChunkSection(!level.hasBlocksInSection(chunkPos.x, sectionY, chunkPos.z));
        }
        return sections;
    }
}
