/*
 * Sends a free-form instruction string from client to server, where the Receiver passes it
 * together with the sending player to SkillManager.handleKeyframeInstruction. The payload does no
 * checking of the string itself; its meaning is decided entirely in SkillManager.
 */
package com.fenrolor.leklai.common.network.server;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.system.skill.SkillManager;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SkillKeyframePayloadC2S(String instruction) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SkillKeyframePayloadC2S> ID =
            new CustomPacketPayload.Type<>(Leklai.id("skill_keyframe"));

    /**
     * STRING_UTF8 writes a length-prefixed UTF-8 string capped at 32767 characters, so longer
     * instructions fail to encode.
     */
    public static final StreamCodec<FriendlyByteBuf, SkillKeyframePayloadC2S> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,     SkillKeyframePayloadC2S::instruction,
            SkillKeyframePayloadC2S::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void send(String instruction) {
        ClientPlayNetworking.send(new SkillKeyframePayloadC2S(instruction));
    }

    public static class Receiver implements ServerPlayNetworking.PlayPayloadHandler<SkillKeyframePayloadC2S> {

        @Override
        public void receive(SkillKeyframePayloadC2S payload, ServerPlayNetworking.Context context) {
            // The instruction is always applied on behalf of context.player(), the sender of the
            // packet.
            SkillManager.handleKeyframeInstruction(context.player(), payload.instruction());
        }
    }
}
