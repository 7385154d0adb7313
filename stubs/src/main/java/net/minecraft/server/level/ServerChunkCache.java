// Stand-in for Minecraft's ServerChunkCache (net.minecraft.server.level.ServerChunkCache): a server level's chunks; keeps which chunks are forced loaded.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class ServerChunkCache {
    private final ServerLevel level;
    private final Set<ChunkPos> forcedChunks = new LinkedHashSet<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() { return level; }

    /**
     * Only records the set; no chunk is loaded or kept loaded.
     */
    public void updateChunkForced(ChunkPos pos, boolean forced) {
        if (forced) forcedChunks.add(pos);
        else forcedChunks.remove(pos);
    }
}
