/*
 * Lets a client flip the player's combat stance. send carries the animation delay to the server,
 * and Receiver passes it to the stance component's toggleStance. The payload names no direction,
 * so which way the toggle goes depends on the component's state.
 */
package com.fenrolor.leklai.common.network.server;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.cca.PlayerStanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Enters or leaves combat stance (draws or sheathes the class weapon). {@code transitionDelayTicks} is
 * when the client's draw/sheathe animation reaches its keyframe; the server finishes the transition then
 * at the latest.
 */
public record ToggleStancePayloadC2S(int transitionDelayTicks) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ToggleStancePayloadC2S> ID = new CustomPacketPayload.Type<>(Leklai.id("toggle_stance"));
    /**
     * The delay travels as a variable-length int counted in ticks.
     */
    public static final StreamCodec<FriendlyByteBuf, ToggleStancePayloadC2S> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ToggleStancePayloadC2S::transitionDelayTicks,
            ToggleStancePayloadC2S::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }

    public static void send(int transitionDelayTicks) {
        ClientPlayNetworking.send(new ToggleStancePayloadC2S(transitionDelayTicks));
    }

    public static class Receiver implements ServerPlayNetworking.PlayPayloadHandler<ToggleStancePayloadC2S> {
        @Override
        public void receive(ToggleStancePayloadC2S payload, ServerPlayNetworking.Context context) {
            // The component is looked up per packet from the sending player, so each player
            // toggles only their own stance.
            PlayerStanceComponent stance = LeklaiEntityComponents.PLAYER_STANCE.get(context.player());
            // The delay is passed on exactly as the client sent it.
            stance.toggleStance(payload.transitionDelayTicks());
        }
    }
}
