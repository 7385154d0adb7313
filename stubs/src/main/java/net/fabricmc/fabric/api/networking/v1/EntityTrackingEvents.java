// Stand-in for Fabric API's EntityTrackingEvents (net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents): a player starts seeing an entity.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class EntityTrackingEvents {
    private EntityTrackingEvents() {}

    /**
     * Only START_TRACKING exists in this stub; Fabric API also has STOP_TRACKING here.
     */
    public static final Event<StartTracking> START_TRACKING = EventFactory.createArrayBacked(StartTracking.class, listeners -> (trackedEntity, player) -> {
        for (StartTracking listener : listeners) listener.onStartTracking(trackedEntity, player);
    });

    @FunctionalInterface
    public interface StartTracking {
        void onStartTracking(Entity trackedEntity, ServerPlayer player);
    }
}
