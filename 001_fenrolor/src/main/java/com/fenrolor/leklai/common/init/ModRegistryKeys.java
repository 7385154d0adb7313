/*
 * Declares typed keys for the mod's registries: resource types, skill tree layouts, player
 * classes, item and mob elements, item weights, mob experience and lifeskills. Each key names a
 * registry by an id built through Leklai.id and fixes the record type its entries hold. Creating a
 * key with createRegistryKey registers nothing by itself.
 */
package com.fenrolor.leklai.common.init;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.item.ItemElementalData;
import com.fenrolor.leklai.common.component.item.ItemWeighData;
import com.fenrolor.leklai.common.component.item.MobElementData;
import com.fenrolor.leklai.common.component.item.MobExpData;
import com.fenrolor.leklai.common.component.living.LifeskillData;
import com.fenrolor.leklai.common.component.living.PlayerClassData;
import com.fenrolor.leklai.common.component.living.ResourceTypeData;
import com.fenrolor.leklai.common.component.living.SkillTreeLayoutData;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public final class ModRegistryKeys {

    public static final ResourceKey<Registry<ResourceTypeData>> RESOURCE_TYPES = ResourceKey.createRegistryKey(Leklai.id("resource_type"));
    /**
     * The id string, not the field name, identifies the registry. This plural path must stay
     * exactly as written for every lookup or data entry keyed on it.
     */
    public static final ResourceKey<Registry<SkillTreeLayoutData>> SKILL_TREE_LAYOUTS = ResourceKey.createRegistryKey(Leklai.id("skill_tree_layouts"));
    public static final ResourceKey<Registry<PlayerClassData>> PLAYER_CLASSES = ResourceKey.createRegistryKey(Leklai.id("player_class"));


    /**
     * Elements are split into two registries, so item and mob entries are looked up under separate
     * ids.
     */
    public static final ResourceKey<Registry<ItemElementalData>> ITEM_ELEMENTS = ResourceKey.createRegistryKey(Leklai.id("item_element"));
    public static final ResourceKey<Registry<MobElementData>> MOB_ELEMENTS = ResourceKey.createRegistryKey(Leklai.id("mob_element"));

    public static final ResourceKey<Registry<ItemWeighData>> ITEM_WEIGHTS = ResourceKey.createRegistryKey(Leklai.id("item_weight"));
    public static final ResourceKey<Registry<MobExpData>> MOB_EXP = ResourceKey.createRegistryKey(Leklai.id("mob_exp"));

    public static final ResourceKey<Registry<LifeskillData>> LIFESKILLS = ResourceKey.createRegistryKey(Leklai.id("lifeskill"));

    private ModRegistryKeys() {}
}
