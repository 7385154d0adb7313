// Stand-in for Minecraft's LevelChunkSection (net.minecraft.world.level.chunk.LevelChunkSection): a 16x16x16 part of a chunk.
package net.minecraft.world.level.chunk;

public class LevelChunkSection {
    private final boolean onlyAir;

    public LevelChunkSection(boolean onlyAir) {
        this.onlyAir = onlyAir;
    }

    public boolean hasOnlyAir() { return onlyAir; }
}
