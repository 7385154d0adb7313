// Stand-in for Minecraft's SimpleParticleType (net.minecraft.core.particles.SimpleParticleType): a particle type with no parameters; it is its own options.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    private final MapCodec<SimpleParticleType> codec = new MapCodec<>() {
        @Override
        public <T> com.mojang.serialization.DataResult<SimpleParticleType> decode(com.mojang.serialization.DynamicOps<T> ops, java.util.Map<String, T> fields) {
            return com.mojang.serialization.DataResult.success(SimpleParticleType.this);
        }

        @Override
        public <T> com.mojang.serialization.DataResult<java.util.Map<String, T>> encode(SimpleParticleType input, com.mojang.serialization.DynamicOps<T> ops, java.util.Map<String, T> into) {
            return com.mojang.serialization.DataResult.success(into);
        }
    };
    private final StreamCodec<RegistryFriendlyByteBuf, SimpleParticleType> streamCodec = StreamCodec.unit(this);

    public SimpleParticleType(boolean overrideLimiter) {
        super(overrideLimiter);
    }

    @Override public SimpleParticleType getType() { return this; }

    @Override public MapCodec<SimpleParticleType> codec() { return codec; }

    @Override public StreamCodec<RegistryFriendlyByteBuf, SimpleParticleType> streamCodec() { return streamCodec; }
}
