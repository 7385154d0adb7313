/*
 * Applies and removes a player class's stat bonuses as permanent attribute modifiers, scaled by
 * the player's level read from the living-level component. apply() acts only on players: it
 * rewrites each class attribute, max health and resource under one per-class modifier id, then
 * derives health regen from the new max health, and finally rescales current health. remove()
 * clears that id from the same attributes but leaves the regen modifier, which uses its own id.
 * Each step removes before adding, so apply can be rerun, for example after a level change,
 * without stacking bonuses.
 */
package com.fenrolor.leklai.system.classes;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.living.GrowthFactorData;
import com.fenrolor.leklai.common.init.LeklaiEntityAttributes;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public final class PlayerClassModifier {
    private static final double HP_PER_LEVEL = 1.5;

    private PlayerClassModifier() {
    }

    public static void apply(PlayerClass cls, LivingEntity entity) {
        if (!(entity instanceof Player player)) return;
        int baseLvl = LeklaiEntityComponents.LIVING_LEVEL.get(player).getLevel();
        Identifier modifierId = getModifierId(cls);
        // Captured before any modifier changes so updatePlayerHealth can keep the player's health
        // fraction across the change.
        float oldMaxHealth = player.getMaxHealth();

        for (var entry : cls.getAttributeModifiers().entrySet()) {
            applyAttributeModifier(entity, entry.getKey(), entry.getValue(), baseLvl, modifierId, cls);
        }
        applyHealthModifier(entity, baseLvl, modifierId, cls);
        applyResourceModifier(entity, baseLvl, modifierId, cls);
        // Must run after applyHealthModifier because it reads the already-updated MAX_HEALTH
        // value.
        applyHealthRegenModifier(entity);
        updatePlayerHealth(player, oldMaxHealth);
    }

    public static void remove(PlayerClass cls, LivingEntity entity) {
        Identifier modifierId = getModifierId(cls);

        for (var entry : cls.getAttributeModifiers().entrySet()) {
            AttributeInstance attribute = entity.getAttribute(entry.getKey());
            if (attribute != null) {
                // All of a class's bonuses share one id, so a single removal per attribute clears
                // that class's bonus.
                attribute.removeModifier(modifierId);
            }
        }

        AttributeInstance healthAttr = entity.getAttribute(Attributes.MAX_HEALTH);
        if (healthAttr != null) {
            healthAttr.removeModifier(modifierId);
        }

        AttributeInstance resourceAttr = entity.getAttribute(LeklaiEntityAttributes.RESOURCE);
        if (resourceAttr != null) {
            resourceAttr.removeModifier(modifierId);
        }
    }

    public static float getMaxResource(PlayerClass cls, Player player) {
        if (player == null) {
            // Without a player there are no attributes to read, so the class's base value is
            // returned instead.
            return cls.getBaseMaxResource();
        }
        // Resource is already updated as an attribute when switching classes
        return (float) player.getAttributeValue(LeklaiEntityAttributes.RESOURCE);
    }

    private static void applyAttributeModifier(LivingEntity entity, Holder<Attribute> attr,
                                               double baseValue, int level, Identifier modifierId, PlayerClass cls) {
        var instance = entity.getAttribute(attr);
        if (instance == null) return;

        // Removing the old modifier first means re-applying replaces the bonus instead of adding a
        // second one under the same id.
        instance.removeModifier(modifierId);
        double effectValue = baseValue;
        GrowthFactorData growth = cls.getGrowthFactors().get(attr);
        if (growth != null) {
            // Growth is given level - 1, the levels gained beyond the first, so the base value
            // alone is the level-1 figure before growth.
            effectValue += growth.calculateGrowth(baseValue, level - 1);
        }
        instance.addPermanentModifier(new AttributeModifier(modifierId, effectValue, AttributeModifier.Operation.ADD_VALUE));
    }

    private static void applyHealthModifier(LivingEntity entity, int level, Identifier modifierId, PlayerClass cls) {
        var instance = entity.getAttribute(Attributes.MAX_HEALTH);
        if (instance == null) return;

        instance.removeModifier(modifierId);
        // Example: level 10 with a job health modifier of 2 adds 10 * 1.5 + 2 * 10 = 35 max
        // health.
        double effectValue = (level * HP_PER_LEVEL) + (cls.getJobHealthModify() * level);
        instance.addPermanentModifier(new AttributeModifier(modifierId, effectValue, AttributeModifier.Operation.ADD_VALUE));
    }

    private static void applyResourceModifier(LivingEntity entity, int level, Identifier modifierId, PlayerClass cls) {
        var instance = entity.getAttribute(LeklaiEntityAttributes.RESOURCE);
        if (instance == null) return;

        instance.removeModifier(modifierId);
        // Resource uses a fixed base of 10 rather than the class's base max resource.
        double baseResource = 10.0;
        double effectValue = baseResource;
        GrowthFactorData growth = cls.getGrowthFactors().get(LeklaiEntityAttributes.RESOURCE);
        if (growth != null) {
            effectValue += growth.calculateGrowth(baseResource, level - 1);
        }
        instance.addPermanentModifier(new AttributeModifier(modifierId, effectValue, AttributeModifier.Operation.ADD_VALUE));
    }

    private static void applyHealthRegenModifier(LivingEntity entity) {
        double maxHP = entity.getAttributeValue(Attributes.MAX_HEALTH);
        // Regen is 0.5% of max health, floored, with a minimum of 1: 20 HP gives 0.1, floored to
        // 0, so 1, while 400 HP gives 2.
        double healthRegenValue = Math.max(1, Math.floor(maxHP * 0.005f));
        Identifier modifierId = Leklai.id("base_health_regen");

        AttributeInstance instance = entity.getAttribute(LeklaiEntityAttributes.HEALTH_REGEN);
        if (instance != null) {
            instance.removeModifier(modifierId);
            instance.addPermanentModifier(new AttributeModifier(modifierId, healthRegenValue, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private static void updatePlayerHealth(Player player, float oldMaxHealth) {
        float currentHealth = player.getHealth();
        float newMaxHealth = (float) player.getAttributeValue(Attributes.MAX_HEALTH);

        // The oldMaxHealth > 0 check avoids dividing by zero; example: 15 of 20 HP with a new max
        // of 30 becomes 22.5.
        if (oldMaxHealth != newMaxHealth && oldMaxHealth > 0) {
            player.setHealth((currentHealth / oldMaxHealth) * newMaxHealth);
        }
    }

    private static Identifier getModifierId(PlayerClass cls) {
        // The class id's namespace is kept and its path prefixed, so mod:archer becomes
        // mod:class_bonus_archer.
        return Identifier.fromNamespaceAndPath(cls.getId().getNamespace(), "class_bonus_" + cls.getId().getPath());
    }
}
