/*
 * Registers the mod's data-driven registries and provides typed lookups into them. init()
 * registers eight registries as synced, each with the codec for its entries, and one more without
 * syncing. Each static accessor fetches one of those registries by its key from a registry access
 * object and returns it typed to its data class.
 */
package com.fenrolor.leklai.common.init;

import com.fenrolor.leklai.common.component.item.FoodNutritionData;
import com.fenrolor.leklai.common.component.item.ItemElementalData;
import com.fenrolor.leklai.common.component.item.ItemWeighData;
import com.fenrolor.leklai.common.component.item.MobElementData;
import com.fenrolor.leklai.common.component.item.MobExpData;
import com.fenrolor.leklai.common.component.living.LifeskillData;
import com.fenrolor.leklai.common.component.living.PlayerClassData;
import com.fenrolor.leklai.common.component.living.ResourceTypeData;
import com.fenrolor.leklai.common.component.living.SkillTreeLayoutData;

import net.fabricmc.fabric.api.event.registry.DynamicRegistries;
import net.minecraft.class_2378;
import net.minecraft.class_5455;

public final class ModDynamicRegistries {
    /**
     * Dynamic registries are built from what is registered here, so this has to run during
     * startup, before data packs and worlds load. Synced entries are also sent to clients, which
     * decode them with the same codecs.
     */
    public static void init() {
        DynamicRegistries.registerSynced(ModRegistryKeys.RESOURCE_TYPES, ResourceTypeData.CODEC);
        DynamicRegistries.registerSynced(ModRegistryKeys.SKILL_TREE_LAYOUTS, SkillTreeLayoutData.CODEC);
        DynamicRegistries.registerSynced(ModRegistryKeys.PLAYER_CLASSES, PlayerClassData.CODEC);
        DynamicRegistries.registerSynced(ModRegistryKeys.ITEM_ELEMENTS, ItemElementalData.CODEC);
        DynamicRegistries.registerSynced(ModRegistryKeys.MOB_ELEMENTS, MobElementData.CODEC);
        DynamicRegistries.registerSynced(ModRegistryKeys.ITEM_WEIGHTS, ItemWeighData.CODEC);
        DynamicRegistries.registerSynced(ModRegistryKeys.LIFESKILLS, LifeskillData.CODEC);
        DynamicRegistries.registerSynced(ModRegistryKeys.FOOD_NUTRITION, FoodNutritionData.CODEC);
        // Server-side only, not synced to clients
        DynamicRegistries.register(ModRegistryKeys.MOB_EXP, MobExpData.CODEC);
    }

    public static class_2378<PlayerClassData> playerClasses(class_5455 access) {
        return access.method_30530(ModRegistryKeys.PLAYER_CLASSES);
    }

    public static class_2378<ResourceTypeData> resourceTypes(class_5455 access) {
        return access.method_30530(ModRegistryKeys.RESOURCE_TYPES);
    }

    public static class_2378<SkillTreeLayoutData> skillTreeLayouts(class_5455 access) {
        return access.method_30530(ModRegistryKeys.SKILL_TREE_LAYOUTS);
    }

    public static class_2378<ItemElementalData> itemElements(class_5455 access) {
        return access.method_30530(ModRegistryKeys.ITEM_ELEMENTS);
    }

    public static class_2378<MobElementData> mobElements(class_5455 access) {
        return access.method_30530(ModRegistryKeys.MOB_ELEMENTS);
    }

    public static class_2378<ItemWeighData> itemWeights(class_5455 access) {
        return access.method_30530(ModRegistryKeys.ITEM_WEIGHTS);
    }

    /**
     * Pass a server-side registry access here; a client-side one is never sent this registry.
     */
    public static class_2378<MobExpData> mobExp(class_5455 access) {
        return access.method_30530(ModRegistryKeys.MOB_EXP);
    }

    public static class_2378<LifeskillData> lifeskills(class_5455 access) {
        return access.method_30530(ModRegistryKeys.LIFESKILLS);
    }

    public static class_2378<FoodNutritionData> foodNutrition(class_5455 access) {
        return access.method_30530(ModRegistryKeys.FOOD_NUTRITION);
    }

    /**
     * Private constructor: the class only holds static members.
     */
    private ModDynamicRegistries() {}
}
