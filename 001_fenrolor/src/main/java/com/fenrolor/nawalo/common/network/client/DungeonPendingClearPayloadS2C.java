/*
 * Marker payload with no data, registered as "dungeon_pending_clear"; on arrival its client-only
 * Receiver calls DungeonHudPanel.onPendingCleared.
 */
package com.fenrolor.nawalo.common.network.client;

import com.fenrolor.nawalo.client.hud.DungeonHudPanel;
import com.fenrolor.nawalo.common.Nawalo;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jspecify.annotations.NonNull;

/** S2C signal that clears the pending dungeon entry shown by {@code DungeonHudPanel}. */
public record DungeonPendingClearPayloadS2C() implements CustomPacketPayload {

    public static final Type<DungeonPendingClearPayloadS2C> ID =
            new Type<>(Nawalo.id("dungeon_pending_clear"));

    /**
     * unit writes no bytes and every decode returns this one shared instance. On encode it checks
     * that the payload equals this instance; a record with no fields always equals it, so the
     * check passes.
     */
    public static final StreamCodec<FriendlyByteBuf, DungeonPendingClearPayloadS2C> CODEC =
            StreamCodec.unit(new DungeonPendingClearPayloadS2C());

    @Override
    public @NonNull Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    @Environment(EnvType.CLIENT)
    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<DungeonPendingClearPayloadS2C> {
        @Override
        public void receive(DungeonPendingClearPayloadS2C payload, ClientPlayNetworking.@NonNull Context context) {
            // Queued onto the client thread; the payload itself carries nothing to pass on.
            context.client().execute(DungeonHudPanel::onPendingCleared);
        }
    }
}
