/*
 * Supplies nutrition profiles that callers can adjust without touching registry objects. getEntry
 * copies a registry record's fields into this record, and getOrCompute falls back to a profile
 * scaled from the stack's vanilla food value n. The with- methods and handScoopedWater return new
 * instances with fresh EnumMaps. They never write to the map of the instance they are called on.
 */
package com.fenrolor.leklai.common.data;

import com.fenrolor.leklai.common.component.item.FoodNutritionData;
import com.fenrolor.leklai.common.init.ModDynamicRegistries;
import com.fenrolor.leklai.system.nutrition.NutrientType;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_4174;
import net.minecraft.class_5455;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

/**
 * Wrapper around {@link FoodNutritionData} registry entries.
 * Allows synthetic/runtime modifications (e.g. water minerals, scooped water) without
 * mutating the registry object.
 *
 * <p>Foods without a registry entry get a nutrient profile and digestion time derived
 * from their vanilla food properties.</p>
 */
public record FoodNutritionDataEntry(
        float calories,
        float volume,
        int digestionTimeTicks,
        Map<NutrientType, Float> nutrients,
        float contaminationChance,
        float absorptionRate
) {

    /**
     * The three constants scale the fallback profile per point of n: n = 4 gives 160 calories, 120
     * volume and 600 digestion ticks.
     */
    private static final float CALORIES_PER_NUTRITION = 40.0f;
    private static final float VOLUME_PER_NUTRITION = 30.0f;
    private static final int BASE_DIGESTION_PER_NUTRITION = 150;

    public static Optional<FoodNutritionDataEntry> getEntry(class_5455 access, class_1792 item) {
        class_2378<FoodNutritionData> registry = ModDynamicRegistries.foodNutrition(access);
        // The lookup uses the item's registry id. An unregistered food yields an empty Optional.
        // The nutrients map is passed on as the registry record holds it.
        return registry.method_17966(class_7923.field_41178.method_10221(item))
                .map(data -> new FoodNutritionDataEntry(
                        data.calories(),
                        data.volume(),
                        data.digestionTimeTicks(),
                        data.nutrients(),
                        data.contaminationChance(),
                        data.absorptionRate()
                ));
    }

    /**
     * Returns registry data when available, otherwise a synthesized profile derived from
     * vanilla food properties.
     */
    public static FoodNutritionDataEntry getOrCompute(class_5455 access, class_1799 stack) {
        Optional<FoodNutritionDataEntry> entry = getEntry(access, stack.method_7909());
        if (entry.isPresent()) return entry.get();

        class_4174 props = stack.method_58694(class_9334.field_50075);
        // Returns null, not an empty profile, when the stack has no food properties, so callers
        // must check for null.
        if (props == null) return null;

        int n = props.comp_2491();
        float calories = n * CALORIES_PER_NUTRITION;
        float volume = n * VOLUME_PER_NUTRITION;
        int digestion = n * BASE_DIGESTION_PER_NUTRITION;

        EnumMap<NutrientType, Float> nutrients = new EnumMap<>(NutrientType.class);
        nutrients.put(NutrientType.PROTEIN, n * 3.0f);
        nutrients.put(NutrientType.STARCH, n * 4.0f);
        nutrients.put(NutrientType.SUGAR, n * 1.0f);
        nutrients.put(NutrientType.FAT, n * 1.5f);
        nutrients.put(NutrientType.SATURATED_FAT, n * 0.5f);
        nutrients.put(NutrientType.FIBER, n * 0.5f);
        nutrients.put(NutrientType.WATER, n * 10.0f);
        nutrients.put(NutrientType.VITAMIN_B6, n * 0.3f);
        nutrients.put(NutrientType.IRON, n * 0.3f);
        nutrients.put(NutrientType.CALCIUM, n * 0.2f);
        nutrients.put(NutrientType.PHOSPHORUS, n * 0.3f);
        nutrients.put(NutrientType.SODIUM, n * 0.2f);

        // Digestion has a 200-tick floor: n = 1 computes 150 ticks and is raised to 200. Fallback
        // foods get no contamination and full absorption.
        return new FoodNutritionDataEntry(calories, volume, Math.max(digestion, 200), nutrients, 0.0f, 1.0f);
    }

    public float getNutrient(NutrientType type) {
        return nutrients.getOrDefault(type, 0.0f);
    }

    /**
     * Returns a copy with additional mineral micronutrients scaled by the water amount
     * (per 250 ml) and the given multiplier.
     */
    public FoodNutritionDataEntry withWaterMinerals(float mineralMultiplier) {
        // A zero or negative multiplier returns this same instance with no copy.
        if (mineralMultiplier <= 0) return this;
        EnumMap<NutrientType, Float> enriched = new EnumMap<>(nutrients);
        float waterAmount = enriched.getOrDefault(NutrientType.WATER, 0.0f);
        // Minerals scale per 250 ml of the WATER nutrient: 500 ml at multiplier 1 gives a scale of
        // 2, adding 1.0 iron, 2.0 calcium and 1.6 sodium. With no water the scale is 0, and each
        // mineral not already present is added with a value of 0.
        float volumeScale = waterAmount / 250.0f;
        enriched.merge(NutrientType.IRON, 0.5f * mineralMultiplier * volumeScale, Float::sum);
        enriched.merge(NutrientType.CALCIUM, 1.0f * mineralMultiplier * volumeScale, Float::sum);
        enriched.merge(NutrientType.SODIUM, 0.8f * mineralMultiplier * volumeScale, Float::sum);
        enriched.merge(NutrientType.MAGNESIUM, 0.3f * mineralMultiplier * volumeScale, Float::sum);
        enriched.merge(NutrientType.POTASSIUM, 0.2f * mineralMultiplier * volumeScale, Float::sum);
        enriched.merge(NutrientType.MANGANESE, 0.05f * mineralMultiplier * volumeScale, Float::sum);
        return new FoodNutritionDataEntry(
                calories, volume, digestionTimeTicks, enriched, contaminationChance, absorptionRate);
    }

    /** Returns a copy with a single nutrient scaled by a multiplier, leaving all others unchanged. */
    public FoodNutritionDataEntry withScaledNutrient(NutrientType type, float multiplier) {
        EnumMap<NutrientType, Float> scaled = new EnumMap<>(nutrients);
        float current = scaled.getOrDefault(type, 0.0f);
        // Only positive values are scaled. An absent or zero nutrient stays as it was rather than
        // being added, so 10 scaled by 0.5 becomes 5 but a missing entry stays missing.
        if (current > 0) scaled.put(type, current * multiplier);
        return new FoodNutritionDataEntry(
                calories, volume, digestionTimeTicks, scaled, contaminationChance, absorptionRate);
    }

    /**
     * Creates a synthetic nutrition entry for a handful of scooped water.
     */
    public static FoodNutritionDataEntry handScoopedWater(float waterMl, int digestionTicks) {
        EnumMap<NutrientType, Float> nutrients = new EnumMap<>(NutrientType.class);
        nutrients.put(NutrientType.WATER, waterMl);
        // Volume equals the water amount and WATER is the only nutrient, so the scoop carries no
        // calories.
        return new FoodNutritionDataEntry(0f, waterMl, digestionTicks, nutrients, 0.0f, 1.0f);
    }

    public static boolean hasNutritionData(class_5455 access, class_1792 item) {
        class_2378<FoodNutritionData> registry = ModDynamicRegistries.foodNutrition(access);
        // Checks only for a registry entry. Foods that getOrCompute would synthesize still return
        // false here.
        return registry.method_10250(class_7923.field_41178.method_10221(item));
    }
}
