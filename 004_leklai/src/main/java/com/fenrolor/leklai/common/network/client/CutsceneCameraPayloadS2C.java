/*
 * Drives a scripted camera on one client, with the action byte selecting what Receiver does with
 * the rest. START passes every field to CameraManager.startCutscene, STOP calls stopCutscene and
 * ignores the others, and UPDATE passes only the entity id and target position to
 * updateCutsceneTarget. The send helpers fill unused slots with fixed values: -1 for no entity,
 * class_243.field_1353 for unused vectors and UNUSED_ANGLE for yaw and pitch. That way every
 * payload still carries all nine fields the codec expects.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.manager.CameraManager;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record CutsceneCameraPayloadS2C(
        byte action,
        int lookAtEntityId,
        class_243 targetPos,
        float yaw,
        float pitch,
        class_243 positionOffset,
        int durationTicks,
        float lerpInSpeed,
        float lerpOutSpeed
) implements class_8710 {
    /**
     * These byte values are the wire form of the action. They are compile-time constants so that
     * the switch in Receiver can use them as case labels.
     */
    public static final byte ACTION_START = 0;
    public static final byte ACTION_STOP = 1;
    public static final byte ACTION_UPDATE = 2;

    /** Placeholder yaw/pitch sent when no explicit angle is given. */
    private static final float UNUSED_ANGLE = -999.0f;

    public static final class_8710.class_9154<CutsceneCameraPayloadS2C> ID =
            new class_8710.class_9154<>(Leklai.id("cutscene_camera"));

    /**
     * method_67079 takes all nine codec and getter pairs. Fields are written and read in the
     * listed order, which matches the record's components and must be kept in step with them.
     */
    public static final class_9139<class_9129, CutsceneCameraPayloadS2C> CODEC =
            class_9139.method_67079(
                    class_9135.field_48548,                         CutsceneCameraPayloadS2C::action,
                    class_9135.field_49675,                         CutsceneCameraPayloadS2C::lookAtEntityId,
                    class_243.field_52694,                          CutsceneCameraPayloadS2C::targetPos,
                    class_9135.field_48552,                         CutsceneCameraPayloadS2C::yaw,
                    class_9135.field_48552,                         CutsceneCameraPayloadS2C::pitch,
                    class_243.field_52694,                          CutsceneCameraPayloadS2C::positionOffset,
                    class_9135.field_49675,                         CutsceneCameraPayloadS2C::durationTicks,
                    class_9135.field_48552,                         CutsceneCameraPayloadS2C::lerpInSpeed,
                    class_9135.field_48552,                         CutsceneCameraPayloadS2C::lerpOutSpeed,
                    CutsceneCameraPayloadS2C::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /** Camera looks at a tracked entity. */
    public static void sendLookAt(class_3222 player, class_1297 entity, int durationTicks, float lerpSpeed) {
        // The same lerpSpeed is used for easing in and out, and the entity's numeric id from
        // method_5628 is sent in place of a fixed position.
        ServerPlayNetworking.send(player,
                new CutsceneCameraPayloadS2C(ACTION_START, entity.method_5628(), class_243.field_1353,
                        UNUSED_ANGLE, UNUSED_ANGLE, class_243.field_1353,
                        durationTicks, lerpSpeed, lerpSpeed));
    }

    /** Camera looks at a fixed world position. */
    public static void sendLookAtPos(class_3222 player, class_243 pos, int durationTicks, float lerpSpeed) {
        // -1 in the entity slot stands for no entity, with pos carried in targetPos instead.
        ServerPlayNetworking.send(player,
                new CutsceneCameraPayloadS2C(ACTION_START, -1, pos,
                        UNUSED_ANGLE, UNUSED_ANGLE, class_243.field_1353,
                        durationTicks, lerpSpeed, lerpSpeed));
    }

    /** Camera looks at an entity with an additional position offset. */
    public static void sendLookAtWithOffset(class_3222 player, class_1297 entity,
                                            class_243 offset, int durationTicks, float lerpInSpeed, float lerpOutSpeed) {
        // Unlike the other start helpers, this one lets the in and out easing speeds differ and
        // puts the offset into positionOffset.
        ServerPlayNetworking.send(player,
                new CutsceneCameraPayloadS2C(ACTION_START, entity.method_5628(), class_243.field_1353,
                        UNUSED_ANGLE, UNUSED_ANGLE, offset,
                        durationTicks, lerpInSpeed, lerpOutSpeed));
    }

    public static void sendStop(class_3222 player) {
        // For a stop, the duration and lerp values only complete the payload; Receiver calls
        // stopCutscene without reading them.
        ServerPlayNetworking.send(player,
                new CutsceneCameraPayloadS2C(ACTION_STOP, -1, class_243.field_1353,
                        UNUSED_ANGLE, UNUSED_ANGLE, class_243.field_1353, 0, 0.1f, 0.1f));
    }

    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<CutsceneCameraPayloadS2C> {
        @Override
        public void receive(CutsceneCameraPayloadS2C payload, ClientPlayNetworking.Context context) {
            CameraManager manager = CameraManager.getInstance();
            // A byte outside the three constants matches no case, so the payload has no effect.
            switch (payload.action()) {
                case ACTION_START -> manager.startCutscene(
                        payload.lookAtEntityId(),
                        payload.targetPos(),
                        payload.yaw(),
                        payload.pitch(),
                        payload.positionOffset(),
                        payload.durationTicks(),
                        payload.lerpInSpeed(),
                        payload.lerpOutSpeed()
                );
                case ACTION_STOP -> manager.stopCutscene();
                case ACTION_UPDATE -> manager.updateCutsceneTarget(payload.lookAtEntityId(), payload.targetPos());
            }
        }
    }
}
