/*
 * Turns the strength point total into attribute bonuses on an entity, and builds a
 * before-and-after preview of those bonuses. The primary effect adds a melee damage multiplier
 * under the primary id. The secondary effect adds a projectile damage multiplier and a max-weight
 * bonus, both under the secondary id, and passes them together to applyEffects. Each bonus lambda
 * ignores its argument and reads getEffective() when it is invoked. The preview recomputes the
 * same formulas with extra points added to the player's own value, while the class bonus stays
 * fixed.
 */
package com.fenrolor.leklai.system.stat.element;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.init.LeklaiEntityAttributes;
import com.fenrolor.leklai.system.stat.Stat;
import com.fenrolor.plateau.common.AttributeModification;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

/**
 * Strength stat
 *
 * Primary Effect: +1% Melee Damage per point
 * Secondary Effects:
 *   - +0.2% Projectile Damage per point
 *   - +30 Max Weight per point
 */
public final class StrengthStat extends Stat {

	// Bonus scaling constants (per stat point)
	private static final double MELEE_DAMAGE_SCALING = 0.01;  // 1%
	/**
	 * For example, 50 points gives 0.1, which the description shows as 10.0%.
	 */
	private static final double PROJECTILE_DAMAGE_SCALING = 0.002;  // 0.2%
	/**
	 * For example, 12 points gives 360 max weight.
	 */
	private static final double WEIGHT_SCALE = 30.0;  // 30 weight per point

	/**
	 * The base value goes to Stat unchanged.
	 */
	public StrengthStat(int baseValue) {
		super(baseValue);
	}

	@Override
	public void applyPrimaryEffect(class_1309 entity) {
		// Melee damage multiplier: +1% per point
		applyEffect(entity, LeklaiEntityAttributes.MELEE_ATTACK_DAMAGE_MULT, getPrimaryId(),
			amount -> MELEE_DAMAGE_SCALING * getEffective());
	}

	@Override
	public void applySecondaryEffect(class_1309 entity) {
		// Both modifications share getSecondaryId() but target different attributes.
		List<AttributeModification> modifications = List.of(
			// Projectile damage multiplier: +0.2% per point
			AttributeModification.addValue(
				LeklaiEntityAttributes.PROJECTILE_ATTACK_DAMAGE_MULT,
				getSecondaryId(),
				amount -> PROJECTILE_DAMAGE_SCALING * getEffective()
			),
			// Max weight capacity: +30 per point
			AttributeModification.addValue(
				LeklaiEntityAttributes.MAX_WEIGHT,
				getSecondaryId(),
				amount -> WEIGHT_SCALE * getEffective()
			)
		);

		applyEffects(entity, modifications);
	}

	@Override
	public List<class_2561> getEffectDescription(int additionalPoints) {
		int currentPlayerStat = getCurrentValue();
		int currentClassBonus = getClassBonus();
		int currentTotal = getEffective();

		// Only the player's own share grows; the class bonus is held as it is. For example, player
		// 10, bonus 5 and 3 additional points give futurePlayerStat 13 and futureTotal 18.
		int futurePlayerStat = currentPlayerStat + additionalPoints;
		int futureTotal = futurePlayerStat + currentClassBonus;

		// Calculate percentages
		double currentMeleeDamage = Math.max(0, currentTotal * MELEE_DAMAGE_SCALING * 100);
		// Math.max clamps a negative total to 0%. In the example, 15 gives 15% and 18 gives 18%,
		// so the increase is 3.0.
		double futureMeleeDamage = Math.max(0, futureTotal * MELEE_DAMAGE_SCALING * 100);
		double meleeDamageIncrease = futureMeleeDamage - currentMeleeDamage;

		double currentProjectileDamage = Math.max(0, currentTotal * PROJECTILE_DAMAGE_SCALING * 100);
		// In the example, 15 gives 3.0% and 18 gives 3.6%, so the increase is 0.6.
		double futureProjectileDamage = Math.max(0, futureTotal * PROJECTILE_DAMAGE_SCALING * 100);
		double projectileDamageIncrease = futureProjectileDamage - currentProjectileDamage;

		// The int cast drops fractions, which can only come from a fractional product. In the
		// example, 15 points gives 450 and 18 points gives 540.
		int currentMaxWeight = (int)Math.max(0, currentTotal * WEIGHT_SCALE);
		int futureMaxWeight = (int)Math.max(0, futureTotal * WEIGHT_SCALE);
		int maxWeightIncrease = futureMaxWeight - currentMaxWeight;

		List<class_2561> description = new ArrayList<>();

		// Header with player base and class bonus breakdown
		if (currentClassBonus > 0) {
			// The full breakdown (player + bonus = total → future player + bonus = future total)
			// appears only when the class bonus is positive. A zero or negative bonus falls
			// through to the compact header.
			description.add(class_2561.method_43470("STRENGTH")
				.method_27695(class_124.field_1068, class_124.field_1067)
				.method_10852(class_2561.method_43470(" " + currentPlayerStat).method_27692(class_124.field_1068))
				.method_10852(class_2561.method_43470(" + ").method_27692(class_124.field_1080))
				.method_10852(class_2561.method_43470(String.valueOf(currentClassBonus)).method_27692(class_124.field_1054))
				.method_10852(class_2561.method_43470(" = ").method_27692(class_124.field_1080))
				.method_10852(class_2561.method_43470(String.valueOf(currentTotal)).method_27692(class_124.field_1060))
				.method_10852(class_2561.method_43470(" → ").method_27692(class_124.field_1063))
				.method_10852(class_2561.method_43470(String.valueOf(futurePlayerStat)).method_27692(class_124.field_1068))
				.method_10852(class_2561.method_43470(" + ").method_27692(class_124.field_1080))
				.method_10852(class_2561.method_43470(String.valueOf(currentClassBonus)).method_27692(class_124.field_1054))
				.method_10852(class_2561.method_43470(" = ").method_27692(class_124.field_1080))
				.method_10852(class_2561.method_43470(String.valueOf(futureTotal)).method_27692(class_124.field_1060)));

			// A second line repeats the split between the player's points and the class bonus.
			description.add(class_2561.method_43470("  Player: ").method_27692(class_124.field_1080)
				.method_10852(class_2561.method_43470(String.valueOf(currentPlayerStat)).method_27692(class_124.field_1068))
				.method_10852(class_2561.method_43470(" | Class Bonus: ").method_27692(class_124.field_1080))
				.method_10852(class_2561.method_43470(String.valueOf(currentClassBonus)).method_27692(class_124.field_1054)));
		} else {
			// The compact header shows only the current total and the future total.
			description.add(class_2561.method_43470("STRENGTH")
				.method_27695(class_124.field_1068, class_124.field_1067)
				.method_10852(class_2561.method_43470(" " + currentTotal).method_27692(class_124.field_1068))
				.method_10852(class_2561.method_43470(" → ").method_27692(class_124.field_1063))
				.method_10852(class_2561.method_43470(String.valueOf(futureTotal)).method_27692(class_124.field_1060)));
		}

		// Adds an entry between the header and the effects sections.
		description.add(class_2561.method_43473());

		// Primary effect
		description.add(class_2561.method_43470("Primary Effects").method_27692(class_124.field_1065));
		// The %.1f format rounds to one decimal, so the example shows "+3.0% (15.0% → 18.0%)".
		description.add(class_2561.method_43470("  Melee Damage: ").method_27692(class_124.field_1080)
			.method_10852(class_2561.method_43470(String.format("+%.1f%%", meleeDamageIncrease)).method_27692(class_124.field_1060))
			.method_10852(class_2561.method_43470(String.format(" (%.1f%% → %.1f%%)", currentMeleeDamage, futureMeleeDamage)).method_27692(class_124.field_1063)));

		description.add(class_2561.method_43473());

		// Secondary effects
		description.add(class_2561.method_43470("Secondary Effects").method_27692(class_124.field_1065));
		// In the example this shows "+0.6% (3.0% → 3.6%)".
		description.add(class_2561.method_43470("  Projectile Damage: ").method_27692(class_124.field_1080)
			.method_10852(class_2561.method_43470(String.format("+%.1f%%", projectileDamageIncrease)).method_27692(class_124.field_1060))
			.method_10852(class_2561.method_43470(String.format(" (%.1f%% → %.1f%%)", currentProjectileDamage, futureProjectileDamage)).method_27692(class_124.field_1063)));
		// Weight uses whole numbers, so the example shows "+90 (450 → 540)".
		description.add(class_2561.method_43470("  Max Weight: ").method_27692(class_124.field_1080)
			.method_10852(class_2561.method_43470(String.format("+%d", maxWeightIncrease)).method_27692(class_124.field_1060))
			.method_10852(class_2561.method_43470(String.format(" (%d → %d)", currentMaxWeight, futureMaxWeight)).method_27692(class_124.field_1063)));

		// A new list is built on each call, so the caller can change it freely.
		return description;
	}

	@Override
	protected class_2960 getPrimaryId() {
		// This id string differs from the secondary one, so melee modifiers are keyed apart from
		// the other two bonuses.
		return Leklai.id("strength_primary");
	}

	@Override
	protected class_2960 getSecondaryId() {
		// The projectile and weight modifiers both use this id.
		return Leklai.id("strength_secondary");
	}
}
