/*
 * Maps an energy ratio to a penalty tier from 0 to 3 and applies that tier to a player as two
 * fixed-id attribute modifiers, one on the attribute the code calls speed and one on the attribute
 * it calls attack speed. applyTier clears both ids through removeAll before adding, so calling it
 * whenever the tier changes replaces the old penalty instead of stacking it.
 */
package com.fenrolor.leklai.system.nutrition;

import com.fenrolor.leklai.Leklai;

import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_5134;

public final class NutritionEffects {

	private static final String SPEED_PENALTY_ID = "nutrition_speed_penalty";
	private static final String ATTACK_SPEED_PENALTY_ID = "nutrition_attack_speed_penalty";

	private NutritionEffects() {}

	/**
	 * The ratio boundaries give 0.25 as tier 1, exactly 0.10 as tier 1, 0.05 as tier 2, and zero
	 * or negative energy as tier 3; a non-positive maximum returns 0 before any division.
	 */
	public static int calculateTier(double energy, double maxEnergy) {
		if (maxEnergy <= 0)
			return 0;
		double percentage = energy / maxEnergy;

		if (percentage >= 0.30)
			return 0;
		if (percentage >= 0.10)
			return 1;
		if (percentage > 0)
			return 2;
		return 3;
	}

	public static void applyTier(class_1657 player, int tier) {
		removeAll(player);
		if (tier <= 0)
			return;

		// Tier 3 and any higher value fall to the default and share the largest speed penalty.
		double speedPenalty = switch (tier) {
		case 1 -> -0.1;
		case 2 -> -0.2;
		default -> -0.4;
		};

		class_1324 speedAttr = player.method_5996(class_5134.field_23719);
		if (speedAttr != null) {
			var mod = new class_1322(Leklai.id(SPEED_PENALTY_ID), speedPenalty, class_1322.class_1323.field_6330);
			if (!speedAttr.method_6196(mod.comp_2447()))
				speedAttr.method_26837(mod);
		}

		// Attack speed is only penalized from tier 2 upward
		if (tier >= 2) {
			double attackSpeedPenalty = tier == 2 ? -0.15 : -0.30;
			class_1324 attackSpeedAttr = player.method_5996(class_5134.field_23723);
			if (attackSpeedAttr != null) {
				var mod = new class_1322(Leklai.id(ATTACK_SPEED_PENALTY_ID), attackSpeedPenalty,
						class_1322.class_1323.field_6330);
				if (!attackSpeedAttr.method_6196(mod.comp_2447()))
					attackSpeedAttr.method_26837(mod);
			}
		}
	}

	public static void removeAll(class_1657 player) {
		class_1324 speedAttr = player.method_5996(class_5134.field_23719);
		if (speedAttr != null)
			speedAttr.method_6200(Leklai.id(SPEED_PENALTY_ID));

		class_1324 attackSpeedAttr = player.method_5996(class_5134.field_23723);
		if (attackSpeedAttr != null)
			attackSpeedAttr.method_6200(Leklai.id(ATTACK_SPEED_PENALTY_ID));
	}
}
