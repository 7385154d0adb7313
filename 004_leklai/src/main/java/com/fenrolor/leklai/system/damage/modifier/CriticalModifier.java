/*
 * Multiplies a hit's damage by a critical multiplier when the caller marks the hit as a crit, and
 * sends crit particles, an emitter and a crit sound at the target first. The multiplier is one
 * plus the attacker's CRIT_DAMAGE attribute plus the special-attack bonus, so the two bonuses add
 * together rather than compound. All other hits pass through untouched.
 */
package com.fenrolor.leklai.system.damage.modifier;

import com.fenrolor.leklai.client.util.ParticleHandler;
import com.fenrolor.leklai.common.init.LeklaiEntityAttributes;
import com.fenrolor.leklai.common.util.LivingEntityUtil;
import com.fenrolor.leklai.system.damage.CombatModifier;
import com.fenrolor.leklai.system.damage.DamageUtil;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_2396;
import net.minecraft.class_2398;

/**
 * Apply critical hit bonus
 */
public class CriticalModifier implements CombatModifier {
    private static final boolean DEBUG = false;

    private static void debugLog(String message, Object... args) {}

    @Override
    public float apply(class_1309 attacker, class_1309 target, class_1282 source, float amount, boolean isCrit) {
        // The crit decision comes from the caller's flag; non-crit hits skip both the effects and
        // the scaling.
        if (!isCrit) {
            return amount;
        }

        ParticleHandler.sendCritical(target, attacker);
        ParticleHandler.sendEmitter(target, attacker, (class_2396) class_2398.field_11205);
        LivingEntityUtil.playCriticalSound(target);

        float baseCritMultiplier = (float) attacker.method_45325(LeklaiEntityAttributes.CRIT_DAMAGE);
        float specialAttackBonus = DamageUtil.specialAttack(attacker);

        // Combine bonuses: base multiplier + special attack bonus
        float critMultiplier = 1.0f + baseCritMultiplier + specialAttackBonus;

        // Example: attribute 0.5 and special bonus 0.2 give 1.0 + 0.5 + 0.2 = 1.7, so 10 damage
        // becomes 17.
        float newAmount = amount * critMultiplier;
        debugLog("[P100] Critical hit: %.1f × %.2f = %.1f (+%.1f%% crit, +%.1f%% special)",
                amount, critMultiplier, newAmount, baseCritMultiplier * 100, specialAttackBonus * 100);
        return newAmount;
    }

    @Override
    public int priority() {
        // 100 places this below the down attack modifier's 105 and the back attack modifier's 110.
        return 100;
    }

    @Override
    public String name() {
        return "critical_modifier";
    }
}
