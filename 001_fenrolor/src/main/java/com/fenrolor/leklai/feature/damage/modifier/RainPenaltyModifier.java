/*
 * Cuts a flat amount from damage dealt by a player attacker who is wet in rain, and leaves every
 * other attacker's damage as it came in.
 */
package com.fenrolor.leklai.feature.damage.modifier;

import com.fenrolor.leklai.common.util.LivingEntityUtil;
import com.fenrolor.leklai.feature.damage.CombatModifier;
import com.fenrolor.leklai.feature.damage.DamageDebugStore;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Rain Penalty Modifier - wet player attackers deal flat reduced damage.
 */
public class RainPenaltyModifier implements CombatModifier {
    private static final float RAIN_DAMAGE_PENALTY = 2.0f;

    @Override
    public float apply(LivingEntity attacker, LivingEntity target, DamageSource source, float amount, boolean isCrit) {
        // The pattern binding supplies the Player type that the wet-in-rain check needs.
        if (!(attacker instanceof Player player)) {
            DamageDebugStore.recordDetail("RainPenaltyModifier", "skip: attacker is not a player");
            return amount;
        }

        if (!LivingEntityUtil.isPlayerWetInRain(player)) {
            DamageDebugStore.recordDetail("RainPenaltyModifier", "skip: player is not wet in rain");
            return amount;
        }

        // The cut is flat, not scaled, and is floored at 0.1 so the hit never reaches zero or goes
        // negative. For example, 5.0 becomes 3.0, while 1.5 becomes max(0.1, -0.5) = 0.1.
        float penalizedAmount = Math.max(0.1f, amount - RAIN_DAMAGE_PENALTY);
        DamageDebugStore.recordDetail("RainPenaltyModifier", "applied: %.1f -> %.1f (-2.0 rain, min 0.1)", amount, penalizedAmount);
        return penalizedAmount;
    }

    @Override
    public String name() {
        return "rain_penalty";
    }
}
