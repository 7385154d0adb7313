/*
 * Forwards a skill keyframe instruction string from the client to the server. send wraps the text
 * in the record and posts it. On the server, Receiver passes the string unchanged, together with
 * the sending player, to SkillManager.handleKeyframeInstruction, which decides what the
 * instruction does.
 */
package com.fenrolor.leklai.common.network.server;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.system.skill.SkillManager;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * C2S payload forwarding a skill keyframe instruction to the server.
 */
public record SkillKeyframePayloadC2S(String instruction) implements class_8710 {
    public static final class_8710.class_9154<SkillKeyframePayloadC2S> ID = new class_8710.class_9154<>(Leklai.id("skill_keyframe"));
    /**
     * The record's one String is encoded with class_9135.field_48554 and decoded straight into the
     * constructor.
     */
    public static final class_9139<class_2540, SkillKeyframePayloadC2S> CODEC = class_9139.method_56434(
            class_9135.field_48554, SkillKeyframePayloadC2S::instruction,
            SkillKeyframePayloadC2S::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

    public static void send(String instruction) {
        ClientPlayNetworking.send(new SkillKeyframePayloadC2S(instruction));
    }

    public static class Receiver implements ServerPlayNetworking.PlayPayloadHandler<SkillKeyframePayloadC2S> {
        @Override
        public void receive(SkillKeyframePayloadC2S payload, ServerPlayNetworking.Context context) {
            SkillManager.handleKeyframeInstruction(context.player(), payload.instruction());
        }
    }
}
