/*
 * Carries grab start and end state from the server to the grabber, the victim and every player
 * tracking either one, and handles it on the client. Both static senders build one payload and
 * collect recipients in a set before sending. The Receiver looks both players up by id in the
 * client world. An inactive payload stops their animations only when stopAnimations is set. An
 * active payload makes the local grabber compute its grab bone offset and send it back with
 * GrabOffsetPayloadC2S.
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
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Sent TO clients — notifies grabber + victim + nearby players
 * when a grab starts or ends, so animations can be stopped and
 * the grabber can report its grab bone offset.
 */
public record GrabSyncPayloadS2C(
        int grabberId,
        int victimId,
        boolean active,
        boolean stopAnimations        // true = tell clients to stop all grab/grabbed animations
) implements class_8710 {

    public static final class_8710.class_9154<GrabSyncPayloadS2C> ID = new class_8710.class_9154<>(Leklai.id("grab_sync"));
    /**
     * The encoder pairs must stay in the same order as the record components, because the
     * constructor reference receives the decoded values in that order: two ints through
     * field_49675, then two booleans through field_48547.
     */
    public static final class_9139<class_9129, GrabSyncPayloadS2C> CODEC = class_9139.method_56905(
            class_9135.field_49675, GrabSyncPayloadS2C::grabberId,
            class_9135.field_49675, GrabSyncPayloadS2C::victimId,
            class_9135.field_48547, GrabSyncPayloadS2C::active,
            class_9135.field_48547, GrabSyncPayloadS2C::stopAnimations,
            GrabSyncPayloadS2C::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /** Notify grabber + victim + all nearby players about grab state change. */
    public static void sendToParticipants(class_3222 grabber, class_3222 victim, boolean active) {
        // Payloads built here always carry stopAnimations false, so the receiver's stop branch is
        // reached only through sendRelease.
        GrabSyncPayloadS2C payload = new GrabSyncPayloadS2C(
                grabber.method_5628(), victim.method_5628(), active, false);

        // Send to grabber and victim directly, plus everyone tracking either of them
        Set<class_3222> recipients = new HashSet<>();
        // A HashSet keeps each player once, so a participant who is also a tracker, or a player
        // tracking both, gets a single packet.
        recipients.add(grabber);
        recipients.add(victim);
        // The participants are added explicitly, so they receive the packet whether or not the
        // tracking lists include them.
        recipients.addAll(PlayerLookup.tracking(grabber));
        recipients.addAll(PlayerLookup.tracking(victim));

        for (class_3222 p : recipients) {
            ServerPlayNetworking.send(p, payload);
        }
    }

    /** Notify grabber, victim and their trackers that the grab was released. */
    public static void sendRelease(class_3222 grabber, int victimId, boolean stopAnimations) {
        // The victim comes in as an id rather than a player, so a release can still be sent when
        // the victim can't be resolved. The active flag is fixed to false.
        GrabSyncPayloadS2C payload = new GrabSyncPayloadS2C(
                grabber.method_5628(), victimId, false, stopAnimations);

        Set<class_3222> recipients = new HashSet<>();
        recipients.add(grabber);
        recipients.addAll(PlayerLookup.tracking(grabber));
        // The victim is resolved in the grabber's world through method_8469. If nothing is found
        // or it isn't a class_3222, only the grabber and its trackers are notified, though the
        // payload still names victimId.
        var victimEntity = grabber.method_51469().method_8469(victimId);
        if (victimEntity instanceof class_3222 vp) {
            recipients.add(vp);
            recipients.addAll(PlayerLookup.tracking(vp));
        }

        for (class_3222 p : recipients) {
            ServerPlayNetworking.send(p, payload);
        }
    }

    /**
     * The casts assume both ids belong to class_1657 entities. An id the client world can't
     * resolve gives null, which the stop branch checks before use.
     */
    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<GrabSyncPayloadS2C> {
        @Override
        public void receive(GrabSyncPayloadS2C payload, ClientPlayNetworking.Context context) {
            class_1657 grabber = (class_1657) context.player().method_73183().method_8469(payload.grabberId());
            class_1657 victim = (class_1657) context.player().method_73183().method_8469(payload.victimId());

            // An inactive payload returns before the offset report below, so only active payloads
            // trigger it.
            if (!payload.active()) {
                // Grab ended — stop all animations if requested
                if (payload.stopAnimations()) {
                    if (grabber != null) AnimationManager.stopCCAnimation(grabber);
                    if (victim != null) AnimationManager.stopCCAnimation(victim);
                }
                return;
            }

            // Send GrabOffsetPayloadC2S back to the server for the grabber (local player only)
            if (payload.grabberId() == context.player().method_5628()) {
                // When the player has no GRAB component, the bone name falls back to right_arm, so
                // computeGrabBoneOffset always gets a name.
                PlayerGrabComponent cache = LeklaiEntityComponents.GRAB.getNullable(context.player());
                String bone = cache != null ? cache.getBoneName() : "right_arm";
                class_243 boneOffset = AnimationManager.computeGrabBoneOffset(
                        context.player(), bone, context.client().method_61966().method_60637(true));
                // A null offset sends nothing back to the server.
                if (boneOffset != null) {
                    GrabOffsetPayloadC2S.send(boneOffset);
                }
            }
        }
    }
}
