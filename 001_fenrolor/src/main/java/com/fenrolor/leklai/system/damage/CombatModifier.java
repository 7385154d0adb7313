package com.fenrolor.leklai.system.damage;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Smart combat modifier - contains ALL formula logic, not just metadata.
 * Each modifier IS the formula for its mechanic.
 */
public interface CombatModifier {
    /**
     * Calculate modified damage. Return currentDamage if this modifier doesn't apply.
     *
     * @param attacker      Entity doing the attacking
     * @param defender      Entity being attacked
     * @param source        Damage source details
     * @param currentDamage Damage from previous modifiers in the chain
     * @param isCrit        Whether damage is a critical hit
     * @return Modified damage value
     */
    float apply(LivingEntity attacker, LivingEntity defender, DamageSource source, float currentDamage, boolean isCrit);

    /**
     * Execution order. Lower numbers run first.
     */
    int priority();

    /**
     * Human-readable name for debugging.
     */
    String name();

    /**
     * Conditional activation (optional - defaults to always apply).
     * Return false to skip this modifier.
     */
    default boolean shouldApply(LivingEntity attacker, LivingEntity defender, DamageSource source, boolean isCrit) {
        // DamageUtil calls shouldApply before apply and skips apply when it is false. apply may
        // therefore assume its condition holds, but it must still return currentDamage unchanged
        // when it has nothing to add.
        return true;
    }
}
