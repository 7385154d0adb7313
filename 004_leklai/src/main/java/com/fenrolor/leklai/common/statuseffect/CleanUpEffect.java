/*
 * Abstract base that joins class_1291 with EffectRemoval and only forwards its category and colour
 * upward.
 */
package com.fenrolor.leklai.common.statuseffect;

import net.minecraft.class_1291;
import net.minecraft.class_4081;

public abstract class CleanUpEffect extends class_1291 implements EffectRemoval {
    protected CleanUpEffect(class_4081 statusEffectCategory, int color) {
        super(statusEffectCategory, color);
    }
}
