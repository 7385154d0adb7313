/*
 * Sends a camera shake request, made of an origin point, a duration, a radius and an amplitude, to
 * a single player. That player's client starts the shake through the CameraEvent singleton.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.event.CameraEvent;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public record CameraShakePayloadS2C(Vec3 vec3d, double time, double radius,
                                    double amplitude) implements CustomPacketPayload {
    public static final Type<CameraShakePayloadS2C> ID = new Type<>(Leklai.id("camera_shake"));
    /**
     * This codec uses RegistryFriendlyByteBuf, while the other payloads here use FriendlyByteBuf.
     * The fields go out in record order, starting with the Vec3 origin.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CameraShakePayloadS2C> CODEC = StreamCodec.composite(
            Vec3.STREAM_CODEC, CameraShakePayloadS2C::vec3d,
            ByteBufCodecs.DOUBLE, CameraShakePayloadS2C::time,
            ByteBufCodecs.DOUBLE, CameraShakePayloadS2C::radius,
            ByteBufCodecs.DOUBLE, CameraShakePayloadS2C::amplitude,
            CameraShakePayloadS2C::new
    );

    /**
     * Reaches only the given player, so a shake meant for several viewers needs one send call per
     * player.
     */
    public static void send(ServerPlayer player, Vec3 vec3d, double time, double radius, double amplitude) {
        ServerPlayNetworking.send(player, new CameraShakePayloadS2C(vec3d, time, radius, amplitude));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<CameraShakePayloadS2C> {
        @Override
        public void receive(CameraShakePayloadS2C payload, ClientPlayNetworking.Context context) {
            // startShake takes its arguments in a different order from the record: time, radius,
            // amplitude, and the origin last.
            CameraEvent.getInstance().startShake(payload.time(), payload.radius(), payload.amplitude(), payload.vec3d());
        }
    }
}
