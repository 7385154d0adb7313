/*
 * Sends animation play, stop and snap packets for one player to clients that track that player.
 * Each method builds one payload from the player's entity id and a channel, then sends that same
 * payload to every recipient. The sendTracking variants leave out the source player. The
 * sendSelfAndTracking variants send to the target player first and then to each tracker.
 */
package com.fenrolor.leklai.common.animation;

import com.fenrolor.leklai.common.network.client.AnimationPlaybackPayloadS2C;
import com.fenrolor.leklai.common.network.client.AnimationSnapPayloadS2C;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class AnimationPlaybackSync {
    private AnimationPlaybackSync() {
    }

    /**
     * Starts playback from tick 0 and sends only to tracking players.
     */
    public static void sendTracking(ServerPlayer source, AnimationSyncChannel channel, Identifier animationId, float speed) {
        sendTracking(source, channel, animationId, speed, 0);
    }

    public static void sendTracking(ServerPlayer source,
                                    AnimationSyncChannel channel,
                                    Identifier animationId,
                                    float speed,
                                    int startFromTick) {
        // The packet carries startFromTick, so playback can be requested partway through an
        // animation, e.g. from tick 10 instead of 0.
        var payload = AnimationPlaybackPayloadS2C.play(source.getId(), channel, animationId, speed, startFromTick);
        PlayerLookup.tracking(source).forEach(player -> {
            // Filters out the source by entity id, so it never receives its own play packet.
            if (player.getId() != source.getId()) {
                ServerPlayNetworking.send(player, payload);
            }
        });
    }

    /**
     * Stop packets carry only the entity id and channel, with no animation id.
     */
    public static void sendTrackingStop(ServerPlayer source, AnimationSyncChannel channel) {
        var payload = AnimationPlaybackPayloadS2C.stop(source.getId(), channel);
        PlayerLookup.tracking(source).forEach(player -> {
            if (player.getId() != source.getId()) {
                ServerPlayNetworking.send(player, payload);
            }
        });
    }

    public static void sendSelfAndTracking(ServerPlayer target,
                                           AnimationSyncChannel channel,
                                           Identifier animationId,
                                           float speed) {
        var payload = AnimationPlaybackPayloadS2C.play(target.getId(), channel, animationId, speed, 0);
        // The target is sent the packet explicitly, separate from the tracking set; play here
        // always starts at tick 0.
        ServerPlayNetworking.send(target, payload);
        PlayerLookup.tracking(target).forEach(player -> ServerPlayNetworking.send(player, payload));
    }

    public static void sendSelfAndTrackingStop(ServerPlayer target, AnimationSyncChannel channel) {
        var payload = AnimationPlaybackPayloadS2C.stop(target.getId(), channel);
        ServerPlayNetworking.send(target, payload);
        PlayerLookup.tracking(target).forEach(player -> ServerPlayNetworking.send(player, payload));
    }

    /** Send a snap-to-tick packet to a player and all trackers. */
    public static void sendSelfAndTrackingSnap(ServerPlayer target,
                                               AnimationSyncChannel channel,
                                               Identifier animId,
                                               float snapToTick) {
        // snapToTick is a float, so a snap position is not limited to whole ticks.
        var payload = new AnimationSnapPayloadS2C(target.getId(), channel, animId, snapToTick);
        ServerPlayNetworking.send(target, payload);
        PlayerLookup.tracking(target).forEach(player -> ServerPlayNetworking.send(player, payload));
    }
}
