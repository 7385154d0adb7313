/*
 * Carries a grab offset vector from client to server and applies it to the sending player's grab
 * component. The client calls send, which posts the record through Fabric networking, and the
 * codec writes and reads its single Vec3. On the server, Receiver looks up the player's grab
 * component and passes the offset on only while that player is grabbing and the offset is no
 * longer than five units.
 */
package com.fenrolor.leklai.common.network.server;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.cca.PlayerGrabComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

/**
 * Client -> Server: update the grab component's offset.
 */
public record GrabOffsetPayloadC2S(Vec3 vec3) implements CustomPacketPayload {
    public static final Type<GrabOffsetPayloadC2S> ID = new Type<>(Leklai.id("grab_offset"));
    /**
     * Compared against the squared length, so the offset may be at most 5 units long (5 * 5 = 25)
     * without taking a square root.
     */
    private static final double MAX_OFFSET_DISTANCE_SQ = 25.0;
    public static final StreamCodec<FriendlyByteBuf, GrabOffsetPayloadC2S> CODEC = StreamCodec.composite(
            Vec3.STREAM_CODEC, GrabOffsetPayloadC2S::vec3,
            GrabOffsetPayloadC2S::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void send(Vec3 offset) {
        ClientPlayNetworking.send(new GrabOffsetPayloadC2S(offset));
    }

    public static class Receiver implements ServerPlayNetworking.PlayPayloadHandler<GrabOffsetPayloadC2S> {
        @Override
        public void receive(GrabOffsetPayloadC2S payload, ServerPlayNetworking.Context context) {
            PlayerGrabComponent grab = LeklaiEntityComponents.GRAB.getNullable(context.player());
            if (grab == null || !grab.isGrabbing()) return;

            Vec3 offset = new Vec3(
                    payload.vec3().x(),
                    payload.vec3().y(),
                    payload.vec3().z()
            );

            // The negated <= also rejects an offset with a NaN component, because any comparison
            // with NaN is false. For example, (3, 4, 0) gives 25 and passes, while (3, 4, 1) gives
            // 26 and is dropped.
            if (!(offset.lengthSqr() <= MAX_OFFSET_DISTANCE_SQ)) return;

            grab.updateOffset(offset);
        }
    }
}
