/*
 * Applies and removes a player class's stat bonuses as additive attribute modifiers that scale
 * with the player's level. apply reads the level, captures max health, layers the class's
 * attribute, health and resource bonuses, then derives health regen from the new max health and
 * rescales current health. Every bonus of one class shares the same modifier id, so remove can
 * strip them per attribute. Re-running apply after a level change replaces modifiers, because each
 * helper removes its old one first.
 */
package com.fenrolor.leklai.system.classes;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.living.GrowthFactorData;
import com.fenrolor.leklai.common.init.LeklaiEntityAttributes;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_5134;
import net.minecraft.class_6880;

public final class PlayerClassModifier {
    private static final double HP_PER_LEVEL = 1.5;

    private PlayerClassModifier() {
    }

    public static void apply(PlayerClass cls, class_1309 entity) {
        // Only players get class bonuses; any other living entity is left untouched.
        if (!(entity instanceof class_1657 player)) return;

        int baseLvl = (LeklaiEntityComponents.LIVING_LEVEL.get(player).getLevel());
        class_2960 modifierId = getModifierId(cls);
        // Captured before any modifier changes so updatePlayerHealth can keep the health ratio.
        float oldMaxHealth = player.method_6063();

        // Apply attribute modifiers
        for (var entry : cls.getAttributeModifiers().entrySet()) {
            applyAttributeModifier(entity, entry.getKey(), entry.getValue(),
                    baseLvl, modifierId, cls);
        }

        // Apply special modifiers
        applyHealthModifier(entity, baseLvl, modifierId, cls);
        applyResourceModifier(entity, baseLvl, modifierId, cls);
        // Must run after the health modifier, because it reads max health including the new class
        // bonus.
        applyHealthRegenModifier(entity);

        updatePlayerHealth(player, oldMaxHealth);
    }

    public static void remove(PlayerClass cls, class_1309 entity) {
        class_2960 modifierId = getModifierId(cls);

        // Remove attribute modifiers
        for (var entry : cls.getAttributeModifiers().entrySet()) {
            class_1324 instance = entity.method_5996(entry.getKey());
            if (instance != null) {
                instance.method_6200(modifierId);
            }
        }

        // Remove special modifiers
        class_1324 healthAttr = entity.method_5996(class_5134.field_23716);
        if (healthAttr != null) {
            healthAttr.method_6200(modifierId);
        }

        class_1324 resourceAttr = entity.method_5996(LeklaiEntityAttributes.RESOURCE);
        if (resourceAttr != null) {
            resourceAttr.method_6200(modifierId);
        }
    }

    /**
     * A null player falls back to the class's base value; otherwise the attribute's current total,
     * class bonus included, is returned.
     */
    public static float getMaxResource(PlayerClass cls, class_1657 player) {
        if (player == null) {
            return cls.getBaseMaxResource();
        }
        return (float) player.method_45325(LeklaiEntityAttributes.RESOURCE);
    }

    private static void applyAttributeModifier(class_1309 entity, class_6880<class_1320> attr,
                                               double baseValue, int level, class_2960 modifierId, PlayerClass cls) {
        class_1324 instance = entity.method_5996(attr);
        if (instance == null) return;

        // Removing first keeps one modifier per id when apply repeats, e.g. on level-up.
        instance.method_6200(modifierId);

        double effectValue = baseValue;
        GrowthFactorData growth = cls.getGrowthFactors().get(attr);
        if (growth != null) {
            // Growth uses level - 1, so at level 1 the bonus is just the base value.
            effectValue += growth.calculateGrowth(baseValue, level - 1);
        }

        instance.method_26837(new class_1322(modifierId, effectValue, class_1322.class_1323.field_6328));
    }

    private static void applyHealthModifier(class_1309 entity, int level, class_2960 modifierId, PlayerClass cls) {
        class_1324 instance = entity.method_5996(class_5134.field_23716);
        if (instance == null) return;

        instance.method_6200(modifierId);

        // Health bonus is linear in level; at level 10 with a job health modify of 0.5 it is
        // 1.5*10 + 0.5*10 = 20.
        double effectValue = HP_PER_LEVEL * level + cls.getJobHealthModify() * level;

        instance.method_26837(new class_1322(modifierId, effectValue, class_1322.class_1323.field_6328));
    }

    private static void applyResourceModifier(class_1309 entity, int level, class_2960 modifierId, PlayerClass cls) {
        class_1324 instance = entity.method_5996(LeklaiEntityAttributes.RESOURCE);
        if (instance == null) return;

        instance.method_6200(modifierId);

        // The resource bonus always starts from a fixed base of 10 before class growth is added.
        double baseValue = 10.0;
        double effectValue = baseValue;

        GrowthFactorData growth = cls.getGrowthFactors().get(LeklaiEntityAttributes.RESOURCE);
        if (growth != null) {
            effectValue += growth.calculateGrowth(baseValue, level - 1);
        }

        instance.method_26837(new class_1322(modifierId, effectValue, class_1322.class_1323.field_6328));
    }

    private static void applyHealthRegenModifier(class_1309 entity) {
        double maxHP = entity.method_45325(class_5134.field_23716);
        // Regen is half a percent of max health, floored, but at least 1: 300 HP gives 1, 500 HP
        // gives 2.
        double healthRegenValue = Math.max(1.0, Math.floor(maxHP * 0.005f));

        class_2960 modifierId = Leklai.id("base_health_regen");
        class_1324 instance = entity.method_5996(LeklaiEntityAttributes.HEALTH_REGEN);

        if (instance != null) {
            instance.method_6200(modifierId);
            instance.method_26837(new class_1322(modifierId, healthRegenValue, class_1322.class_1323.field_6328));
        }
    }

    private static void updatePlayerHealth(class_1657 player, float oldMaxHealth) {
        float currentHealth = player.method_6032();
        float newMaxHealth = (float) player.method_45325(class_5134.field_23716);

        // Keeps the same health fraction: 10 of 20 becomes 20 of 40. Skipped when max is unchanged
        // or the old max was not positive, avoiding a division by zero.
        if (oldMaxHealth != newMaxHealth && oldMaxHealth > 0) {
            player.method_6033((currentHealth / oldMaxHealth) * newMaxHealth);
        }
    }

    private static class_2960 getModifierId(PlayerClass cls) {
        // Builds an id in the class's namespace, e.g. class id leklai:warrior becomes
        // leklai:class_bonus_warrior.
        return class_2960.method_60655(cls.getId().method_12836(), "class_bonus_" + cls.getId().method_12832());
    }
}
