/*
 * A plain MobEffect with the given category and a color value of zero.
 */
package com.fenrolor.leklai.common.statuseffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class SimpleStatusEffect extends MobEffect {
    public SimpleStatusEffect(MobEffectCategory category) {
        super(category, 0);
    }
}
