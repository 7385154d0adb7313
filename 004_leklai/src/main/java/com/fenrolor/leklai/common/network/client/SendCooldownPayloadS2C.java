/*
 * Sends a skill's cooldown end time from the server to one player, and on the client stores it in
 * ClientSkillCooldowns under the skill's class_2960 id.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.system.skill.ClientSkillCooldowns;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SendCooldownPayloadS2C(class_2960 skillId, long cooldownEndTime) implements class_8710 {
    public static final class_8710.class_9154<SendCooldownPayloadS2C> ID = new class_8710.class_9154<>(Leklai.id("skill_cooldown"));
    /**
     * The id is written first, then the long end time through field_48551, matching the
     * constructor order.
     */
    public static final class_9139<class_2540, SendCooldownPayloadS2C> CODEC = class_9139.method_56435(
            class_2960.field_48267, SendCooldownPayloadS2C::skillId,
            class_9135.field_48551, SendCooldownPayloadS2C::cooldownEndTime,
            SendCooldownPayloadS2C::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Only the given player is told; trackers receive no cooldown.
     */
    public static void send(class_3222 player, class_2960 skillId, long cooldownEndTime) {
        ServerPlayNetworking.send(player, new SendCooldownPayloadS2C(skillId, cooldownEndTime));
    }

    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<SendCooldownPayloadS2C> {
        @Override
        public void receive(SendCooldownPayloadS2C payload, ClientPlayNetworking.Context context) {
            // The end time is stored exactly as sent, so it must use whatever time base
            // ClientSkillCooldowns compares it against.
            ClientSkillCooldowns.setCooldown(payload.skillId(), payload.cooldownEndTime());
        }
    }
}
