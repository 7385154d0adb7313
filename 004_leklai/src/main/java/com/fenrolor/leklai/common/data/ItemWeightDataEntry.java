package com.fenrolor.leklai.common.data;

import com.fenrolor.leklai.common.component.item.ItemWeighData;
import com.fenrolor.leklai.common.init.ModDynamicRegistries;

import java.util.Optional;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_5455;
import net.minecraft.class_7923;

/**
 * Per-item weight, looked up in the item weight dynamic registry by the item's registry id.
 * Items without an entry fall back to a default weight.
 */
public record ItemWeightDataEntry(float weight) {
    /**
     * Keyed by the item's id in the item registry, so a data entry matches only when its id equals
     * that id; no entry gives an empty result, not the default.
     */
    public static Optional<ItemWeightDataEntry> getEntry(class_5455 provider, class_1792 item) {
        class_2378<ItemWeighData> weighData = ModDynamicRegistries.itemWeights(provider);
        return weighData.method_17966(class_7923.field_41178.method_10221(item))
                .map(attributes -> new ItemWeightDataEntry(attributes.weight()));
    }

    /**
     * Unlisted items still weigh something: a stack of 64 of them totals 64 × 0.01 = 0.64.
     */
    private static final float DEFAULT_WEIGHT = 0.01f; // Default weight for items without custom data

    /**
     * Get the weight of a single item of the stack
     *
     * @param provider The registry access
     * @param stack The item stack to check
     * @return Weight in weight units, or default weight if not found
     */
    public static float getWeight(class_5455 provider, class_1799 stack) {
        // Only the item type is looked up, so every stack of the same item gets the same per-item
        // weight.
        return getEntry(provider, stack.method_7909()).map(ItemWeightDataEntry::weight).orElse(DEFAULT_WEIGHT);
    }

    /**
     * Get the total weight for an item stack (weight * count)
     *
     * @param provider The registry access
     * @param stack The item stack
     * @return Total weight in weight units
     */
    public static float getTotalWeight(class_5455 provider, class_1799 stack) {
        // Example: weight 2.5 and count 16 give 40; a count of 0 gives 0.
        return getWeight(provider, stack) * stack.method_7947();
    }

    /**
     * Check if an item has a custom weight defined
     *
     * @param provider The registry access
     * @param item The item to check
     * @return true if the item has custom weight data
     */
    public static boolean hasCustomWeight(class_5455 provider, class_1792 item) {
        class_2378<ItemWeighData> registry = ModDynamicRegistries.itemWeights(provider);
        // Presence only: an entry whose weight equals the default still counts as custom.
        return registry.method_10250(class_7923.field_41178.method_10221(item));
    }
}
