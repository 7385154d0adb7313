/*
 * Carries a client's request to cast a skill: the skill id, a number of windup ticks to skip, a
 * recovery-cast flag and a SkillCastInput. The client builds it through one of the send overloads,
 * and ClientPlayNetworking ships it to the server. There, Receiver repacks the same four values,
 * in the same order, into a SkillCommand.Cast. It hands that command to SkillCommandDispatcher
 * along with the sending player.
 */
package com.fenrolor.leklai.common.network.server;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.feature.skill.command.SkillCommand;
import com.fenrolor.leklai.feature.skill.command.SkillCommandDispatcher;
import com.fenrolor.leklai.feature.skill.context.SkillCastInput;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SkillCastPayloadC2S(Identifier skillId, int skipWindupTicks, boolean recoveryCast, SkillCastInput castInput) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SkillCastPayloadC2S> ID = new CustomPacketPayload.Type<>(Leklai.id("skill_cast"));
    /**
     * Fields are written and read in the listed order (id, VAR_INT ticks, boolean, then input),
     * and the decoded values go straight to the record constructor, so reordering the pairs
     * changes the wire format.
     */
    public static final StreamCodec<FriendlyByteBuf, SkillCastPayloadC2S> CODEC = StreamCodec.composite(
            Identifier.STREAM_CODEC, SkillCastPayloadC2S::skillId,
            ByteBufCodecs.VAR_INT, SkillCastPayloadC2S::skipWindupTicks,
            ByteBufCodecs.BOOL, SkillCastPayloadC2S::recoveryCast,
            SkillCastInput.STREAM_CODEC, SkillCastPayloadC2S::castInput,
            SkillCastPayloadC2S::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }

    /**
     * Plain cast: no skipped windup ticks, not a recovery cast, and SkillCastInput.NONE.
     */
    public static void send(Identifier skillId) {
        ClientPlayNetworking.send(new SkillCastPayloadC2S(skillId, 0, false, SkillCastInput.NONE));
    }
    /**
     * Only the tick count varies; for example, send(id, 5) sends 5, false and SkillCastInput.NONE.
     */
    public static void send(Identifier skillId, int skipWindupTicks) {
        ClientPlayNetworking.send(new SkillCastPayloadC2S(skillId, skipWindupTicks, false, SkillCastInput.NONE));
    }
    public static void send(Identifier skillId, int skipWindupTicks, boolean recoveryCast, SkillCastInput castInput) {
        ClientPlayNetworking.send(new SkillCastPayloadC2S(skillId, skipWindupTicks, recoveryCast, castInput));
    }

    public static class Receiver implements ServerPlayNetworking.PlayPayloadHandler<SkillCastPayloadC2S> {
        @Override
        public void receive(SkillCastPayloadC2S payload, ServerPlayNetworking.Context context) {
            // Recovery recasts are validated server-side by the dispatcher before executing
            SkillCommandDispatcher.dispatch(context.player(), new SkillCommand.Cast(
                    payload.skillId(), payload.skipWindupTicks(), payload.recoveryCast(), payload.castInput()));
        }
    }
}
