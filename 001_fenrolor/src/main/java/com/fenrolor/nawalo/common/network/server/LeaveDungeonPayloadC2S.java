/*
 * Carries no data and serves as the client's request to leave its dungeon. The receiver calls
 * DungeonPlacementHandler.exit for the sending player.
 */
package com.fenrolor.nawalo.common.network.server;

import com.fenrolor.nawalo.common.Nawalo;
import com.fenrolor.nawalo.common.dimension.DungeonPlacementHandler;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jspecify.annotations.NonNull;

public record LeaveDungeonPayloadC2S() implements CustomPacketPayload {
    public static final Type<LeaveDungeonPayloadC2S> ID =
            new Type<>(Nawalo.id("leave_dungeon"));

    /**
     * A unit codec writes no bytes and decodes to this one shared instance. Because the record has
     * no components, every instance is equal anyway.
     */
    public static final StreamCodec<FriendlyByteBuf, LeaveDungeonPayloadC2S> CODEC =
            StreamCodec.unit(new LeaveDungeonPayloadC2S());

    @Override
    public @NonNull Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static class Receiver implements ServerPlayNetworking.PlayPayloadHandler<LeaveDungeonPayloadC2S> {
        @Override
        public void receive(LeaveDungeonPayloadC2S payload, ServerPlayNetworking.@NonNull Context context) {
            // This handler does not check whether the player is in a dungeon before calling exit.
            DungeonPlacementHandler.exit(context.player());
        }
    }
}
