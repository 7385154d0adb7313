/*
 * Tells clients to start a trail effect on one player, lasting a number of ticks and spawning at a
 * set tick interval. The server builds a single payload and sends it both to the player and to the
 * players tracking them. Each client passes the three values straight to
 * AvatarTrailEvent.startTrailEffect. The codec writes all three fields as var-ints in record
 * order.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.event.AvatarTrailEvent;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public record AddTrailPayloadS2C(int playerId, int durationTicks, int intervalTicks) implements CustomPacketPayload {
    public static final Type<AddTrailPayloadS2C> ID = new Type<>(Leklai.id("add_trail"));
    public static final StreamCodec<FriendlyByteBuf, AddTrailPayloadS2C> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            AddTrailPayloadS2C::playerId,
            ByteBufCodecs.VAR_INT,
            AddTrailPayloadS2C::durationTicks,
            ByteBufCodecs.VAR_INT,
            AddTrailPayloadS2C::intervalTicks,
            AddTrailPayloadS2C::new
    );

    /**
     * The payload carries target.getId(), the entity id that clients use to find the player in
     * their own world. Sending it to trackers as well lets nearby clients show the trail, not only
     * the target's own client.
     */
    public static void send(ServerPlayer target, int durationTicks, int intervalTicks) {
        AddTrailPayloadS2C payload = new AddTrailPayloadS2C(target.getId(), durationTicks, intervalTicks);
        ServerPlayNetworking.send(target, payload);
        PlayerLookup.tracking(target).forEach(p -> ServerPlayNetworking.send(p, payload));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<AddTrailPayloadS2C> {
        @Override
        public void receive(AddTrailPayloadS2C payload, ClientPlayNetworking.Context context) {
            AvatarTrailEvent.startTrailEffect(payload.playerId(), payload.durationTicks(), payload.intervalTicks());
        }
    }
}
