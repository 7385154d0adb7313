/*
 * Starts and stops a sword trail on one player, for that player and for every player tracking
 * them. sendStart copies a SwordTrailConfig's five values into a payload with start set to true.
 * sendStop sends start set to false with zero or false in all other fields. Receiver rebuilds the
 * config and calls SwordTrailEvent.startTrail or stopTrail, keyed by the player's entity id.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.event.SwordTrailEvent;
import com.fenrolor.leklai.client.util.SwordTrailConfig;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.NonNull;

/**
 * playerId is the player's network entity id. start chooses between starting and stopping the
 * trail. The five remaining fields are read only when start is true.
 */
public record SendSwordTrailPayloadS2C(int playerId, boolean start, float lifetimeSeconds,
                                       float widthMultiplier, int color, boolean emissive, boolean distortion) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SendSwordTrailPayloadS2C> ID =
            new CustomPacketPayload.Type<>(Leklai.id("sword_trail"));

    /**
     * Lifetime and width are fixed four-byte FLOATs, and the color is a fixed INT. The three flags
     * are single BOOL bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, SendSwordTrailPayloadS2C> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, SendSwordTrailPayloadS2C::playerId,
                    ByteBufCodecs.BOOL, SendSwordTrailPayloadS2C::start,
                    ByteBufCodecs.FLOAT, SendSwordTrailPayloadS2C::lifetimeSeconds,
                    ByteBufCodecs.FLOAT, SendSwordTrailPayloadS2C::widthMultiplier,
                    ByteBufCodecs.INT, SendSwordTrailPayloadS2C::color,
                    ByteBufCodecs.BOOL, SendSwordTrailPayloadS2C::emissive,
                    ByteBufCodecs.BOOL, SendSwordTrailPayloadS2C::distortion,
                    SendSwordTrailPayloadS2C::new
            );

    public static void sendStart(ServerPlayer target, SwordTrailConfig config) {
        // The payload is keyed by the target's entity id, so every receiving client draws the
        // trail on that same player.
        SendSwordTrailPayloadS2C payload = new SendSwordTrailPayloadS2C(target.getId(), true, config.lifetimeSeconds(),
                config.widthMultiplier(), config.color(), config.emissive(), config.distortion());
        // The target is sent to directly because the tracking lookup leaves out the player itself.
        // Without this call, the player would not see their own trail.
        ServerPlayNetworking.send(target, payload);
        PlayerLookup.tracking(target).forEach(p -> ServerPlayNetworking.send(p, payload));
    }

    public static void sendStop(ServerPlayer target) {
        // The receiver's stop branch reads only playerId, so the zero and false values here are
        // never used.
        SendSwordTrailPayloadS2C payload = new SendSwordTrailPayloadS2C(target.getId(), false, 0, 0,
                0, false, false);
        // Reaches the same audience as sendStart, so every client that started the trail also gets
        // the stop.
        ServerPlayNetworking.send(target, payload);
        PlayerLookup.tracking(target).forEach(p -> ServerPlayNetworking.send(p, payload));
    }

    @Override
    public @NonNull Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<SendSwordTrailPayloadS2C> {
        @Override
        public void receive(SendSwordTrailPayloadS2C payload, ClientPlayNetworking.Context context) {
            // The start flag alone picks the branch. A start rebuilds the config from the five
            // fields in constructor order, while a stop ignores them.
            if (payload.start()) {
                SwordTrailConfig config = new SwordTrailConfig(
                        payload.lifetimeSeconds(),
                        payload.widthMultiplier(),
                        payload.color(),
                        payload.emissive(),
                        payload.distortion()
                );
                SwordTrailEvent.startTrail(payload.playerId(), config);
            } else {
                // Stops the trail keyed by playerId. How a stop for a player with no running trail
                // is handled depends on SwordTrailEvent.
                SwordTrailEvent.stopTrail(payload.playerId());
            }
        }
    }
}
