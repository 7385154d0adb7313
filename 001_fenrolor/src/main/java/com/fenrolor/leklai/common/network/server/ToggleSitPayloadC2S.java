/*
 * Client-to-server payload that carries no data and asks the server to flip the sending player's
 * sit state. The client calls send(), and on the server the Receiver handler looks up that
 * player's PLAYER_SIT component and calls toggleSit.
 */
package com.fenrolor.leklai.common.network.server;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.cca.PlayerSitComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ToggleSitPayloadC2S() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ToggleSitPayloadC2S> ID = new CustomPacketPayload.Type<>(Leklai.id("toggle_sit"));
    /**
     * The record has no fields, so the unit codec writes no bytes and decodes to the one instance
     * given here.
     */
    public static final StreamCodec<FriendlyByteBuf, ToggleSitPayloadC2S> CODEC =
            StreamCodec.unit(new ToggleSitPayloadC2S());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }

    public static void send() {
        ClientPlayNetworking.send(new ToggleSitPayloadC2S());
    }

    public static class Receiver implements ServerPlayNetworking.PlayPayloadHandler<ToggleSitPayloadC2S> {
        @Override
        public void receive(ToggleSitPayloadC2S payload, ServerPlayNetworking.Context context) {
            // context.player() is the player whose connection sent the packet, so the toggle
            // applies to the sender's own component.
            PlayerSitComponent sit = LeklaiEntityComponents.PLAYER_SIT.get(context.player());
            sit.toggleSit();
        }
    }
}
