/*
 * Computes damage on both sides of a hit. calculateDamage folds the amount through the registry's
 * sorted modifier chain, each modifier receiving the previous one's result.
 * damageResistanceModifier runs the defender side through DamagePipeline, dispatches damage
 * numbers, then applies super armor for players. getDamageAfterArmor wears armor down and scales
 * damage by armor/(armor+20) after weapon penetration.
 */
package com.fenrolor.leklai.system.damage;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.init.LeklaiEntityAttributes;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.util.LivingEntityUtil;
import com.fenrolor.leklai.system.damage.dispatch.DamageNumberDispatcher;
import com.fenrolor.leklai.system.damage.pipeline.DamageContext;
import com.fenrolor.leklai.system.damage.pipeline.DamagePipeline;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

public final class DamageUtil {
    private static final boolean DEBUG = false;

    static void debugLog(String message, Object... args) {
        if (DEBUG) Leklai.LOGGER.info("[DAMAGE_DEBUG] " + message, args);
    }

    public static float specialAttack(LivingEntity attacker) {
        // Reads the attacker's current SPECIAL_ATTACK attribute value, including its modifiers.
        return (float) attacker.getAttributeValue(LeklaiEntityAttributes.SPECIAL_ATTACK);
    }

    /**
     * Calculates damage by running the registered combat modifier chain.
     */
    public static float calculateDamage(LivingEntity target, LivingEntity attacker, DamageSource source, float amount, boolean isCrit) {
        // On the client the amount passes through unchanged; the modifier chain runs only on the
        // server.
        if (target.level().isClientSide()) return amount;

        debugLog("=== DAMAGE CALCULATION START ===");
        debugLog("Target: %s, Attacker: %s, Base: %.1f, Crit: %s",
                target.getClass().getSimpleName(), attacker.getClass().getSimpleName(), amount, isCrit);

        // Critical hit sound
        if (source.getDirectEntity() instanceof Projectile projectile && isCrit) {
            // The critical sound is played here only when the direct source is a projectile.
            LivingEntityUtil.playCriticalSound(projectile);
        }

        // Execute modifier chain
        float currentAmount = amount;
        // Order comes from the registry's effective priorities; a skipped modifier leaves the
        // value as is, otherwise its output feeds the next one, e.g. one turning 10 into 12 hands
        // 12 to the next.
        for (CombatModifier modifier : CombatModifierRegistry.getSortedModifiers()) {
            if (!modifier.shouldApply(attacker, target, source, isCrit)) continue;

            float previousAmount = currentAmount;
            currentAmount = modifier.apply(attacker, target, source, currentAmount, isCrit);
        }

        debugLog("Final damage: %.1f (base %.1f)", currentAmount, amount);
        debugLog("=== DAMAGE CALCULATION END ===");
        return currentAmount;
    }

    /**
     * Applies defensive damage adjustments through the DamagePipeline,
     * then Super Armor reduction for players.
     */
    public static float damageResistanceModifier(LivingEntity defender, float amount, DamageSource source) {
        debugLog("====RESISTANCE MODIFIER START - INPUT: %.2f====", amount);

        // Build context and execute pipeline
        DamageContext context = DamageContext.fromSource(defender, source, amount);
        // All defensive adjustments happen inside the pipeline; only its result context is used
        // from here on.
        DamageContext result = DamagePipeline.execute(context);

        // Dispatch damage numbers from pipeline breakdown
        DamageNumberDispatcher.dispatch(result);

        // Damage numbers were dispatched from the pipeline result above, so they do not reflect
        // the super armor reduction applied next.
        float finalDamage = result.totalDamage();

        // Apply Super Armor reduction for player targets
        if (defender instanceof Player player) {
            // A player without the CC component gets no super armor reduction.
            PlayerCCResistanceComponent cc = LeklaiEntityComponents.CC_CONTROLLER.getNullable(player);
            if (cc != null) {
                float beforeSA = finalDamage;
                finalDamage = cc.applySuperArmorReduction(finalDamage);
                if (finalDamage != beforeSA) {
                    debugLog("Super Armor reduction: %.2f → %.2f", beforeSA, finalDamage);
                }
            }
        }

        debugLog("Pipeline result: %.2f", finalDamage);
        debugLog("====RESISTANCE MODIFIER END====");

        return finalDamage;
    }

    /**
     * Calculates armor damage reduction with weapon penetration.
     */
    private static float calculateDamageAfterArmor(LivingEntity self, DamageSource source, float originalDamage, float flatArmor) {
        debugLog("====ARMOR CALCULATION START====");

        // Calculate weapon penetration if applicable
        float effectiveArmor = flatArmor;
        // Penetration applies only when the source entity is a living attacker and the defender is
        // on a server level; otherwise full armor counts.
        if (source.getEntity() instanceof LivingEntity attacker && self.level() instanceof ServerLevel serverLevel) {
            ItemStack weapon = attacker.getMainHandItem();
            if (!weapon.isEmpty()) {
                // Starts from full effectiveness 1.0 and lets enchantments lower it, clamped to
                // 0..1; e.g. 0.75 turns 20 armor into 15.
                float armorEffectiveness = Mth.clamp(
                        EnchantmentHelper.modifyArmorEffectiveness(serverLevel, weapon, self, source, 1.0F),
                        0.0F, 1.0F
                );

                effectiveArmor = flatArmor * armorEffectiveness;
                if (armorEffectiveness < 1.0F) {
                    debugLog("Armor penetration: %.1f%% (%.1f → %.1f armor)",
                            (1.0F - armorEffectiveness) * 100F, flatArmor, effectiveArmor);
                }
            }
        }

        // Example: 15 effective armor gives 15/35, about 0.43 reduction, so 10 damage becomes
        // about 5.71.
        float damageAfterArmor = originalDamage * (1.0F - getArmorDamageReduction(effectiveArmor));
        debugLog("Armor: %.1f → %.1f%% reduction → %.1f damage",
                effectiveArmor, getArmorDamageReduction(effectiveArmor) * 100F, damageAfterArmor);
        debugLog("====ARMOR CALCULATION END====");

        // Clamped so a negative result is never returned.
        return Math.max(0.0F, damageAfterArmor);
    }

    /**
     * Applies armor damage reduction (hurts armor durability and calculates reduction).
     */
    public static float getDamageAfterArmor(LivingEntity self, DamageSource source, float amount) {
        // Sources tagged BYPASSES_ARMOR skip both durability loss and the reduction; otherwise
        // armor is worn by the pre-reduction amount first.
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            self.hurtArmor(source, amount);
            return calculateDamageAfterArmor(self, source, amount, self.getArmorValue());
        }
        return amount;
    }

    /**
     * Calculates armor damage reduction percentage.
     */
    public static float getArmorDamageReduction(float armor) {
        // Example: 20 armor gives 0.5, 60 armor gives 0.75, and 0 armor gives no reduction.
        return armor / (armor + 20.0F);
    }

}
