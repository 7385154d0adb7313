/*
 * Holds the immutable nutrition values for one item, decoded from datapack JSON by CODEC and
 * looked up through keys in the food nutrition registry. The calories, volume and digestion time
 * fields are required. The nutrient map, contamination chance and absorption rate are optional and
 * default to an empty map, 0 and 1.
 */
package com.fenrolor.leklai.common.component.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fenrolor.leklai.common.init.ModRegistryKeys;
import com.fenrolor.leklai.system.nutrition.NutrientType;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Datapack-driven food nutrition data, keyed by item id in the food nutrition registry.
 *
 * digestionTimeTicks is the total digestion time.
 */
public record FoodNutritionData(
    float calories,
    float volume,
    int digestionTimeTicks,
    Map<NutrientType, Float> nutrients,
    float contaminationChance,
    float absorptionRate
) {
    /**
     * The item id becomes the entry name within the FOOD_NUTRITION registry.
     */
    public static ResourceKey<FoodNutritionData> key(Identifier id) {
        return ResourceKey.create(ModRegistryKeys.FOOD_NUTRITION, id);
    }

    public float getNutrient(NutrientType type) {
        // A nutrient missing from the map reads as 0.
        return this.nutrients.getOrDefault(type, 0F);
    }

    /**
     * A decoded map is copied into an EnumMap, so it iterates in NutrientType order. Encoding
     * passes the map through unchanged.
     */
    private static final Codec<Map<NutrientType, Float>> NUTRIENT_MAP_CODEC =
        Codec.unboundedMap(NutrientType.CODEC, Codec.FLOAT)
            .xmap(m -> {
                Map<NutrientType, Float> copy = new EnumMap<>(NutrientType.class);
                copy.putAll(m);
                return copy;
            }, m -> m);

    /**
     * Decoding fails if any of the three required fields is absent.
     */
    public static final Codec<FoodNutritionData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.FLOAT.fieldOf("calories").forGetter(FoodNutritionData::calories),
        Codec.FLOAT.fieldOf("volume").forGetter(FoodNutritionData::volume),
        Codec.INT.fieldOf("digestion_time_ticks").forGetter(FoodNutritionData::digestionTimeTicks),
        NUTRIENT_MAP_CODEC.optionalFieldOf("nutrients", new EnumMap<>(NutrientType.class))
            .forGetter(FoodNutritionData::nutrients),
        Codec.FLOAT.optionalFieldOf("contamination_chance", 0.0F).forGetter(FoodNutritionData::contaminationChance),
        Codec.FLOAT.optionalFieldOf("absorption_rate", 1.0F).forGetter(FoodNutritionData::absorptionRate)
    ).apply(instance, FoodNutritionData::new));
}
