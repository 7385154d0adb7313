/*
 * Carries one camera command from server to client, chosen by the action byte. Server code calls
 * the send helpers, which fill fields they do not need with fixed placeholders. The codec writes
 * all nine fields in record order. On the client, Receiver dispatches to CameraManager's shared
 * instance.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.manager.CameraManager;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * S2C: Start, update, or stop cinematic camera cutscene on the client.
 */
public record CutsceneCameraPayloadS2C(
        byte action, int lookAtEntityId, Vec3 targetPos,
        float yaw, float pitch, Vec3 positionOffset,
        int durationTicks, float lerpInSpeed, float lerpOutSpeed
) implements CustomPacketPayload {

    /**
     * The action travels as a single byte and is matched in Receiver. Any other value falls
     * through the switch and does nothing.
     */
    public static final byte ACTION_START = 0;
    public static final byte ACTION_STOP = 1;
    public static final byte ACTION_UPDATE = 2;
    /**
     * Every send helper passes this value for both yaw and pitch, so none of them sets an explicit
     * angle.
     */
    private static final float UNUSED_ANGLE = -999f;
    public static final CustomPacketPayload.Type<CutsceneCameraPayloadS2C> ID =
            new CustomPacketPayload.Type<>(Leklai.id("cutscene_camera"));

    /**
     * Fields are written and read in exactly this order and rebuilt through the canonical
     * constructor. Reordering these pairs or the record components breaks decoding of every
     * packet.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CutsceneCameraPayloadS2C> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BYTE, CutsceneCameraPayloadS2C::action,
                    ByteBufCodecs.INT, CutsceneCameraPayloadS2C::lookAtEntityId,
                    Vec3.STREAM_CODEC, CutsceneCameraPayloadS2C::targetPos,
                    ByteBufCodecs.FLOAT, CutsceneCameraPayloadS2C::yaw,
                    ByteBufCodecs.FLOAT, CutsceneCameraPayloadS2C::pitch,
                    Vec3.STREAM_CODEC, CutsceneCameraPayloadS2C::positionOffset,
                    ByteBufCodecs.INT, CutsceneCameraPayloadS2C::durationTicks,
                    ByteBufCodecs.FLOAT, CutsceneCameraPayloadS2C::lerpInSpeed,
                    ByteBufCodecs.FLOAT, CutsceneCameraPayloadS2C::lerpOutSpeed,
                    CutsceneCameraPayloadS2C::new
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Sends the entity's network id as the target and uses the same lerp speed for easing in and
     * out.
     */
    public static void sendLookAt(ServerPlayer player, Entity entity, int durationTicks, float lerpSpeed) {
        ServerPlayNetworking.send(player, new CutsceneCameraPayloadS2C(
                ACTION_START, entity.getId(), Vec3.ZERO, UNUSED_ANGLE, UNUSED_ANGLE, Vec3.ZERO, durationTicks, lerpSpeed, lerpSpeed));
    }


    /**
     * Sends -1 in place of an entity id and carries the target in targetPos instead.
     */
    public static void sendLookAtPos(ServerPlayer player, Vec3 pos, int durationTicks, float lerpSpeed) {
        ServerPlayNetworking.send(player, new CutsceneCameraPayloadS2C(
                ACTION_START, -1, pos, UNUSED_ANGLE, UNUSED_ANGLE, Vec3.ZERO, durationTicks, lerpSpeed, lerpSpeed));
    }

    /**
     * This is the only helper that sets separate in and out speeds and passes a caller-supplied
     * position offset.
     */
    public static void sendLookAtWithOffset(ServerPlayer player, Entity entity, Vec3 offset, int durationTicks, float lerpInSpeed, float lerpOutSpeed) {
        ServerPlayNetworking.send(player, new CutsceneCameraPayloadS2C(
                ACTION_START, entity.getId(), Vec3.ZERO, UNUSED_ANGLE, UNUSED_ANGLE, offset, durationTicks, lerpInSpeed, lerpOutSpeed));
    }

    public static void sendStop(ServerPlayer player) {
        // The stop packet carries zero duration and 0.1 speeds. For ACTION_STOP, Receiver reads
        // none of these fields and calls stopCutscene with no arguments.
        ServerPlayNetworking.send(player, new CutsceneCameraPayloadS2C(
                ACTION_STOP, -1, Vec3.ZERO, UNUSED_ANGLE, UNUSED_ANGLE, Vec3.ZERO, 0, 0.1f, 0.1f));
    }


    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<CutsceneCameraPayloadS2C> {
        @Override
        public void receive(CutsceneCameraPayloadS2C payload, ClientPlayNetworking.Context context) {
            var cam = CameraManager.getInstance();
            switch (payload.action()) {
                case ACTION_START -> cam.startCutscene(payload.lookAtEntityId(), payload.targetPos(), payload.yaw(), payload.pitch(), payload.positionOffset(), payload.durationTicks(), payload.lerpInSpeed(), payload.lerpOutSpeed());
                case ACTION_STOP -> cam.stopCutscene();
                // An update forwards only the entity id and position, so any angles, offset,
                // duration or speeds in the packet are ignored.
                case ACTION_UPDATE -> cam.updateCutsceneTarget(payload.lookAtEntityId(), payload.targetPos());
            }
        }
    }
}
