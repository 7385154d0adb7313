/*
 * Runs only on critical hits: it fires critical and crit-emitter particles, plays the critical
 * sound, then scales the incoming amount by one plus the attacker's crit-damage attribute plus
 * DamageUtil.specialAttack. Non-critical hits pass through unchanged.
 */
package com.fenrolor.leklai.system.damage.modifier;

import com.fenrolor.leklai.client.util.ParticleHandler;
import com.fenrolor.leklai.common.init.LeklaiEntityAttributes;
import com.fenrolor.leklai.common.util.LivingEntityUtil;
import com.fenrolor.leklai.system.damage.CombatModifier;
import com.fenrolor.leklai.system.damage.DamageUtil;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Priority 100: Critical bonus = critDamage + specialAttack applied to amount
 * Plays critical sound when active.
 */
public class CriticalModifier implements CombatModifier {

	private static final boolean DEBUG = false;

	private static void debugLog(String message, Object... args) {
		if (DEBUG) System.out.printf("[CriticalModifier] " + message + "%n", args);
	}

	@Override
	public float apply(LivingEntity attacker, LivingEntity target, DamageSource source, float amount, boolean isCrit) {
		// This early return also skips the particles and sound, so they appear only on hits
		// flagged as critical.
		if (!isCrit) return amount;

		ParticleHandler.sendCritical(target, attacker); // Visual feedback for critical
		ParticleHandler.sendEmitter(target, attacker, (ParticleType) ParticleTypes.CRIT);
		LivingEntityUtil.playCriticalSound(target);

		// Critical bonus is added to the multiplier (e.g., 1.0 + 0.95 + 0.2 = 2.15x)
		final float critBonus = (float) attacker.getAttributeValue(LeklaiEntityAttributes.CRIT_DAMAGE);
		final float specialBonus = DamageUtil.specialAttack(attacker);
		// The bonuses add rather than compound; an amount of 8 with crit 0.5 and special 0 gives
		// 1.5 and returns 12. If both are zero, the effects still fire but the amount is
		// unchanged.
		final float totalMultiplier = 1.0f + critBonus + specialBonus;
		final float criticalAmount = amount * totalMultiplier;

		debugLog("[P100] Critical hit: %.1f × %.2f = %.1f (+%.1f%% crit, +%.1f%% special)",
				amount, totalMultiplier, criticalAmount, critBonus * 100, specialBonus * 100);

		return criticalAmount;
	}

	@Override
	public int priority() {
		// This value sits below the 105 and 110 used by the down-attack and back-attack modifiers.
		return 100;
	}

	@Override
	public String name() {
		return "critical_modifier";
	}
}
