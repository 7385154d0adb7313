/*
 * Tells the server that the client wants its current skill cast stopped. The payload has no
 * fields. send posts it from the client, and Receiver turns it into a SkillCommand.Interrupt
 * dispatched for the sending player.
 */
package com.fenrolor.leklai.common.network.server;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.feature.skill.command.SkillCommand;
import com.fenrolor.leklai.feature.skill.command.SkillCommandDispatcher;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SkillInterruptPayloadC2S() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SkillInterruptPayloadC2S> ID = new CustomPacketPayload.Type<>(Leklai.id("skill_interrupt"));
    /**
     * StreamCodec.unit writes no bytes and decodes to this one instance; because an empty record
     * equals every other instance of itself, encoding any new SkillInterruptPayloadC2S matches it.
     */
    public static final StreamCodec<FriendlyByteBuf, SkillInterruptPayloadC2S> CODEC = StreamCodec.unit(new SkillInterruptPayloadC2S());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }

    public static void send() {
        ClientPlayNetworking.send(new SkillInterruptPayloadC2S());
    }

    public static class Receiver implements ServerPlayNetworking.PlayPayloadHandler<SkillInterruptPayloadC2S> {
        @Override
        public void receive(SkillInterruptPayloadC2S payload, ServerPlayNetworking.Context context) {
            // Interrupts the cast and plays the interrupt sound on the caster
            SkillCommandDispatcher.dispatch(context.player(), new SkillCommand.Interrupt());
        }
    }
}
