// Stand-in for Plateau's AddEmitterParticlePayloadS2C (com.fenrolor.plateau.client.impl.network.AddEmitterParticlePayloadS2C): tells a client to emit particles from an entity.
package com.fenrolor.plateau.client.impl.network;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** The client spawns a particle of the type at the entity (types without options of their own only). */
public record AddEmitterParticlePayloadS2C(int entityId, ParticleType<?> particleType) implements CustomPacketPayload {
    public static final Type<AddEmitterParticlePayloadS2C> TYPE = new Type<>(Identifier.fromNamespaceAndPath("plateau", "add_emitter_particle"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AddEmitterParticlePayloadS2C> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, AddEmitterParticlePayloadS2C::entityId,
            PlateauParticleCodecs.TYPE, AddEmitterParticlePayloadS2C::particleType,
            AddEmitterParticlePayloadS2C::new);

    static {
        // Plateau registers its payload and the client handler when it loads.
        PayloadTypeRegistry.clientboundPlay().register(TYPE, CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (payload, context) -> {
            if (context.client().level == null || !(payload.particleType() instanceof ParticleOptions options)) return;
            Entity entity = context.client().level.getEntity(payload.entityId());
            if (entity == null) return;
            context.client().particleEngine.createParticle(options,
                    entity.getX(), entity.getY() + entity.getBbHeight() / 2.0, entity.getZ(), 0, 0, 0);
        });
    }

    public static void send(ServerPlayer player, int entityId, ParticleType<?> particleType) {
        ServerPlayNetworking.send(player, new AddEmitterParticlePayloadS2C(entityId, particleType));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
