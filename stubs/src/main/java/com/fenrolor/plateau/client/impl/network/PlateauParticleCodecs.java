// Part of the Plateau stand-in (com.fenrolor.plateau.client.impl.network): stream codecs for particle types and options.
package com.fenrolor.plateau.client.impl.network;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/** A particle type travels as its registry id; options as their type followed by the type's own stream codec. */
final class PlateauParticleCodecs {
    static final StreamCodec<RegistryFriendlyByteBuf, ParticleType<?>> TYPE = StreamCodec.of(
            (buf, type) -> Identifier.STREAM_CODEC.encode(buf, BuiltInRegistries.PARTICLE_TYPE.getKey(type)),
            buf -> BuiltInRegistries.PARTICLE_TYPE.getValue(Identifier.STREAM_CODEC.decode(buf)));

    static final StreamCodec<RegistryFriendlyByteBuf, ParticleOptions> OPTIONS = StreamCodec.of(
            (buf, options) -> {
                TYPE.encode(buf, options.getType());
                encodeOptions(buf, options.getType(), options);
            },
            buf -> TYPE.decode(buf).streamCodec().decode(buf));

    private PlateauParticleCodecs() {
    }

    @SuppressWarnings("unchecked")
    private static <T extends ParticleOptions> void encodeOptions(RegistryFriendlyByteBuf buf, ParticleType<T> type, ParticleOptions options) {
        type.streamCodec().encode(buf, (T) options);
    }
}
