/*
 * Looks up a per-item weight from a data-driven registry keyed by the item's registry id, falls
 * back to a small default when no entry exists, and scales it by stack size for totals.
 */
package com.fenrolor.leklai.common.data;

import com.fenrolor.leklai.common.component.item.ItemWeighData;
import com.fenrolor.leklai.common.init.core.LeklaiDynamicRegistries;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record ItemWeightDataEntry(float weight) {
    private static final float DEFAULT_WEIGHT = 0.01F;

    public static Optional<ItemWeightDataEntry> getEntry(RegistryAccess access, Item item) {
        Registry<ItemWeighData> registry = LeklaiDynamicRegistries.itemWeights(access);
        return registry.getOptional(BuiltInRegistries.ITEM.getKey(item))
                .map(component -> new ItemWeightDataEntry(component.weight()));
    }

    /**
     * Unregistered items weigh DEFAULT_WEIGHT, so they still count toward totals.
     */
    public static float getWeight(RegistryAccess access, ItemStack item) {
        return getEntry(access, item.getItem())
                .map(ItemWeightDataEntry::weight).orElse(DEFAULT_WEIGHT);
    }

    /**
     * Per-item weight times stack count: a weight of 0.5 with 16 items gives 8.0, while an
     * unregistered item stacked 64 gives 0.64.
     */
    public static float getTotalWeight(RegistryAccess access, ItemStack item) {
        return getWeight(access, item) * item.getCount();
    }

    public static boolean hasCustomWeight(RegistryAccess access, Item item) {
        Registry<ItemWeighData> registry = LeklaiDynamicRegistries.itemWeights(access);
        return registry.containsKey(BuiltInRegistries.ITEM.getKey(item));
    }
}
