/*
 * Declares the keys for the mod's data-driven registries, one constant per record type. Each key
 * is built once, when the class loads, by passing a Leklai.id path to class_5321.method_29180. The
 * generic parameter ties each key to the record type its entries hold. No registry is created or
 * filled here; the constants only name them.
 */
package com.fenrolor.leklai.common.init;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.item.FoodNutritionData;
import com.fenrolor.leklai.common.component.item.ItemElementalData;
import com.fenrolor.leklai.common.component.item.ItemWeighData;
import com.fenrolor.leklai.common.component.item.MobElementData;
import com.fenrolor.leklai.common.component.item.MobExpData;
import com.fenrolor.leklai.common.component.living.LifeskillData;
import com.fenrolor.leklai.common.component.living.PlayerClassData;
import com.fenrolor.leklai.common.component.living.ResourceTypeData;
import com.fenrolor.leklai.common.component.living.SkillTreeLayoutData;

import net.minecraft.class_2378;
import net.minecraft.class_5321;

/**
 * Registry keys for the mod's data-driven registries.
 */
public final class ModRegistryKeys {
    /**
     * The private constructor keeps the class from being instantiated from outside, since it only
     * holds static constants.
     */
    private ModRegistryKeys() { }

    public static final class_5321<class_2378<ResourceTypeData>> RESOURCE_TYPES =
            class_5321.method_29180(Leklai.id("resource_type"));

    /**
     * This path is plural (skill_tree_layouts), while every other key uses a singular path such as
     * resource_type. Editing any path string produces a different key, so any JSON entries filed
     * under the old name would no longer match.
     */
    public static final class_5321<class_2378<SkillTreeLayoutData>> SKILL_TREE_LAYOUTS =
            class_5321.method_29180(Leklai.id("skill_tree_layouts"));

    public static final class_5321<class_2378<PlayerClassData>> PLAYER_CLASSES =
            class_5321.method_29180(Leklai.id("player_class"));

    public static final class_5321<class_2378<ItemElementalData>> ITEM_ELEMENTS =
            class_5321.method_29180(Leklai.id("item_element"));

    public static final class_5321<class_2378<MobElementData>> MOB_ELEMENTS =
            class_5321.method_29180(Leklai.id("mob_element"));

    public static final class_5321<class_2378<ItemWeighData>> ITEM_WEIGHTS =
            class_5321.method_29180(Leklai.id("item_weight"));

    public static final class_5321<class_2378<MobExpData>> MOB_EXP =
            class_5321.method_29180(Leklai.id("mob_exp"));

    public static final class_5321<class_2378<LifeskillData>> LIFESKILLS =
            class_5321.method_29180(Leklai.id("lifeskill"));

    public static final class_5321<class_2378<FoodNutritionData>> FOOD_NUTRITION =
            class_5321.method_29180(Leklai.id("food_nutrition"));
}
