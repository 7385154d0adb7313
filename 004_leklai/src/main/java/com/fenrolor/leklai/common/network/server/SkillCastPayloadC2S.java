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

public record SkillCastPayloadC2S(class_2960 skillId, int skipWindupTicks) implements class_8710 {
    public static final class_8710.class_9154<SkillCastPayloadC2S> ID = new class_8710.class_9154<>(Leklai.id("skill_cast"));
    public static final class_9139<class_2540, SkillCastPayloadC2S> CODEC = class_9139.method_56435(
            class_2960.field_48267, SkillCastPayloadC2S::skillId,
            class_9135.field_48550, SkillCastPayloadC2S::skipWindupTicks,
            SkillCastPayloadC2S::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

    public static void send(class_2960 skillId) {
        ClientPlayNetworking.send(new SkillCastPayloadC2S(skillId, 0));
    }
    public static void send(class_2960 skillId, int skipWindupTicks) {
        ClientPlayNetworking.send(new SkillCastPayloadC2S(skillId, skipWindupTicks));
    }

    public static class Receiver implements ServerPlayNetworking.PlayPayloadHandler<SkillCastPayloadC2S> {
        @Override
        public void receive(SkillCastPayloadC2S payload, ServerPlayNetworking.Context context) {
            // Chain requests must pass server-side validation before executing
            if (payload.skipWindupTicks() > 0) {
                if (!SkillManager.handleChainRequest(context.player())) return;
            }
            SkillManager.execute(context.player(), payload.skillId(), payload.skipWindupTicks());
        }
    }
}
