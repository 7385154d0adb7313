package com.fenrolor.leklai.feature.damage;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Strategy interface for damage modifiers used by DamageUtil.
 */
public interface CombatModifier {
    /**
     * Apply this modifier to the current damage amount.
     *
     * @param attacker     The entity dealing damage
     * @param target       The entity receiving damage
     * @param source       The damage source
     * @param currentDamage The damage amount before this modifier
     * @param isCritical   Whether this is a critical hit
     * @return Modified damage amount
     */
    float apply(LivingEntity attacker, LivingEntity target, DamageSource source,
                float currentDamage, boolean isCritical);

    /**
     * Get the name of this modifier for debugging.
     */
    String name();

    /**
     * Conditional application check. If this returns false, apply() will not be called.
     * Default: always apply.
     */
    default boolean shouldApply(LivingEntity attacker, LivingEntity target,
                                DamageSource source, boolean isCritical) {
        // DamageUtil calls this before apply(); a modifier that returns false here leaves the
        // damage unchanged and gets no modifier trace.
        return true;
    }
}
