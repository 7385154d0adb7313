package com.fenrolor.leklai.feature.playerclass;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.living.GrowthFactorData;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Applies class-specific attribute modifiers to player entities
 * Handles attribute bonuses, health modifiers, and resource changes
 */
public final class PlayerClassModifier {
    private PlayerClassModifier() {}
    
    private static final double HP_PER_LEVEL = 1.5;
    
    /**
     * Apply class attribute modifiers to an entity
     */
    public static void apply(PlayerClass cls, LivingEntity entity) {
        // Non-player entities get no modifiers at all. remove() has no such check.
        if (!(entity instanceof Player player)) return;
        
        // Captured before any modifier changes so updatePlayerHealth can rescale current health by
        // the old-to-new max ratio.
        float oldMaxHealth = player.getMaxHealth();
        
        // Get base level (not total level) for proper scaling
        int baseLvl = LeklaiEntityComponents.LIVING_LEVEL.get(player).getLevel();
        
        // One id is shared by every modifier this class adds (namespace of the class, path
        // "class_bonus_<path>"), so remove() can clear them all by id.
        Identifier modifierId = getModifierId(cls);
        
        // Apply all class-specific attribute modifiers
        for (Map.Entry<Holder<Attribute>, Double> entry : cls.getAttributeModifiers().entrySet()) {
            applyAttributeModifier(entity, entry.getKey(), entry.getValue(), baseLvl, modifierId, cls);
        }
        
        // Handle max health (with growth scaling)
        applyHealthModifier(entity, baseLvl, modifierId, cls);
        
        // Handle resource with growth scaling
        applyResourceModifier(entity, baseLvl, modifierId, cls);
        
        // Add base health regen (0.5% of max HP rounded down, minimum 1)
        applyHealthRegenModifier(entity);
        
        // Update player's current values
        updatePlayerHealth(player, oldMaxHealth);
    }
    
    /**
     * Remove all modifiers from this class
     */
    public static void remove(PlayerClass cls, LivingEntity entity) {
        // This does not rescale current health. Health left above the lowered max is not adjusted
        // here.
        Identifier modifierId = getModifierId(cls);
        
        // Remove attribute modifiers
        for (Map.Entry<Holder<Attribute>, Double> entry : cls.getAttributeModifiers().entrySet()) {
            AttributeInstance attribute = entity.getAttribute(entry.getKey());
            if (attribute != null) {
                attribute.removeModifier(modifierId);
            }
        }
        
        // Remove health modifier
        AttributeInstance healthAttr = entity.getAttribute(Attributes.MAX_HEALTH);
        if (healthAttr != null) {
            healthAttr.removeModifier(modifierId);
        }
        
        // Remove resource modifier
        AttributeInstance resourceAttr = entity.getAttribute(com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes.RESOURCE);
        if (resourceAttr != null) {
            resourceAttr.removeModifier(modifierId);
        }
    }
    
    /**
     * Get max resource value for this class
     */
    public static float getMaxResource(PlayerClass cls, Player player) {
        // With no player this returns the class base. Otherwise it returns the full attribute
        // value, including modifiers from every source.
        if (player == null) return cls.getBaseMaxResource();
        return (float) player.getAttributeValue(com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes.RESOURCE);
    }
    
    /**
     * Apply modifier to a regular attribute
     */
    private static void applyAttributeModifier(LivingEntity entity, Holder<Attribute> attr, 
                                              double baseValue, int level, Identifier modifierId,
                                              PlayerClass cls) {
        AttributeInstance instance = entity.getAttribute(attr);
        if (instance == null) return;
        
        // Dropping the old modifier first means calling apply again replaces the value instead of
        // stacking a second one under the same id.
        instance.removeModifier(modifierId);
        
        double effectValue = baseValue;
        
        // Apply growth factor if exists
        GrowthFactorData growth = cls.getGrowthFactors().get(attr);
        if (growth != null) {
            // Level 1 passes 0, so growth only counts from the second level on.
            effectValue += growth.calculateGrowth(baseValue, level - 1);
        }
        
        instance.addPermanentModifier(new AttributeModifier(
            modifierId, 
            effectValue,
            AttributeModifier.Operation.ADD_VALUE
        ));
    }
    
    /**
     * Apply max health modifier FROM CLASS (not star level)
     * Only modify our own modifier ID, leave others untouched
     */
    private static void applyHealthModifier(LivingEntity entity, int level, Identifier modifierId,
                                           PlayerClass cls) {
        AttributeInstance instance = entity.getAttribute(Attributes.MAX_HEALTH);
        if (instance == null) return;
        
        // Remove and re-add ONLY our modifier
        instance.removeModifier(modifierId);
        
        // Calculate class-based health
        double effectValue = (level * HP_PER_LEVEL) + (cls.getJobHealthModify() * level);
        
        instance.addPermanentModifier(new AttributeModifier(
            modifierId, 
            effectValue,
            AttributeModifier.Operation.ADD_VALUE
        ));
    }
    
    /**
     * Apply resource modifier
     */
    private static void applyResourceModifier(LivingEntity entity, int level, Identifier modifierId,
                                             PlayerClass cls) {
        AttributeInstance instance = entity.getAttribute(com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes.RESOURCE);
        if (instance == null) return;
        
        instance.removeModifier(modifierId);
        
        // The resource base is fixed at 10 here and does not use cls.getBaseMaxResource().
        double baseValue = 10.0;
        double effectValue = baseValue;
        
        // Apply growth factor for resource
        GrowthFactorData growth = cls.getGrowthFactors().get(
            com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes.RESOURCE);
        if (growth != null) {
            effectValue += growth.calculateGrowth(baseValue, level - 1);
        }
        
        instance.addPermanentModifier(new AttributeModifier(
            modifierId, 
            effectValue,
            AttributeModifier.Operation.ADD_VALUE
        ));
    }
    
    /**
     * Apply base health regeneration (0.5% of max HP, minimum 1)
     * Creates its own modifier directly on the health_regen attribute
     */
    private static void applyHealthRegenModifier(LivingEntity entity) {
        // Must run after applyHealthModifier so it reads the new max health.
        double maxHP = entity.getAttributeValue(Attributes.MAX_HEALTH);
        
        // 0.5% of max HP rounded down, minimum 1
        double healthRegenValue = Math.max(1.0, Math.floor(maxHP * 0.005f));
        // This id is fixed and not tied to the class, so switching classes replaces the regen
        // value. remove() does not take it off.
        Identifier modifierId = com.fenrolor.leklai.Leklai.id("base_health_regen");
        
        // Apply directly to HEALTH_REGEN attribute
        AttributeInstance instance = entity.getAttribute(com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes.HEALTH_REGEN);
        if (instance != null) {
            instance.removeModifier(modifierId);
            instance.addPermanentModifier(new AttributeModifier(
                modifierId,
                healthRegenValue,
                AttributeModifier.Operation.ADD_VALUE
            ));
        }
    }
    
    /**
     * Update player's current health value
     */
    private static void updatePlayerHealth(Player player, float oldMaxHealth) {
        float currentHealth = player.getHealth();
        float newMaxHealth = (float) player.getAttributeValue(Attributes.MAX_HEALTH);
        
        // If max health changed, adjust current health proportionally
        if (oldMaxHealth != newMaxHealth && oldMaxHealth > 0) {
            player.setHealth((currentHealth / oldMaxHealth) * newMaxHealth);
        }
    }
    
    /**
     * Get modifier ID for a class
     */
    private static Identifier getModifierId(PlayerClass cls) {
        return Identifier.fromNamespaceAndPath(
            cls.getId().getNamespace(), 
            "class_bonus_" + cls.getId().getPath()
        );
    }
}
