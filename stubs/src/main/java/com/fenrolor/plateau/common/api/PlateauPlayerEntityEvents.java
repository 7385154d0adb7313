// Stand-in for Plateau's PlateauPlayerEntityEvents (com.fenrolor.plateau.common.api.PlateauPlayerEntityEvents): player combat events.
package com.fenrolor.plateau.common.api;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class PlateauPlayerEntityEvents {
    /**
     * Fired when damage is dealt to {@code entity}, with the final damage, before its health is lowered (the world stand-in's
     * LivingEntity.actuallyHurt fires it, as Plateau's hook does in the game); every registered listener is called in order.
     */
    public static final Event<DamageDealt> DAMAGE_DEALT = EventFactory.createArrayBacked(DamageDealt.class,
            listeners -> (entity, source, finalDamage) -> {
                for (DamageDealt listener : listeners) {
                    listener.onDamageDealt(entity, source, finalDamage);
                }
            });

    private PlateauPlayerEntityEvents() {
    }

    @FunctionalInterface
    public interface DamageDealt {
        void onDamageDealt(LivingEntity entity, DamageSource source, float finalDamage);
    }
}
