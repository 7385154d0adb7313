/*
 * Turns the vitality stat's effective value into attribute modifiers: the vanilla max health
 * attribute as the primary effect, and health regen and heal effectiveness as secondary effects.
 * Modifiers use the inherited applyEffect with two fixed ids and suppliers reading getEffective,
 * and getEffectDescription recomputes the same products, clamped at 0, for current and prospective
 * values.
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
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class VitalityStat extends Stat {
    
    /**
     * Max health added per effective point, so 10 vitality gives 15 health, which is seven and a
     * half hearts.
     */
    private static final double MAX_HEALTH_SCALING = 1.5;
    /**
     * Health regen per effective point, so 10 vitality gives 2.
     */
    private static final double HEALTH_REGEN_SCALING = 0.2;
    /**
     * Used both by the heal effectiveness modifier and by the tooltip's DOT Resistance row; 10
     * vitality gives 0.2, shown as 20%.
     */
    private static final double HEALTH_EFFECTIVE_SCALING = 0.02;
    
    // Attribute modifier IDs
    private static final Identifier PRIMARY_ID = Leklai.id("vitality_primary");
    private static final Identifier SECONDARY_ID = Leklai.id("vitality_secondary");
    
    public VitalityStat(int baseValue) {
        super(baseValue);
    }
    
    @Override
    public void applyPrimaryEffect(LivingEntity entity) {
        applyEffect(entity, Attributes.MAX_HEALTH, PRIMARY_ID, 
            () -> getEffective() * MAX_HEALTH_SCALING);
    }
    
    @Override
    public void applySecondaryEffect(LivingEntity entity) {
        applyEffect(entity, LeklaiEntityAttributes.HEALTH_REGEN, SECONDARY_ID,
            () -> getEffective() * HEALTH_REGEN_SCALING);
        applyEffect(entity, LeklaiEntityAttributes.HEAL_EFFECTIVE, SECONDARY_ID,
            () -> getEffective() * HEALTH_EFFECTIVE_SCALING);
    }
    
    @Override
    public String getShortDescription() {
        return "Max HP · Regen · DOT resist";
    }
    
    @Override
    public List<Component> getEffectDescription(int additionalPoints) {
        var cur = getEffective();
        var fut = futureTotal(additionalPoints);
        // The DOT Resistance row reuses HEALTH_EFFECTIVE_SCALING, so it always shows the same
        // percentage as Heal Effectiveness, and each note call adds a fixed string right after the
        // effect row before it.
        return StatTooltipBuilder
            .of("VITALITY", getCurrentValue(), getClassBonus(), cur, additionalPoints)
            .gap()
            .section("Primary Effects")
            .effect("Max Health", StatTooltipBuilder.Format.HP,
                Math.max(0.0, cur * MAX_HEALTH_SCALING),
                Math.max(0.0, fut * MAX_HEALTH_SCALING))
            .gap()
            .section("Secondary Effects")
            .effect("Health Regen", StatTooltipBuilder.Format.HP,
                Math.max(0.0, cur * HEALTH_REGEN_SCALING),
                Math.max(0.0, fut * HEALTH_REGEN_SCALING))
            .note("Every 6s idle · 12s moving")
            .effect("Heal Effectiveness", StatTooltipBuilder.Format.PERCENT,
                Math.max(0.0, cur * HEALTH_EFFECTIVE_SCALING * 100),
                Math.max(0.0, fut * HEALTH_EFFECTIVE_SCALING * 100))
            .effect("DOT Resistance", StatTooltipBuilder.Format.PERCENT,
                Math.max(0.0, cur * HEALTH_EFFECTIVE_SCALING * 100),
                Math.max(0.0, fut * HEALTH_EFFECTIVE_SCALING * 100))
            .note("Reduces poison & wither damage")
            .build();
    }
}
