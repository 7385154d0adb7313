/*
 * Turns the intelligence stat's effective value into attribute modifiers and a matching tooltip.
 * The primary effect scales magic attack damage. The secondary effect scales magic resistance and,
 * for players or any entity that already has a resource attribute, max resource and resource
 * regen. Each modifier goes through the inherited applyEffect under one of two fixed ids, with a
 * supplier giving the amount, and getEffectDescription repeats the same formulas for the current
 * and prospective values.
 */
package com.fenrolor.leklai.feature.playerclass.stat.element;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;
import com.fenrolor.leklai.feature.playerclass.stat.Stat;
import com.fenrolor.leklai.feature.playerclass.stat.StatTooltipBuilder;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class IntelligenceStat extends Stat {
    
    private static final double MAGIC_DAMAGE_SCALING = 0.015;
    private static final double MAGIC_RESISTANCE_SCALING = 0.005;
    private static final double RESOURCE_SCALING = 0.5;
    
    private static final Identifier PRIMARY_ID = Leklai.id("intelligence_primary");
    private static final Identifier SECONDARY_ID = Leklai.id("intelligence_secondary");
    
    public IntelligenceStat(int baseValue) {
        super(baseValue);
    }
    
    @Override
    public void applyPrimaryEffect(LivingEntity entity) {
        // Uses the literal 0.015 while the tooltip reads MAGIC_DAMAGE_SCALING, so both must stay
        // equal for the shown percentage to match; for example, effective 20 gives 0.3, displayed
        // as 30%.
        applyEffect(entity, LeklaiEntityAttributes.MAGIC_ATTACK_DAMAGE_MULT, PRIMARY_ID,
            () -> getEffective() * 0.015);
    }
    
    @Override
    public void applySecondaryEffect(LivingEntity entity) {
        // Read once, so the resource and regen suppliers return values fixed at this call, whereas
        // the resistance supplier re-reads getEffective each time it runs.
        var total = getEffective();
        
        // Magic resistance
        applyEffect(entity, LeklaiEntityAttributes.MAGIC_RESISTANCE, SECONDARY_ID,
            () -> getEffective() * 0.005);

        // Resource (mana) for players and entities that have a resource attribute
        if (entity instanceof Player || entity.getAttribute(LeklaiEntityAttributes.RESOURCE) != null) {
            // Half a resource point per intelligence: a total of 25 gives 12.5 max resource.
            var max_resource = total * RESOURCE_SCALING;
            applyEffect(entity, LeklaiEntityAttributes.RESOURCE, SECONDARY_ID, () -> max_resource);
            // Regen is one point per full six intelligence, so floor(25 / 6) = 4, and any total
            // below 6 gives 0.
            double resourceRegenAmount = Math.floor(total / 6.0);
            applyEffect(entity, LeklaiEntityAttributes.RESOURCE_REGEN, SECONDARY_ID, () -> resourceRegenAmount);
        }
    }
    
    @Override
    public String getShortDescription() {
        return "Magic damage · Mana · Magic resist";
    }
    
    @Override
    public List<Component> getEffectDescription(int additionalPoints) {
        var cur = getEffective();
        var fut = futureTotal(additionalPoints);
        // Tooltip regen is also floored but clamped to at least 1, so a current value of 5 is
        // shown as 1; percent rows multiply by 100, so 20 × 0.005 × 100 = 10% magic resistance.
        return StatTooltipBuilder
            .of("INTELLIGENCE", getCurrentValue(), getClassBonus(), cur, additionalPoints)
            .gap()
            .section("Primary Effects")
            .effect("Magic Damage", StatTooltipBuilder.Format.PERCENT,
                cur * MAGIC_DAMAGE_SCALING * 100, fut * MAGIC_DAMAGE_SCALING * 100)
            .gap()
            .section("Secondary Effects")
            .effect("Magic Resistance", StatTooltipBuilder.Format.PERCENT,
                cur * MAGIC_RESISTANCE_SCALING * 100, fut * MAGIC_RESISTANCE_SCALING * 100)
            .effect("Max Resource", StatTooltipBuilder.Format.FLOAT,
                cur * RESOURCE_SCALING, fut * RESOURCE_SCALING, ChatFormatting.AQUA)
            .effect("Resource Regen Rate", StatTooltipBuilder.Format.INT,
                Math.max(1, (int) Math.floor(cur / 6.0)),
                Math.max(1, (int) Math.floor(fut / 6.0)), ChatFormatting.AQUA)
            .build();
    }
}
