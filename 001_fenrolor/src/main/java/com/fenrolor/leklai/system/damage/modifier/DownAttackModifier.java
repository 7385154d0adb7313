package com.fenrolor.leklai.system.damage.modifier;

import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.damage.CombatModifier;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Priority 105: Down attack — flat +50% bonus against hard-CC'd players.
 */
public class DownAttackModifier implements CombatModifier {

	private static final boolean DEBUG = false;

	private static void debugLog(String message, Object... args) {
		if (DEBUG) System.out.printf("[DownAttackModifier] " + message + "%n", args);
	}

	/**
	 * Applies a flat ×1.5 against any player whose CC tier is HARD, so 10 becomes 15. Non-player
	 * targets are untouched.
	 */
	@Override
	public float apply(LivingEntity attacker, LivingEntity target, DamageSource source, float amount, boolean isCrit) {
		// Down attack only applies to hard-CC'd players
		if (!(target instanceof Player targetPlayer)) return amount;

		var cc = LeklaiEntityComponents.CC_CONTROLLER.get(targetPlayer);
		if (cc.getCurrentTier() != PlayerCCResistanceComponent.CCTier.HARD) return amount;

		// Down attacks are simple bonus multipliers (no special crit effects)
		final float downBonus = 0.5f; // 50% bonus
		final float totalMultiplier = 1.0f + downBonus;
		final float downAmount = amount * totalMultiplier;

		debugLog("[P105] Down attack: %.1f × %.2f = %.1f (+50%% down)",
				amount, totalMultiplier, downAmount);

		return downAmount;
	}

	@Override
	public int priority() {
		// Back attack returns early on exactly the HARD case, so one hit gets this bonus or the
		// back bonus, never both.
		return 105; // After critical, before back attack
	}

	@Override
	public String name() {
		return "down_attack_modifier";
	}
}
