/*
 * Subtracts a flat 2.0 from damage when a player attacker is wet in rain according to
 * LivingEntityUtil. The result never goes below 0.1, and other attackers pass through unchanged.
 */
package com.fenrolor.leklai.system.damage.modifier;

import com.fenrolor.leklai.common.util.LivingEntityUtil;
import com.fenrolor.leklai.system.damage.CombatModifier;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

/**
 * Apply rain penalty to players attacking while wet in rain
 * Reduces damage by 2.0 (minimum damage: 0.1)
 */
public class RainPenaltyModifier implements CombatModifier {
    private static final boolean DEBUG = false;

    private static void debugLog(String message, Object... args) {}

    @Override
    public float apply(class_1309 attacker, class_1309 target, class_1282 source, float amount, boolean isCrit) {
        // The && checks isPlayer first, so the cast and the rain check only run for attackers that
        // isPlayer accepts.
        if (LivingEntityUtil.isPlayer(attacker) && LivingEntityUtil.isPlayerWetInRain((class_1657) attacker)) {
            // Example: 5.0 becomes 3.0. An amount of 1.5 would give -0.5 and is raised to 0.1, so
            // a penalized hit never drops to zero or below.
            float newAmount = Math.max(0.1f, amount - 2.0f);
            debugLog("[P10] Rain penalty: %.1f → %.1f (-2.0, min 0.1)", amount, newAmount);
            return newAmount;
        }
        return amount;
    }

    @Override
    public int priority() {
        return 10;
    }

    @Override
    public String name() {
        return "rain_penalty";
    }
}
