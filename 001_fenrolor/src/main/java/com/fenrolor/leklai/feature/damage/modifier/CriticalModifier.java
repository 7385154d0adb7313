/*
 * Scales a hit the caller has flagged critical by adding the attacker's crit-damage attribute and
 * the special-attack bonus to a base of 1. The particles, emitter and sound fire before the
 * multiplier is computed, and only on the crit branch. A non-crit hit is logged and passed through
 * unchanged.
 */
package com.fenrolor.leklai.feature.damage.modifier;

import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;
import com.fenrolor.leklai.common.util.LivingEntityUtil;
import com.fenrolor.leklai.common.util.ParticleHandler;
import com.fenrolor.leklai.feature.damage.CombatModifier;
import com.fenrolor.leklai.feature.damage.DamageDebugStore;
import com.fenrolor.leklai.feature.damage.DamageUtil;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Critical Hit Modifier - Applied when a critical hit lands.
 * <p>
 * Multiplies damage by (1 + {@link LeklaiEntityAttributes#CRIT_DAMAGE} + {@link DamageUtil#specialAttack(LivingEntity)}).
 * Plays the critical sound on the target and spawns crit particles.
 *
 * @see CombatModifier
 */
public class CriticalModifier implements CombatModifier {

    @Override
    public float apply(LivingEntity attacker, LivingEntity target, DamageSource source, float amount, boolean isCrit) {
        // isCrit is the only gate, and this modifier does no crit roll of its own.
        if (isCrit) {
            ParticleHandler.sendCritical(target, attacker);
            ParticleHandler.sendEmitter(target, attacker, ParticleTypes.CRIT);
            LivingEntityUtil.playCriticalSound(target);
            float critBonus = (float) attacker.getAttributeValue(LeklaiEntityAttributes.CRIT_DAMAGE);
            float specialBonus = DamageUtil.specialAttack(attacker);
            // The bonuses are fractions that are summed, not compounded, so crit 0.5 and special
            // 0.2 give 1.7, and 10.0 becomes 17.0. The debug line prints them x100 as percents.
            float totalMultiplier = 1.0f + critBonus + specialBonus;
            float criticalAmount = amount * totalMultiplier;
            DamageDebugStore.recordDetail("CriticalModifier", "applied: %.1f x %.2f = %.1f (+%.1f%% crit, +%.1f%% special)", amount, totalMultiplier, criticalAmount, critBonus * 100, specialBonus * 100);
            return criticalAmount;
        } else {
            DamageDebugStore.recordDetail("CriticalModifier", "skip: hit is not critical");
            return amount;
        }
    }

    @Override
    public String name() {
        return "critical_modifier";
    }
}
