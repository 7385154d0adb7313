// Stand-in for Minecraft's BiomeManager (net.minecraft.world.level.biome.BiomeManager): looks up biomes by position during generation.
package net.minecraft.world.level.biome;

public class BiomeManager {
    private final long biomeZoomSeed;

    public BiomeManager(long biomeZoomSeed) {
        this.biomeZoomSeed = biomeZoomSeed;
    }
}
