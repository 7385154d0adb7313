// Stand-in for Plateau's AddParticlePayloadS2C (com.fenrolor.plateau.client.impl.network.AddParticlePayloadS2C): tells a client to spawn a particle.
package com.fenrolor.plateau.client.impl.network;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * @param config bit 0x01: ignore the particle limit, bit 0x02: show even when particles are turned down
 *               (the client here has neither, so both are carried but change nothing)
 */
public record AddParticlePayloadS2C(ParticleOptions particle, Vec3 pos, Vec3 velocity, byte config) implements CustomPacketPayload {
    public static final Type<AddParticlePayloadS2C> TYPE = new Type<>(Identifier.fromNamespaceAndPath("plateau", "add_particle"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AddParticlePayloadS2C> CODEC = StreamCodec.composite(
            PlateauParticleCodecs.OPTIONS, AddParticlePayloadS2C::particle,
            Vec3.STREAM_CODEC, AddParticlePayloadS2C::pos,
            Vec3.STREAM_CODEC, AddParticlePayloadS2C::velocity,
            ByteBufCodecs.BYTE, AddParticlePayloadS2C::config,
            AddParticlePayloadS2C::new);

    static {
        // Plateau registers its payload and the client handler when it loads.
        PayloadTypeRegistry.clientboundPlay().register(TYPE, CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (payload, context) -> context.client().particleEngine.createParticle(
                payload.particle(), payload.pos().x, payload.pos().y, payload.pos().z,
                payload.velocity().x, payload.velocity().y, payload.velocity().z));
    }

    public static void send(ServerPlayer player, ParticleOptions particle, Vec3 pos, Vec3 velocity, byte config) {
        ServerPlayNetworking.send(player, new AddParticlePayloadS2C(particle, pos, velocity, config));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
