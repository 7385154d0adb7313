/*
 * Turns the strength stat's effective value into attribute modifiers: a melee damage multiplier as
 * the primary effect, and a projectile damage multiplier and carry weight as secondary effects.
 * Modifiers go through the inherited applyEffect under two fixed ids with suppliers that read
 * getEffective, and getEffectDescription recomputes the same products for the tooltip.
 */
package com.fenrolor.leklai.feature.playerclass.stat.element;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;
import com.fenrolor.leklai.feature.playerclass.stat.Stat;
import com.fenrolor.leklai.feature.playerclass.stat.StatTooltipBuilder;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

public final class StrengthStat extends Stat {
    
    // Primary effects - Melee damage
    private static final double MELEE_DAMAGE_SCALING = 0.01;
    
    // Secondary effects - Projectile damage and carry weight
    private static final double PROJECTILE_DAMAGE_SCALING = 0.002;
    /**
     * Carry weight added per effective point, so 10 strength adds 300.
     */
    private static final double WEIGHT_SCALE = 30.0;
    
    // Attribute modifier IDs
    private static final Identifier PRIMARY_ID = Leklai.id("strength_primary");
    private static final Identifier SECONDARY_ID = Leklai.id("strength_secondary");
    
    public StrengthStat(int baseValue) {
        super(baseValue);
    }
    
    @Override
    public void applyPrimaryEffect(LivingEntity entity) {
        // Ten effective points give 0.1, which the tooltip shows as 10% melee damage.
        applyEffect(entity, LeklaiEntityAttributes.MELEE_ATTACK_DAMAGE_MULT, PRIMARY_ID,
            () -> getEffective() * MELEE_DAMAGE_SCALING);
    }
    
    /**
     * Both modifiers here share SECONDARY_ID, but they sit on different attributes, each keeping
     * its own modifier set, so neither replaces the other.
     */
    @Override
    public void applySecondaryEffect(LivingEntity entity) {
        // Bonus projectile damage
        applyEffect(entity, LeklaiEntityAttributes.PROJECTILE_ATTACK_DAMAGE_MULT, SECONDARY_ID,
            () -> getEffective() * PROJECTILE_DAMAGE_SCALING);
        
        // Carry weight
        applyEffect(entity, LeklaiEntityAttributes.MAX_WEIGHT, SECONDARY_ID,
            () -> getEffective() * WEIGHT_SCALE);
    }
    
    @Override
    public String getShortDescription() {
        return "Melee damage · Weight capacity";
    }
    
    @Override
    public List<Component> getEffectDescription(int additionalPoints) {
        var cur = getEffective();
        var fut = futureTotal(additionalPoints);
        // Every row is clamped with Math.max(0.0, …), so a negative product appears as 0; at 10
        // points, projectile damage shows 10 × 0.002 × 100 = 2% and max weight shows 300.
        return StatTooltipBuilder
            .of("STRENGTH", getCurrentValue(), getClassBonus(), cur, additionalPoints)
            .gap()
            .section("Primary Effects")
            .effect("Melee Damage", StatTooltipBuilder.Format.PERCENT,
                Math.max(0.0, cur * MELEE_DAMAGE_SCALING * 100),
                Math.max(0.0, fut * MELEE_DAMAGE_SCALING * 100))
            .gap()
            .section("Secondary Effects")
            .effect("Projectile Damage", StatTooltipBuilder.Format.PERCENT,
                Math.max(0.0, cur * PROJECTILE_DAMAGE_SCALING * 100),
                Math.max(0.0, fut * PROJECTILE_DAMAGE_SCALING * 100))
            .effect("Max Weight", StatTooltipBuilder.Format.INT,
                Math.max(0.0, cur * WEIGHT_SCALE),
                Math.max(0.0, fut * WEIGHT_SCALE))
            .build();
    }
}
