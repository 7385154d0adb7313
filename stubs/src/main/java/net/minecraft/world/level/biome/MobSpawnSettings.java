// Stand-in for Minecraft's MobSpawnSettings (net.minecraft.world.level.biome.MobSpawnSettings): which mobs a biome spawns.
package net.minecraft.world.level.biome;

import net.minecraft.world.entity.EntityType;

public class MobSpawnSettings {
    /** One kind of mob that may spawn, in groups of minCount..maxCount. */
    public record SpawnerData(EntityType<?> type, int minCount, int maxCount) {
    }
}
