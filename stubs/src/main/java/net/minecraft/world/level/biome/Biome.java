// Stand-in for Minecraft's Biome (net.minecraft.world.level.biome.Biome): a biome's base temperature and downfall (data-driven in the game).
package net.minecraft.world.level.biome;

public class Biome {
    private final float baseTemperature;
    private final float downfall;

    public Biome(float baseTemperature, float downfall) {
        this.baseTemperature = baseTemperature;
        this.downfall = downfall;
    }
}
