/*
 * Carries an int instance id from the client. The receiver passes the sender and that id straight
 * to DungeonPlacementHandler.joinPending and performs no checks of its own before that call.
 */
package com.fenrolor.nawalo.common.network.server;

import com.fenrolor.nawalo.common.Nawalo;
import com.fenrolor.nawalo.common.dimension.DungeonPlacementHandler;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jspecify.annotations.NonNull;

public record JoinDungeonPayloadC2S(int instanceId) implements CustomPacketPayload {
    public static final Type<JoinDungeonPayloadC2S> ID =
            new Type<>(Nawalo.id("join_dungeon"));

    /**
     * The single field is written as a fixed four-byte int.
     */
    public static final StreamCodec<FriendlyByteBuf, JoinDungeonPayloadC2S> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT,  JoinDungeonPayloadC2S::instanceId,
                    JoinDungeonPayloadC2S::new
            );

    @Override
    public @NonNull Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static class Receiver implements ServerPlayNetworking.PlayPayloadHandler<JoinDungeonPayloadC2S> {
        @Override
        public void receive(JoinDungeonPayloadC2S payload, ServerPlayNetworking.@NonNull Context context) {
            // The id is whatever int the client sent, including negative values.
            DungeonPlacementHandler.joinPending(context.player(), payload.instanceId());
        }
    }
}
