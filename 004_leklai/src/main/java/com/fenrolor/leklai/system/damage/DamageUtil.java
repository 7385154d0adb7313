/*
 * Computes damage on the way in and on the way out. calculateDamage runs the sorted CombatModifier
 * chain over the raw attack amount, passing each modifier the result of the one before.
 * damageResistanceModifier runs the defender-side DamagePipeline and dispatches damage numbers
 * from its result. getDamageAfterArmor applies a hyperbolic armor reduction, scaled down by a
 * weapon-driven effectiveness factor.
 */
package com.fenrolor.leklai.system.damage;

import com.fenrolor.leklai.common.init.LeklaiEntityAttributes;
import com.fenrolor.leklai.common.util.LivingEntityUtil;
import com.fenrolor.leklai.system.damage.dispatch.DamageNumberDispatcher;
import com.fenrolor.leklai.system.damage.pipeline.DamageContext;
import com.fenrolor.leklai.system.damage.pipeline.DamagePipeline;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1676;
import net.minecraft.class_1799;
import net.minecraft.class_1890;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_8103;

public final class DamageUtil {
    // ============ DEBUG FLAG ============
    private static final boolean DEBUG = false;

    static void debugLog(String message, Object... args) {
    }

    public static float specialAttack(class_1309 attacker){
        // Reads the attacker's SPECIAL_ATTACK attribute through method_45325 and narrows the
        // result to float.
        return (float) attacker.method_45325(LeklaiEntityAttributes.SPECIAL_ATTACK);
    }

    /**
     * Runs all applicable combat modifiers over the base damage
     */
    public static float calculateDamage(class_1309 target, class_1309 attacker, class_1282 source, float amount, boolean isCrit) {
        // When method_8608() is true for the target's world, the base amount is returned with no
        // modifiers and no sound.
        if (target.method_73183().method_8608()) return amount;

        debugLog("=== DAMAGE CALCULATION START ===");
        debugLog("Target: %s, Attacker: %s, Base: %.1f, Crit: %s",
                target.getClass().getSimpleName(), attacker.getClass().getSimpleName(), amount, isCrit);

        // Critical sound
        if (source.method_5526() instanceof class_1676 projectile && isCrit) {
            // The sound plays only when the direct source entity is a class_1676 and the hit is
            // critical.
            LivingEntityUtil.playCriticalSound(projectile);
        }

        float currentAmount = amount;
        // Order matters because each modifier sees the previous result. With a ×1.5 modifier
        // followed by a +2 modifier, base 10 becomes 15 and then 17; in the reverse order it
        // becomes 12 and then 18.
        for (CombatModifier modifier : CombatModifierRegistry.getSortedModifiers()) {
            // A skipped modifier leaves currentAmount unchanged for the next one.
            if (!modifier.shouldApply(attacker, target, source, isCrit)) {
                continue;
            }

            float previousAmount = currentAmount;
            currentAmount = modifier.apply(attacker, target, source, currentAmount, isCrit);

        }

        debugLog("Final damage: %.1f (base %.1f)", currentAmount, amount);
        debugLog("=== DAMAGE CALCULATION END ===");

        return currentAmount;
    }

    public static float damageResistanceModifier(class_1309 defender, float amount, class_1282 source) {
        debugLog("====RESISTANCE MODIFIER START - INPUT: %.2f====", amount);

        // Dispatch runs on the pipeline result before returning, so the displayed numbers come
        // from the same context whose totalDamage is returned.
        DamageContext context = DamageContext.fromSource(defender, source, amount);
        DamageContext result = DamagePipeline.execute(context);
        DamageNumberDispatcher.dispatch(result);
        float finalDamage = result.totalDamage();

        debugLog("Pipeline result: %.2f", finalDamage);
        debugLog("====RESISTANCE MODIFIER END====");

        return finalDamage;
    }

    // ============ ARMOR SYSTEM ============

    /**
     * Calculate damage after armor, scaled by the weapon's armor effectiveness
     */
    private static float calculateDamageAfterArmor(
            class_1309 self,
            class_1282 source,
            float originalDamage,
            float flatArmor
    ) {
        debugLog("====ARMOR CALCULATION START====");

        // Full flat armor is used unless the attacker, world and weapon checks below all pass.
        float effectiveArmor = flatArmor;

        // Apply armor penetration if attacker exists
        if (source.method_5529() instanceof class_1309 attacker
                && self.method_73183() instanceof class_3218 serverLevel) {

            class_1799 weapon = attacker.method_6047();
            // With an empty main-hand stack, no effectiveness factor is computed and the armor
            // stays unscaled.
            if (!weapon.method_7960()) {
                // The factor starts at 1.0F, is adjusted by class_1890.method_60170 and is bounded
                // to 0..1. A factor of 0.5 halves 20 armor to 10, which cuts the reduction from
                // 50% to about 33%.
                float armorEffectiveness = class_3532.method_15363(
                        class_1890.method_60170(
                                serverLevel,
                                weapon,
                                self,
                                source,
                                1.0F
                        ),
                        0.0F,
                        1.0F
                );

                effectiveArmor = flatArmor * armorEffectiveness;

                if (armorEffectiveness < 1.0F) {
                    debugLog("Armor penetration: %.1f%% (%.1f → %.1f armor)",
                            (1.0F - armorEffectiveness) * 100.0F, flatArmor, effectiveArmor);
                }
            }
        }

        // Armor reduction formula
        float armorReduction = getArmorDamageReduction(effectiveArmor);
        // With 10 effective armor the reduction is 1/3, so 12 damage becomes 8.
        float damageAfterArmor = originalDamage * (1.0F - armorReduction);

        debugLog("Armor: %.1f → %.1f%% reduction → %.1f damage",
                effectiveArmor, armorReduction * 100.0F, damageAfterArmor);
        debugLog("====ARMOR CALCULATION END====");

        // Floored at zero so that a reduction above 1 can never yield negative damage.
        return Math.max(0.0F, damageAfterArmor);
    }

    /**
     * Get damage reduction from armor value
     *
     * Examples:
     * Armor 2 = ~9% reduction
     * Armor 10 = ~33% reduction
     * Armor 20 = 50% reduction
     * Armor 30 = 60% reduction
     */
    public static float getArmorDamageReduction(float armor) {
        // Hyperbolic curve that approaches but never reaches 100% for positive armor. Armor 5
        // gives 5/25, a 20% reduction.
        return armor / (armor + 20.0F);
    }

    /**
     * Apply armor damage reduction (simplified interface)
     */
    public static float getDamageAfterArmor(class_1309 self, class_1282 source, float amount) {
        // Sources in tag class_8103.field_42241 bypass both method_6105 and the armor math and
        // return the amount unchanged.
        if (!source.method_48789(class_8103.field_42241)) {
            // method_6105 is called with the pre-armor amount before the reduction is computed.
            self.method_6105(source, amount);
            return calculateDamageAfterArmor(self, source, amount, (float) self.method_6096());
        }
        return amount;
    }
}
