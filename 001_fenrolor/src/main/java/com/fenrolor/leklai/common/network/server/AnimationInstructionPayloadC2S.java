/*
 * Lets the client report animation instructions to the server over a named sync channel. The
 * client calls send with a channel and an instruction string, which may pack several instructions
 * together. On the server, Receiver splits that string with AnimationInstructionParser and, for
 * the stance channel only, calls finishCombatDraw or finishCombatSheathe on the player's
 * PlayerStanceComponent.
 */
package com.fenrolor.leklai.common.network.server;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.animation.AnimationInstructionParser;
import com.fenrolor.leklai.common.animation.AnimationSyncChannel;
import com.fenrolor.leklai.common.component.cca.PlayerStanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jspecify.annotations.NonNull;

public record AnimationInstructionPayloadC2S(
        AnimationSyncChannel channel,
        String instruction
) implements CustomPacketPayload {

    public static final Type<AnimationInstructionPayloadC2S> ID =
            new Type<>(Leklai.id("animation_instruction"));

    /**
     * The channel is encoded with the enum's own PACKET_CODEC before the string, and decoding
     * reads them back in that order.
     */
    public static final StreamCodec<FriendlyByteBuf, AnimationInstructionPayloadC2S> CODEC =
            StreamCodec.composite(
                    AnimationSyncChannel.PACKET_CODEC, AnimationInstructionPayloadC2S::channel,
                    ByteBufCodecs.STRING_UTF8, AnimationInstructionPayloadC2S::instruction,
                    AnimationInstructionPayloadC2S::new
            );

    public static void send(AnimationSyncChannel channel, String instruction) {
        ClientPlayNetworking.send(new AnimationInstructionPayloadC2S(channel, instruction));
    }

    @Override
    public @NonNull Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static final class Receiver implements ServerPlayNetworking.PlayPayloadHandler<AnimationInstructionPayloadC2S> {
        @Override
        public void receive(AnimationInstructionPayloadC2S payload, ServerPlayNetworking.Context context) {
            // Only STANCE instructions have an effect; packets on any other channel are dropped
            // before their string is split.
            if (payload.channel() != AnimationSyncChannel.STANCE) {
                return;
            }
            // Multiple instructions can share one packet string
            for (String instruction : AnimationInstructionParser.splitInstructions(payload.instruction())) {
                // If the player has no stance component, the method returns, so the remaining
                // instructions in the packet are skipped as well.
                PlayerStanceComponent stance = LeklaiEntityComponents.PLAYER_STANCE.getNullable(context.player());
                if (stance == null) {
                    return;
                }
                // Matching ignores case, so "DRAW_WEAPON" also triggers a draw. Any other
                // instruction text is passed over with no effect.
                if ("draw_weapon".equalsIgnoreCase(instruction)) {
                    stance.finishCombatDraw();
                } else if ("sheath_weapon".equalsIgnoreCase(instruction)) {
                    stance.finishCombatSheathe();
                }
            }
        }
    }
}
