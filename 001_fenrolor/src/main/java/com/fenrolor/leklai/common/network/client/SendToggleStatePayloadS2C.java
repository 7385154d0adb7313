/*
 * Mirrors one skill's on/off state from server to client. The server calls send with a skill id
 * and a flag, CODEC writes the identifier and then the boolean, and on the client Receiver stores
 * the pair in ClientToggleState.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.feature.skill.runtime.client.ClientToggleState;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public record SendToggleStatePayloadS2C(Identifier skillId, boolean active) implements CustomPacketPayload {
    public static final Type<SendToggleStatePayloadS2C> ID =
            new Type<>(Leklai.id("toggle_state"));

    /**
     * The composite field order, identifier then boolean, must match the constructor's parameter
     * order, or decoding would fail.
     */
    public static final StreamCodec<FriendlyByteBuf, SendToggleStatePayloadS2C> CODEC =
            StreamCodec.composite(
                    Identifier.STREAM_CODEC, SendToggleStatePayloadS2C::skillId,
                    ByteBufCodecs.BOOL, SendToggleStatePayloadS2C::active,
                    SendToggleStatePayloadS2C::new
            );

    public static void send(ServerPlayer player, Identifier skillId, boolean active) {
        ServerPlayNetworking.send(player, new SendToggleStatePayloadS2C(skillId, active));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<SendToggleStatePayloadS2C> {
        @Override
        public void receive(SendToggleStatePayloadS2C payload, ClientPlayNetworking.Context context) {
            // Each packet overwrites the client's stored state for that skill id, so a repeated
            // packet just sets the same flag again.
            ClientToggleState.set(payload.skillId, payload.active);
        }
    }
}
