package com.fenrolor.leklai.common.network.server;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.system.skill.SkillManager;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * C2S payload sent when a skill key is released.
 */
public record SkillReleasePayloadC2S(class_2960 skillId, float chargePercent) implements class_8710 {
    public static final class_8710.class_9154<SkillReleasePayloadC2S> ID = new class_8710.class_9154<>(Leklai.id("skill_release"));
    public static final class_9139<class_2540, SkillReleasePayloadC2S> CODEC = class_9139.method_56435(
            class_2960.field_48267, SkillReleasePayloadC2S::skillId,
            class_9135.field_48552, SkillReleasePayloadC2S::chargePercent,
            SkillReleasePayloadC2S::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

    public static void send(class_2960 skillId, float chargePercent) {
        ClientPlayNetworking.send(new SkillReleasePayloadC2S(skillId, chargePercent));
    }

    public static class Receiver implements ServerPlayNetworking.PlayPayloadHandler<SkillReleasePayloadC2S> {
        @Override
        public void receive(SkillReleasePayloadC2S payload, ServerPlayNetworking.Context context) {
            SkillManager.executeRelease(context.player(), payload.skillId(), payload.chargePercent());
        }
    }
}
