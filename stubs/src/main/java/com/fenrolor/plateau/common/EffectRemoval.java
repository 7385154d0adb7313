// Stand-in for Plateau's EffectRemoval (com.fenrolor.plateau.common.EffectRemoval): status effects told when they are removed.
package com.fenrolor.plateau.common;

import net.minecraft.world.entity.LivingEntity;

public interface EffectRemoval {
    /** Called when the effect is removed from {@code entity}. */
    void onRemoved(LivingEntity entity);
}
