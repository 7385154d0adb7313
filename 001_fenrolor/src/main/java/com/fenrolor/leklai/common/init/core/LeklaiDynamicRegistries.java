/*
 * Declares nine synced datapack registries at startup and gives typed lookups into them from a
 * RegistryAccess. Each accessor resolves its key against the access the caller supplies, so the
 * caller must pass the access of the current server or client world. A key that init did not
 * register cannot be found by its accessor.
 */
package com.fenrolor.leklai.common.init.core;

import com.fenrolor.leklai.common.animation.AnimTimingData;
import com.fenrolor.leklai.common.component.item.ItemElementalData;
import com.fenrolor.leklai.common.component.item.ItemWeighData;
import com.fenrolor.leklai.common.component.item.MobElementData;
import com.fenrolor.leklai.common.component.living.ExpTableData;
import com.fenrolor.leklai.common.component.living.LifeskillData;
import com.fenrolor.leklai.common.component.living.PlayerClassData;
import com.fenrolor.leklai.common.component.living.ResourceTypeData;
import com.fenrolor.leklai.common.component.living.SkillTreeLayoutData;

import net.fabricmc.fabric.api.event.registry.DynamicRegistries;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;

/**
 * Registers the mod's datapack-backed registries through Fabric's {@code
 * DynamicRegistries.registerSynced}, so their entries are synced to clients, and
 * provides accessors for them.
 */
public final class LeklaiDynamicRegistries {
    private LeklaiDynamicRegistries() {}

    /**
     * Each call pairs a registry key with the codec that parses its JSON entries; the same codec
     * also encodes entries when they are synced to clients.
     */
    public static void init() {
        DynamicRegistries.registerSynced(ModRegistryKeys.RESOURCE_TYPES, ResourceTypeData.CODEC);
        DynamicRegistries.registerSynced(ModRegistryKeys.SKILL_TREE_LAYOUTS, SkillTreeLayoutData.CODEC);
        DynamicRegistries.registerSynced(ModRegistryKeys.PLAYER_CLASSES, PlayerClassData.CODEC);
        DynamicRegistries.registerSynced(ModRegistryKeys.EXP_TABLES, ExpTableData.CODEC);

        DynamicRegistries.registerSynced(ModRegistryKeys.ITEM_ELEMENTS, ItemElementalData.CODEC);
        DynamicRegistries.registerSynced(ModRegistryKeys.MOB_ELEMENTS, MobElementData.CODEC);
        DynamicRegistries.registerSynced(ModRegistryKeys.ITEM_WEIGHTS, ItemWeighData.CODEC);
        //Lifeskills
        DynamicRegistries.registerSynced(ModRegistryKeys.LIFESKILLS, LifeskillData.CODEC);

        //Animation timing
        DynamicRegistries.registerSynced(ModRegistryKeys.SKILL_ANIMATION_TIMING_SETS, AnimTimingData.SetEntry.CODEC);
    }

    // -- Registry accessors --

    public static Registry<PlayerClassData> playerClasses(RegistryAccess access) {
        // lookupOrThrow throws instead of returning null when the access lacks this registry, such
        // as an access holding only the built-in registries.
        return access.lookupOrThrow(ModRegistryKeys.PLAYER_CLASSES);
    }

    public static Registry<ResourceTypeData> resourceTypes(RegistryAccess access) {
        return access.lookupOrThrow(ModRegistryKeys.RESOURCE_TYPES);
    }

    public static Registry<SkillTreeLayoutData> skillTreeLayouts(RegistryAccess access) {
        return access.lookupOrThrow(ModRegistryKeys.SKILL_TREE_LAYOUTS);
    }

    public static Registry<ExpTableData> expTables(RegistryAccess access) {
        return access.lookupOrThrow(ModRegistryKeys.EXP_TABLES);
    }
    /**
     * Like the other accessors, returns the registry held by the given access, so its entries are
     * whatever the loaded datapacks supplied.
     */
    public static Registry<ItemElementalData> itemElements(RegistryAccess access) {
        return access.lookupOrThrow(ModRegistryKeys.ITEM_ELEMENTS);
    }
    public static Registry<MobElementData> mobElements(RegistryAccess access) {
        return access.lookupOrThrow(ModRegistryKeys.MOB_ELEMENTS);
    }
    public static Registry<ItemWeighData> itemWeights(RegistryAccess access) {
        return access.lookupOrThrow(ModRegistryKeys.ITEM_WEIGHTS);
    }
    public static Registry<LifeskillData> lifeskills(RegistryAccess access) {
        return access.lookupOrThrow(ModRegistryKeys.LIFESKILLS);
    }
    /**
     * The element type SetEntry matches the codec registered in init, so changing one requires
     * changing the other.
     */
    public static Registry<AnimTimingData.SetEntry> skillAnimationTimingSets(RegistryAccess access) {
        return access.lookupOrThrow(ModRegistryKeys.SKILL_ANIMATION_TIMING_SETS);
    }
}
