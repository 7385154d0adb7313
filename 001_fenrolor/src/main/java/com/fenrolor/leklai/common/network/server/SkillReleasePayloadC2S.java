/*
 * Reports to the server which skill the client let go of and how charged it was. send builds the
 * record on the client. Receiver forwards both values unchanged, as a SkillCommand.Release, to
 * SkillCommandDispatcher for the sending player.
 */
package com.fenrolor.leklai.common.network.server;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.feature.skill.command.SkillCommand;
import com.fenrolor.leklai.feature.skill.command.SkillCommandDispatcher;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * C2S payload sent when a skill key is released.
 */
public record SkillReleasePayloadC2S(Identifier skillId, float chargePercent) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SkillReleasePayloadC2S> ID = new CustomPacketPayload.Type<>(Leklai.id("skill_release"));
    /**
     * The identifier is written first and chargePercent follows as a FLOAT; decoding reads them
     * back in that order into the constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, SkillReleasePayloadC2S> CODEC = StreamCodec.composite(
            Identifier.STREAM_CODEC, SkillReleasePayloadC2S::skillId,
            ByteBufCodecs.FLOAT, SkillReleasePayloadC2S::chargePercent,
            SkillReleasePayloadC2S::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }

    public static void send(Identifier skillId, float chargePercent) {
        ClientPlayNetworking.send(new SkillReleasePayloadC2S(skillId, chargePercent));
    }

    public static class Receiver implements ServerPlayNetworking.PlayPayloadHandler<SkillReleasePayloadC2S> {
        @Override
        public void receive(SkillReleasePayloadC2S payload, ServerPlayNetworking.Context context) {
            // The command is issued for the player on whose connection the payload arrived, not
            // for any player named in the payload.
            SkillCommandDispatcher.dispatch(context.player(), new SkillCommand.Release(payload.skillId(), payload.chargePercent()));
        }
    }
}
