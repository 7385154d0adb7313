package com.fenrolor.leklai.common.network.server;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.system.skill.CastableSkill;
import com.fenrolor.leklai.system.skill.Skill;
import com.fenrolor.leklai.system.skill.SkillManager;
import com.fenrolor.leklai.system.skill.SkillRegistry;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record SkillInterruptPayloadC2S() implements class_8710 {
    public static final class_8710.class_9154<SkillInterruptPayloadC2S> ID = new class_8710.class_9154<>(Leklai.id("skill_interrupt"));
    public static final class_9139<class_2540, SkillInterruptPayloadC2S> CODEC = class_9139.method_56431(new SkillInterruptPayloadC2S());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

    public static void send() {
        ClientPlayNetworking.send(new SkillInterruptPayloadC2S());
    }

    public static class Receiver implements ServerPlayNetworking.PlayPayloadHandler<SkillInterruptPayloadC2S> {
        @Override
        public void receive(SkillInterruptPayloadC2S payload, ServerPlayNetworking.Context context) {
            SkillManager.ActiveCast cancelled = SkillManager.interruptCasting(context.player());
            if (cancelled != null) {
                // Play interrupt sound on the caster
                Skill skill = SkillRegistry.getSkill(cancelled.skillId());
                if (skill instanceof CastableSkill cs) {
                    cs.playSound(context.player(), cs.getSkillInterruptSound());
                }
            }
        }
    }
}
