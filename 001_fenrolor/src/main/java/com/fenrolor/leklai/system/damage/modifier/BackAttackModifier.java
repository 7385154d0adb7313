package com.fenrolor.leklai.system.damage.modifier;

import com.fenrolor.leklai.client.util.ParticleHandler;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.init.LeklaiEntityAttributes;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.damage.CombatModifier;
import com.fenrolor.leklai.system.damage.DamageUtil;

import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Priority 110: Back attack detection and bonus
 * Applies when attacking from behind (not within 75 degree frontal cone).
 */
public class BackAttackModifier implements CombatModifier {

	private static final boolean DEBUG = false;

	private static void debugLog(String message, Object... args) {
		if (DEBUG) System.out.printf("[BackAttackModifier] " + message + "%n", args);
	}

	/**
	 * Multiplies by 1 + back-attack attribute + special attack when the attacker is at least 75
	 * degrees off the target's head facing. For example, 10 damage with 0.3 back and 0.2 special
	 * gives 15.
	 */
	@Override
	public float apply(LivingEntity attacker, LivingEntity target, DamageSource source, float amount, boolean isCrit) {
		// Back attacks don't work on HardCC'd players
		if (target instanceof Player targetPlayer) {
			var cc = LeklaiEntityComponents.CC_CONTROLLER.get(targetPlayer);
			// A hard-CC'd player gets the down-attack bonus instead, so the down and back bonuses
			// never both apply to one player hit.
			if (cc.getCurrentTier() == PlayerCCResistanceComponent.CCTier.HARD) return amount;
		}

		final Vec3 entityPos = target.position();
		final Vec3 attackerPos = attacker.position();

		final Vec3 damageVector = attackerPos.subtract(entityPos).normalize();
		// atan2(-x, z) gives the attacker's bearing in the same yaw convention as head rotation,
		// so an attacker straight ahead is near 0 and one directly behind is near 180.
		final float damageDirection = (float) Math.toDegrees(Math.atan2(-damageVector.x, damageVector.z));

		// Check if attack is from behind (outside 75 degree frontal cone)
		final float angleDifference = Math.abs(Mth.degreesDifference(target.getYHeadRot(), damageDirection));
		// An angle of exactly 75 degrees already counts as a back attack.
		if (angleDifference < 75f) return amount; // Frontal attack

		ParticleHandler.sendBackAttack(target, attacker); // Visual feedback

		// Back attack bonus comes from the attacker's back attack attribute plus special attack
		final float backBonus = (float) attacker.getAttributeValue(LeklaiEntityAttributes.BACK_ATTACK);
		final float specialBonus = DamageUtil.specialAttack(attacker);
		// On a critical back attack the special bonus is in both this multiplier and the critical
		// one, so it compounds.
		final float totalMultiplier = 1.0f + backBonus + specialBonus;
		final float backAttackAmount = amount * totalMultiplier;

		debugLog("[P110] Back attack: %.1f × %.2f = %.1f (+%.1f%% back, +%.1f%% special)",
				amount, totalMultiplier, backAttackAmount, backBonus * 100, specialBonus * 100);

		return backAttackAmount;
	}

	@Override
	public int priority() {
		return 110; // After critical and down
	}

	@Override
	public String name() {
		return "back_attack_modifier";
	}
}
