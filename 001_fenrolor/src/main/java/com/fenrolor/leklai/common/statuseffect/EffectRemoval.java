/*
 * Hook for effect types; LivingEntityMixin calls onRemoved with the affected entity.
 */
package com.fenrolor.leklai.common.statuseffect;

import net.minecraft.class_1309;

public interface EffectRemoval {
    void onRemoved(class_1309 entity);
}
