/*
 * Keeps both players in a grab, and every client watching them, informed of grab start and
 * release. Server code calls sendToParticipants or sendRelease, which collect recipients into a
 * set and send one packet to each. On each client, Receiver looks up both players locally. A
 * release may stop their animations. An active packet makes only the grabber's own client compute
 * its grab bone offset from the current animation and send it back through GrabOffsetPayloadC2S,
 * so the server gets the position from the grabber alone.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.common.component.cca.PlayerGrabComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.network.server.GrabOffsetPayloadC2S;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * S2C: Sync grab state to clients.
 * <p>
 * active=true: the grabbing client reports its grab bone offset back to the server.
 * active=false: release — if stopAnimations is set, stops the CC animation on grabber and victim.
 */
public record GrabSyncPayloadS2C(
        int grabberId,
        int victimId,
        boolean active,
        boolean stopAnimations
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<GrabSyncPayloadS2C> ID =
            new CustomPacketPayload.Type<>(Leklai.id("grab_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GrabSyncPayloadS2C> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, GrabSyncPayloadS2C::grabberId,
                    ByteBufCodecs.INT, GrabSyncPayloadS2C::victimId,
                    ByteBufCodecs.BOOL, GrabSyncPayloadS2C::active,
                    ByteBufCodecs.BOOL, GrabSyncPayloadS2C::stopAnimations,
                    GrabSyncPayloadS2C::new
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * This helper always sends stopAnimations as false; sendRelease is the path that can ask
     * clients to stop animations.
     */
    public static void sendToParticipants(
                                          ServerPlayer grabber,
                                          ServerPlayer victim,
                                          boolean active) {
        var payload = new GrabSyncPayloadS2C(grabber.getId(), victim.getId(), active, false);
        // A set is used so a player who is both a participant and a tracker, or who tracks both
        // players, receives the packet only once.
        Set<ServerPlayer> recipients = new HashSet<>();
        recipients.add(grabber);
        recipients.add(victim);
        recipients.addAll(PlayerLookup.tracking(grabber));
        recipients.addAll(PlayerLookup.tracking(victim));
        for (var p : recipients) {
            ServerPlayNetworking.send(p, payload);
        }
    }


    public static void sendRelease(
                                   ServerPlayer grabber,
                                   int victimId,
                                   boolean stopAnimations) {
        var payload = new GrabSyncPayloadS2C(grabber.getId(), victimId, false, stopAnimations);
        Set<ServerPlayer> recipients = new HashSet<>();
        recipients.add(grabber);
        recipients.addAll(PlayerLookup.tracking(grabber));
        // The victim is looked up by id in the grabber's level. If it is not a ServerPlayer there,
        // only the grabber and its trackers receive the release, though the packet still carries
        // the id.
        Entity victimEntity = grabber.level().getEntity(victimId);
        if (victimEntity instanceof ServerPlayer victim) {
            recipients.add(victim);
            recipients.addAll(PlayerLookup.tracking(victim));
        }
        for (var p : recipients) {
            ServerPlayNetworking.send(p, payload);
        }
    }

    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<GrabSyncPayloadS2C> {
        @Override
        public void receive(GrabSyncPayloadS2C payload, ClientPlayNetworking.Context context) {
            // Either lookup is null when that entity is not loaded on this client, which the
            // release branch checks before stopping animations.
            var grabber = (Player) context.player().level().getEntity(payload.grabberId());
            var victim = (Player) context.player().level().getEntity(payload.victimId());
            // A release with stopAnimations false changes nothing on the client.
            if (!payload.active()) {
                if (payload.stopAnimations()) {
                    if (grabber != null) AnimationManager.stopCCAnimation(grabber);
                    if (victim != null) AnimationManager.stopCCAnimation(victim);
                }
                return;
            }
            // Only the grabbing player's own client answers, so the server receives one offset per
            // active sync rather than one from every tracker.
            if (payload.grabberId() == context.player().getId()) {
                PlayerGrabComponent grab = LeklaiEntityComponents.GRAB.getNullable(context.player());
                // Falls back to "right_arm" when the player has no grab component.
                String bone = grab != null ? grab.getBoneName() : "right_arm";
                // The offset is evaluated at the current partial tick between game ticks. A null
                // result means nothing is sent back.
                Vec3 boneOffset = AnimationManager.computeGrabBoneOffset(
                        context.player(), bone,
                        context.client().getDeltaTracker().getGameTimeDeltaPartialTick(true));
                if (boneOffset != null) {
                    GrabOffsetPayloadC2S.send(boneOffset);
                }
            }
        }
    }
}
