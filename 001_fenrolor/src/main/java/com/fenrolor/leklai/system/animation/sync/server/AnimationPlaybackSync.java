/*
 * Builds play or stop payloads keyed by a player's entity id and sends them to clients. The
 * tracking variants reach only players tracking the source and skip the source by an id check. The
 * self-and-tracking variants send to the target first, then to every tracker, with no id check.
 */
package com.fenrolor.leklai.system.animation.sync.server;

import com.fenrolor.leklai.common.network.client.AnimationPlaybackPayloadS2C;
import com.fenrolor.leklai.system.animation.sync.AnimationSyncChannel;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class AnimationPlaybackSync {
    private AnimationPlaybackSync() {
    }

    /**
     * A single payload is built and reused for every recipient, and any recipient whose id equals
     * the source's is skipped.
     */
    public static void sendTracking(ServerPlayer source, AnimationSyncChannel channel, Identifier animationId, float speed) {
        AnimationPlaybackPayloadS2C payload = AnimationPlaybackPayloadS2C.play(source.getId(), channel, animationId, speed);
        PlayerLookup.tracking(source).forEach(player -> {
            if (player.getId() != source.getId()) {
                ServerPlayNetworking.send(player, payload);
            }
        });
    }

    /**
     * A stop payload carries only the entity id and channel, with no animation id or speed.
     */
    public static void sendTrackingStop(ServerPlayer source, AnimationSyncChannel channel) {
        AnimationPlaybackPayloadS2C payload = AnimationPlaybackPayloadS2C.stop(source.getId(), channel);
        PlayerLookup.tracking(source).forEach(player -> {
            if (player.getId() != source.getId()) {
                ServerPlayNetworking.send(player, payload);
            }
        });
    }

    /**
     * Unlike sendTracking, this sends to the target's own client directly, before the trackers.
     */
    public static void sendSelfAndTracking(ServerPlayer target, AnimationSyncChannel channel, Identifier animationId, float speed) {
        AnimationPlaybackPayloadS2C payload = AnimationPlaybackPayloadS2C.play(target.getId(), channel, animationId, speed);
        ServerPlayNetworking.send(target, payload);
        PlayerLookup.tracking(target).forEach(player -> ServerPlayNetworking.send(player, payload));
    }

    public static void sendSelfAndTrackingStop(ServerPlayer target, AnimationSyncChannel channel) {
        AnimationPlaybackPayloadS2C payload = AnimationPlaybackPayloadS2C.stop(target.getId(), channel);
        ServerPlayNetworking.send(target, payload);
        PlayerLookup.tracking(target).forEach(player -> ServerPlayNetworking.send(player, payload));
    }
}
