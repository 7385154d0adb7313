// Stand-in for Minecraft's ChunkGeneratorStructureState (net.minecraft.world.level.chunk.ChunkGeneratorStructureState): structure placement state of a chunk generator.
package net.minecraft.world.level.chunk;

public class ChunkGeneratorStructureState {
    private final long seed;

    public ChunkGeneratorStructureState(long seed) {
        this.seed = seed;
    }
}
