package com.fenrolor.leklai.system.damage.modifier;

import com.fenrolor.leklai.common.util.LivingEntityUtil;
import com.fenrolor.leklai.system.damage.CombatModifier;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Priority 20: Night monster hostility bonus
 * Non-player attackers deal 2x damage while it is dark outside.
 */
public class NightMonsterModifier implements CombatModifier {

	private static final boolean DEBUG = false;

	private static void debugLog(String message, Object... args) {
		if (DEBUG) System.out.printf("[NightMonsterModifier] " + message + "%n", args);
	}

	/**
	 * Any non-player attacker counts, whenever its level reports dark outside.
	 */
	@Override
	public float apply(LivingEntity attacker, LivingEntity target, DamageSource source, float amount, boolean isCrit) {
		// Only applies to monsters (not players)
		if (LivingEntityUtil.isPlayer(attacker)) return amount;

		// Only applies at night
		if (!attacker.level().isDarkOutside()) return amount;

		// Rain only penalises player attackers, so it and this bonus never touch the same hit.
		final float boostedAmount = amount * 2.0f; // 2x damage bonus

		debugLog("[P30] Night monster bonus: %.1f → %.1f (×2.0)", amount, boostedAmount);

		return boostedAmount;
	}

	@Override
	public int priority() {
		return 20; // After rain
	}

	@Override
	public String name() {
		return "night_monster_bonus";
	}
}
