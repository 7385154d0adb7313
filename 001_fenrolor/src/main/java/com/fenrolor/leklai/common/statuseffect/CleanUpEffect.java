package com.fenrolor.leklai.common.statuseffect;

import com.fenrolor.plateau.common.EffectRemoval;

import net.minecraft.world.effect.MobEffectCategory;

/**
 * Base class for status effects that take part in {@link EffectRemoval} clean-up.
 */
public abstract class CleanUpEffect extends SimpleStatusEffect implements EffectRemoval {
    /**
     * Forwards only the category. The colour is fixed by SimpleStatusEffect.
     */
    protected CleanUpEffect(MobEffectCategory mobEffectCategory) {
        super(mobEffectCategory);
    }
}
