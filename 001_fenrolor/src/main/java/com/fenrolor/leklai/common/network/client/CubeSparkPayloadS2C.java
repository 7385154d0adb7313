/*
 * Carries a particle burst from the server to one client. The server builds a record holding a
 * position, a velocity, a count and an effect, and the codec writes those four fields. On the
 * client, Receiver asks the particle engine to create the effect count times, each time at the
 * same position with the same velocity. The four-argument send overload sets the velocity to zero.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.particle.CubeSparkEffect;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public record CubeSparkPayloadS2C(Vec3 position, Vec3 velocity, int count, CubeSparkEffect effect) implements CustomPacketPayload {
    public static final Type<CubeSparkPayloadS2C> ID = new Type<>(Leklai.id("cube_spark"));

    /**
     * Field order in this composite codec is the wire order. Encoding and decoding both follow it,
     * so adding or reordering a field changes the format on both sides at once. The count travels
     * as a VAR_INT, so small counts take a single byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CubeSparkPayloadS2C> CODEC =
            StreamCodec.composite(
                    Vec3.STREAM_CODEC, CubeSparkPayloadS2C::position,
                    Vec3.STREAM_CODEC, CubeSparkPayloadS2C::velocity,
                    ByteBufCodecs.VAR_INT, CubeSparkPayloadS2C::count,
                    CubeSparkEffect.PACKET_CODEC, CubeSparkPayloadS2C::effect,
                    CubeSparkPayloadS2C::new
            );

    /**
     * Overload for sparks that do not move: velocity is filled with Vec3.ZERO, so every spawned
     * particle gets zero motion arguments.
     */
    public static void send(ServerPlayer receiver, Vec3 position, int count, CubeSparkEffect effect) {
        ServerPlayNetworking.send(receiver, new CubeSparkPayloadS2C(position, Vec3.ZERO, count, effect));
    }

    /**
     * Sends only to the given receiver; nearby players are not included, unlike the broadcast
     * helpers of the light and glow payloads.
     */
    public static void send(ServerPlayer receiver, Vec3 position, Vec3 velocity, int count, CubeSparkEffect effect) {
        ServerPlayNetworking.send(receiver, new CubeSparkPayloadS2C(position, velocity, count, effect));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<CubeSparkPayloadS2C> {
        @Override
        public void receive(CubeSparkPayloadS2C payload, ClientPlayNetworking.Context context) {
            Vec3 pos = payload.position();
            Vec3 vel = payload.velocity();
            // Each pass spawns one particle with identical coordinates and velocity, and this loop
            // adds no variation of its own. A count of zero or below spawns nothing. For example,
            // a count of 5 produces five createParticle calls at the same point.
            for (int i = 0; i < payload.count(); i++) {
                context.client().particleEngine.createParticle(
                        payload.effect(),
                        pos.x, pos.y, pos.z,
                        vel.x, vel.y, vel.z
                );
            }
        }
    }
}
