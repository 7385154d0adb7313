// Stand-in for Minecraft's WorldGenRegion (net.minecraft.server.level.WorldGenRegion): the part of a server level a chunk generator works on.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkAccess;

public class WorldGenRegion {
    private final ServerLevel level;
    private final ChunkAccess center;

    public WorldGenRegion(ServerLevel level, ChunkAccess center) {
        this.level = level;
        this.center = center;
    }

    public ServerLevel getLevel() { return level; }

    public ChunkAccess getCenter() { return center; }

    public long getSeed() { return level.getSeed(); }
}
