/*
 * Carries a one-byte excretion request from client to server. The client calls sendUrinate or
 * sendDefecate, the byte goes through CODEC, and the server-side Receiver looks up the sending
 * player's ExcretionComponent and calls the matching try method.
 */
package com.fenrolor.leklai.common.network.server;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.cca.ExcretionComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ExcretionActionPayloadC2S(byte action) implements CustomPacketPayload {

    /**
     * These byte values are what crosses the network; the Receiver's switch matches on the same
     * constants, so both sides must agree on them.
     */
    public static final byte URINATE   = 0;
    public static final byte DEFECATE  = 1;

    public static final Type<ExcretionActionPayloadC2S> ID =
            new Type<>(Leklai.id("excretion_action"));

    public static final StreamCodec<FriendlyByteBuf, ExcretionActionPayloadC2S> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BYTE, ExcretionActionPayloadC2S::action,
                    ExcretionActionPayloadC2S::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void sendUrinate() {
        ClientPlayNetworking.send(new ExcretionActionPayloadC2S(URINATE));
    }

    public static void sendDefecate() {
        ClientPlayNetworking.send(new ExcretionActionPayloadC2S(DEFECATE));
    }

    public static class Receiver implements ServerPlayNetworking.PlayPayloadHandler<ExcretionActionPayloadC2S> {
        @Override
        public void receive(ExcretionActionPayloadC2S payload, ServerPlayNetworking.Context context) {
            // The component comes from context.player(), so a request only ever acts on the player
            // who sent it.
            ExcretionComponent excretion = LeklaiEntityComponents.EXCRETION.get(context.player());
            // Any byte other than URINATE or DEFECATE matches no case and does nothing.
            switch (payload.action()) {
                case URINATE  -> excretion.tryUrinate();
                case DEFECATE -> excretion.tryDefecate();
            }
        }
    }
}
