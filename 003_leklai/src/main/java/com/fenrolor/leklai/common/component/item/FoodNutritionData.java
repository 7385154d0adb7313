/*
 * Holds a food's nutrition profile as decoded from data-driven registry entries. CODEC requires
 * calories, volume and digestion_time_ticks. Nutrients, contamination chance and absorption rate
 * are optional and default to an empty map, 0 and 1. key() builds the lookup key under the
 * food-nutrition registry from an item id. getNutrient treats an absent nutrient as 0.
 */
package com.fenrolor.leklai.common.component.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fenrolor.leklai.common.init.ModRegistryKeys;
import com.fenrolor.leklai.system.nutrition.NutrientType;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_5321;

/**
 * Per-food nutrition data registered as dynamic registry entries.
 *
 * @see FoodNutritionDataEntry the read-side record consumers query
 * @see com.fenrolor.leklai.common.init.ModDynamicRegistries
 */
public record FoodNutritionData(
        float calories,
        float volume,
        int digestionTimeTicks,
        Map<NutrientType, Float> nutrients,
        float contaminationChance,
        float absorptionRate
) {
    /** Resolves the registry key for a food item id. */
    public static class_5321<FoodNutritionData> key(class_2960 id) {
        // The key pairs the food-nutrition registry key with the item's id, so entries are found
        // by item id.
        return class_5321.method_29179(ModRegistryKeys.FOOD_NUTRITION, id);
    }

    public float getNutrient(NutrientType type) {
        return nutrients.getOrDefault(type, 0.0F);
    }

    // Decodes into a mutable EnumMap so nutrients iterate in enum order.
    private static final Codec<Map<NutrientType, Float>> NUTRIENT_MAP_CODEC =
            Codec.unboundedMap(NutrientType.CODEC, Codec.FLOAT)
                    .xmap(m -> m.isEmpty() ? new EnumMap<>(NutrientType.class) : new EnumMap<>(m), m -> m);

    /**
     * A missing "nutrients" field decodes to a fresh empty EnumMap, so the record's map always
     * iterates in enum order.
     */
    public static final Codec<FoodNutritionData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.FLOAT.fieldOf("calories").forGetter(FoodNutritionData::calories),
                    Codec.FLOAT.fieldOf("volume").forGetter(FoodNutritionData::volume),
                    Codec.INT.fieldOf("digestion_time_ticks").forGetter(FoodNutritionData::digestionTimeTicks),
                    NUTRIENT_MAP_CODEC.optionalFieldOf("nutrients", new EnumMap<>(NutrientType.class))
                            .forGetter(FoodNutritionData::nutrients),
                    Codec.FLOAT.optionalFieldOf("contamination_chance", 0.0F)
                            .forGetter(FoodNutritionData::contaminationChance),
                    Codec.FLOAT.optionalFieldOf("absorption_rate", 1.0F)
                            .forGetter(FoodNutritionData::absorptionRate)
            ).apply(instance, FoodNutritionData::new)
    );
}
