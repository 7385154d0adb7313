package com.fenrolor.leklai.system.damage.modifier;

import com.fenrolor.leklai.common.util.LivingEntityUtil;
import com.fenrolor.leklai.system.damage.CombatModifier;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Priority 10: Rain penalty
 * Attacks from players wet in rain lose 2 damage (min 0.1).
 */
public class RainPenaltyModifier implements CombatModifier {

	private static final boolean DEBUG = false;

	private static void debugLog(String message, Object... args) {
		if (DEBUG) System.out.printf("[RainPenaltyModifier] " + message + "%n", args);
	}

	@Override
	public float apply(LivingEntity attacker, LivingEntity target, DamageSource source, float amount, boolean isCrit) {
		// Only applies to players
		if (!LivingEntityUtil.isPlayer(attacker)) return amount;

		// Only applies if player is wet in rain
		if (!LivingEntityUtil.isPlayerWetInRain((Player) attacker)) return amount;

		// Apply -2 damage penalty (minimum 0.1)
		float penalizedAmount = amount - 2.0f;
		// Example: 5 becomes 3 and 1.5 becomes 0.1. Any input below 2.1 ends at 0.1, which also
		// raises inputs below 0.1.
		penalizedAmount = Math.max(0.1f, penalizedAmount); // Ensure minimum of 0.1

		debugLog("[P10] Rain penalty: %.1f → %.1f (-2.0, min 0.1)",
				amount, penalizedAmount);

		return penalizedAmount;
	}

	@Override
	public int priority() {
		// Runs before the crit, down and back multipliers, so they scale the reduced amount.
		return 10; // Very early in pipeline
	}

	@Override
	public String name() {
		return "rain_penalty";
	}
}
