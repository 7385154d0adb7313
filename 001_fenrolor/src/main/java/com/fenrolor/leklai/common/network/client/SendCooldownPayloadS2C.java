/*
 * Tells one client when a skill's cooldown ends. The server sends the skill id together with its
 * own current tick and the end tick. Receiver passes all three to
 * ClientSkillCooldowns.setCooldown. Because both ticks arrive together, the client has the
 * server's clock reading next to the end tick: a current tick of 1000 and an end of 1100 leave 100
 * ticks.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.feature.skill.cooldown.ClientSkillCooldowns;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public record SendCooldownPayloadS2C(
    Identifier skillId,
    long serverCurrentTick,
    long cooldownEndTick
) implements CustomPacketPayload {
    public static final Type<SendCooldownPayloadS2C> ID = new Type<>(Leklai.id("skill_cooldown"));

    /**
     * Both ticks are VAR_LONG, so small non-negative values take only a few bytes. The skill id is
     * written first, and the fields are read back in the same order.
     */
    public static final StreamCodec<FriendlyByteBuf, SendCooldownPayloadS2C> CODEC = StreamCodec.composite(
        Identifier.STREAM_CODEC, SendCooldownPayloadS2C::skillId,
        ByteBufCodecs.VAR_LONG, SendCooldownPayloadS2C::serverCurrentTick,
        ByteBufCodecs.VAR_LONG, SendCooldownPayloadS2C::cooldownEndTick,
        SendCooldownPayloadS2C::new
    );

    /**
     * Targets a single player. Values pass through unchecked, so an end tick at or before the
     * current tick is sent as given.
     */
    public static void send(ServerPlayer player, Identifier skillId, long serverCurrentTick, long cooldownEndTick) {
        ServerPlayNetworking.send(player, new SendCooldownPayloadS2C(skillId, serverCurrentTick, cooldownEndTick));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Runs on the client with the decoded values. Any clamping or storage rules live in
     * ClientSkillCooldowns, not here.
     */
    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<SendCooldownPayloadS2C> {
        @Override
        public void receive(SendCooldownPayloadS2C payload, ClientPlayNetworking.Context context) {
            ClientSkillCooldowns.setCooldown(payload.skillId(), payload.serverCurrentTick(), payload.cooldownEndTick());
        }
    }
}
