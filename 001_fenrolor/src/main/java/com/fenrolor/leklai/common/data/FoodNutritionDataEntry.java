package com.fenrolor.leklai.common.data;

import com.fenrolor.leklai.common.component.item.FoodNutritionData;
import com.fenrolor.leklai.common.init.ModDynamicRegistries;
import com.fenrolor.leklai.system.nutrition.NutrientType;
import com.fenrolor.leklai.system.nutrition.WaterPurity;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Runtime nutritional data for a food item.
 * Converted from the datapack-driven {@link FoodNutritionData}.
 *
 * Falls back to vanilla FoodProperties if no datapack entry exists.
 */
public record FoodNutritionDataEntry(
        float calories,
        float volume,
        int digestionTimeTicks,
        Map<NutrientType, Float> nutrients,
        float contaminationChance,
        float absorptionRate
) {
    private static final float CALORIES_PER_NUTRITION = 40f;
    private static final float VOLUME_PER_NUTRITION = 30f;
    private static final int BASE_DIGESTION_PER_NUTRITION = 150;

    /**
     * Looks up nutrition data for an item via dynamic registry access.
     */
    public static Optional<FoodNutritionDataEntry> getEntry(RegistryAccess registryAccess, Item item) {
        Registry<FoodNutritionData> registry = ModDynamicRegistries.foodNutrition(registryAccess);
        // Entries are keyed by the item's registry id. The entry shares the registry's nutrients
        // map rather than copying it.
        return registry.getOptional(BuiltInRegistries.ITEM.getKey(item))
                .map(data -> new FoodNutritionDataEntry(
                        data.calories(),
                        data.volume(),
                        data.digestionTimeTicks(),
                        data.nutrients(),
                        data.contaminationChance(),
                        data.absorptionRate()));
    }

    /**
     * Gets nutrition data for a food item via dynamic registry access + vanilla fallback.
     * Returns null if the item has neither datapack data nor vanilla food properties.
     */
    public static FoodNutritionDataEntry getOrCompute(RegistryAccess registryAccess, ItemStack stack) {
        // Datapack data always wins over vanilla food properties.
        Optional<FoodNutritionDataEntry> entry = getEntry(registryAccess, stack.getItem());
        if (entry.isPresent()) {
            return entry.get();
        }
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food == null) {
            return null;
        }
        int n = food.nutrition();
        // Example: nutrition 4 gives 160 calories, 120 volume, 600 ticks, 12 protein and 40 water.
        // Nutrition 1 gives 150 ticks, which is raised to 200.
        float calories = n * CALORIES_PER_NUTRITION;
        float volume = n * VOLUME_PER_NUTRITION;
        int digestion = n * BASE_DIGESTION_PER_NUTRITION;

        EnumMap<NutrientType, Float> nutrients = new EnumMap<>(NutrientType.class);
        nutrients.put(NutrientType.PROTEIN, n * 3f);
        nutrients.put(NutrientType.STARCH, n * 4f);
        nutrients.put(NutrientType.SUGAR, n * 1f);
        nutrients.put(NutrientType.FAT, n * 1.5f);
        nutrients.put(NutrientType.SATURATED_FAT, n * 0.5f);
        nutrients.put(NutrientType.FIBER, n * 0.5f);
        nutrients.put(NutrientType.WATER, n * 10f);
        nutrients.put(NutrientType.VITAMIN_B6, n * 0.3f);
        nutrients.put(NutrientType.IRON, n * 0.3f);
        nutrients.put(NutrientType.CALCIUM, n * 0.2f);
        nutrients.put(NutrientType.PHOSPHORUS, n * 0.3f);
        nutrients.put(NutrientType.SODIUM, n * 0.2f);

        // Fallback entries have no contamination and full absorption. Digestion is never below 200
        // ticks, even when nutrition is 0.
        return new FoodNutritionDataEntry(calories, volume, Math.max(digestion, 200), nutrients, 0f, 1f);
    }

    /**
     * Gets a nutrient value, defaulting to 0.
     */
    public float getNutrient(NutrientType type) {
        return this.nutrients.getOrDefault(type, 0f);
    }

    /**
     * Creates a copy with minerals added, scaled by the multiplier and the water amount.
     */
    public FoodNutritionDataEntry withWaterMinerals(float mineralMultiplier) {
        if (mineralMultiplier <= 0f) {
            // A non-positive multiplier returns this same instance, not a copy.
            return this;
        }
        // new EnumMap(Map) requires an EnumMap or a non-empty map. Every factory here supplies an
        // EnumMap.
        EnumMap<NutrientType, Float> enriched = new EnumMap<>(this.nutrients);
        float waterAmount = enriched.getOrDefault(NutrientType.WATER, 0f);
        // Example: 250 water at multiplier 2 adds 1.0 iron and 2.0 calcium. With no water each
        // mineral key is still added, with value 0.
        float volumeScale = waterAmount / 250f;

        enriched.merge(NutrientType.IRON, 0.5f * mineralMultiplier * volumeScale, Float::sum);
        enriched.merge(NutrientType.CALCIUM, 1.0f * mineralMultiplier * volumeScale, Float::sum);
        enriched.merge(NutrientType.SODIUM, 0.8f * mineralMultiplier * volumeScale, Float::sum);
        enriched.merge(NutrientType.MAGNESIUM, 0.3f * mineralMultiplier * volumeScale, Float::sum);
        enriched.merge(NutrientType.POTASSIUM, 0.2f * mineralMultiplier * volumeScale, Float::sum);
        enriched.merge(NutrientType.MANGANESE, 0.05f * mineralMultiplier * volumeScale, Float::sum);

        return new FoodNutritionDataEntry(
                this.calories, this.volume, this.digestionTimeTicks,
                enriched, this.contaminationChance, this.absorptionRate
        );
    }

    /**
     * Creates a copy with a specific nutrient amount scaled by a multiplier.
     */
    public FoodNutritionDataEntry withScaledNutrient(NutrientType type, float multiplier) {
        EnumMap<NutrientType, Float> scaled = new EnumMap<>(this.nutrients);
        float current = scaled.getOrDefault(type, 0f);
        // Only a positive amount is scaled. Absent, zero or negative entries stay as they are.
        if (current > 0f) {
            scaled.put(type, current * multiplier);
        }
        return new FoodNutritionDataEntry(
                this.calories, this.volume, this.digestionTimeTicks,
                scaled, this.contaminationChance, this.absorptionRate
        );
    }

    /**
     * Creates a water food-type entry from a water amount.
     * Applies {@link WaterPurity} modifiers for contamination, hydration, and mineralization.
     *
     * @param waterMl        base water amount in milliliters
     * @param digestionTicks digestion time in ticks
     * @param purityLevel    water purity level, or a negative value for no modifiers
     */
    public static FoodNutritionDataEntry waterFromSource(float waterMl, int digestionTicks, int purityLevel) {
        EnumMap<NutrientType, Float> nutrients = new EnumMap<>(NutrientType.class);
        float effectiveWater = waterMl;
        float contamination = 0f;

        // A negative purity applies no modifiers: raw water and zero contamination.
        if (purityLevel >= 0) {
            effectiveWater *= WaterPurity.getHydrationMultiplier(purityLevel);
            contamination = WaterPurity.getContaminationChance(purityLevel);

            float mineralMult = WaterPurity.getMineralMultiplier(purityLevel);
            if (mineralMult > 0f) {
                // Minerals scale from water after the hydration multiplier.
                float volumeScale = effectiveWater / 250f;
                nutrients.put(NutrientType.IRON, 0.5f * mineralMult * volumeScale);
                nutrients.put(NutrientType.CALCIUM, 1.0f * mineralMult * volumeScale);
                nutrients.put(NutrientType.SODIUM, 0.8f * mineralMult * volumeScale);
                nutrients.put(NutrientType.MAGNESIUM, 0.3f * mineralMult * volumeScale);
                nutrients.put(NutrientType.POTASSIUM, 0.2f * mineralMult * volumeScale);
                nutrients.put(NutrientType.MANGANESE, 0.05f * mineralMult * volumeScale);
            }
        }

        nutrients.put(NutrientType.WATER, effectiveWater);

        // Volume keeps the raw waterMl while WATER holds the adjusted amount. Calories are always
        // 0.
        return new FoodNutritionDataEntry(
                0f, waterMl, digestionTicks,
                nutrients, contamination, 1f
        );
    }

    /**
     * Checks whether an item has datapack nutrition data.
     */
    public static boolean hasNutritionData(RegistryAccess registryAccess, Item item) {
        Registry<FoodNutritionData> registry = ModDynamicRegistries.foodNutrition(registryAccess);
        // This checks only the datapack registry. Items covered only by the vanilla fallback
        // return false.
        return registry.containsKey(BuiltInRegistries.ITEM.getKey(item));
    }
}
