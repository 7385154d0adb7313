/*
 * Particle options describing a cube spark: emitter mode, direction, speed, scale, an integer
 * gradient list, gravity, base lifetime, bounce and drag. The record has a map codec for data, a
 * hand-written stream codec for the network, per-mode factories with default physics, and
 * with-methods that copy it with one field changed. getType ties every instance to
 * LekLaiParticle.CUBE_SPARK.
 */
package com.fenrolor.leklai.client.particle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fenrolor.leklai.common.init.core.LekLaiParticle;

import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3;

public record CubeSparkEffect(
        CubeEmitterMode mode, Vec3 direction, float speed, float scale,
        List<Integer> gradient, float gravity, int baseLifetime,
        boolean bounce, float drag
) implements ParticleOptions {
    /**
     * These field names are the data keys. Each one uses fieldOf and so is required; data missing
     * any key, such as base_lifetime, fails to decode.
     */
    public static final MapCodec<CubeSparkEffect> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    CubeEmitterMode.CODEC.fieldOf("mode").forGetter(CubeSparkEffect::mode),
                    Vec3.CODEC.fieldOf("direction").forGetter(CubeSparkEffect::direction),
                    Codec.FLOAT.fieldOf("speed").forGetter(CubeSparkEffect::speed),
                    Codec.FLOAT.fieldOf("scale").forGetter(CubeSparkEffect::scale),
                    Codec.INT.listOf().fieldOf("gradient").forGetter(CubeSparkEffect::gradient),
                    Codec.FLOAT.fieldOf("gravity").forGetter(CubeSparkEffect::gravity),
                    Codec.INT.fieldOf("base_lifetime").forGetter(CubeSparkEffect::baseLifetime),
                    Codec.BOOL.fieldOf("bounce").forGetter(CubeSparkEffect::bounce),
                    Codec.FLOAT.fieldOf("drag").forGetter(CubeSparkEffect::drag)
            ).apply(instance, CubeSparkEffect::new)
    );

    /**
     * decode must read in exactly the order encode writes: mode, direction, speed, scale,
     * gradient, gravity, lifetime, bounce, drag. Adding a field means changing both methods the
     * same way.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CubeSparkEffect> PACKET_CODEC = new StreamCodec<>() {
        @Override
        public CubeSparkEffect decode(RegistryFriendlyByteBuf buf) {
            // Java evaluates constructor arguments left to right, which is what keeps these reads
            // in buffer order.
            return new CubeSparkEffect(
                    CubeEmitterMode.STREAM_CODEC.decode(buf),
                    Vec3.STREAM_CODEC.decode(buf),
                    buf.readFloat(),
                    buf.readFloat(),
                    ByteBufCodecs.INT.apply(ByteBufCodecs.list()).decode(buf),
                    buf.readFloat(),
                    buf.readVarInt(),
                    buf.readBoolean(),
                    buf.readFloat()
            );
        }
        @Override
        public void encode(RegistryFriendlyByteBuf buf, CubeSparkEffect effect) {
            CubeEmitterMode.STREAM_CODEC.encode(buf, effect.mode());
            Vec3.STREAM_CODEC.encode(buf, effect.direction());
            buf.writeFloat(effect.speed());
            buf.writeFloat(effect.scale());
            // The gradient is written as a length-prefixed list of ints, so an empty list costs
            // only its length.
            ByteBufCodecs.INT.apply(ByteBufCodecs.list()).encode(buf, effect.gradient());
            buf.writeFloat(effect.gravity());
            // The lifetime is a var-int rather than a fixed four-byte int, so a value such as 30
            // takes one byte.
            buf.writeVarInt(effect.baseLifetime());
            buf.writeBoolean(effect.bounce());
            buf.writeFloat(effect.drag());
        }
    };

    /**
     * Burst has no direction, light gravity of 0.04, lifetime 30, bounce on and drag 0.98.
     */
    public static CubeSparkEffect burst(float speed, float scale, List<Integer> gradient) {
        return new CubeSparkEffect(CubeEmitterMode.BURST, Vec3.ZERO, speed, scale, gradient, 0.04f, 30, true, 0.98f);
    }

    /**
     * Trail has no gravity, the shortest default lifetime of 15, no bounce and the strongest drag,
     * 0.96.
     */
    public static CubeSparkEffect trail(Vec3 direction, float speed, float scale, List<Integer> gradient) {
        return new CubeSparkEffect(CubeEmitterMode.TRAIL, direction, speed, scale, gradient, 0f, 15, false, 0.96f);
    }

    /**
     * Directional keeps the given direction, with gravity 0.02, lifetime 25 and drag 0.98.
     */
    public static CubeSparkEffect directional(Vec3 direction, float speed, float scale, List<Integer> gradient) {
        return new CubeSparkEffect(CubeEmitterMode.DIRECTIONAL, direction, speed, scale, gradient, 0.02f, 25, false, 0.98f);
    }

    public static CubeSparkEffect stationary(float scale, List<Integer> gradient) {
        // Stationary fixes speed at 0 and drag at 1.0, with no gravity.
        return new CubeSparkEffect(CubeEmitterMode.STATIONARY, Vec3.ZERO, 0f, scale, gradient, 0f, 20, false, 1.0f);
    }

    public static CubeSparkEffect vacuum(float pullSpeed, float scale, List<Integer> gradient) {
        // The pull speed is stored in the speed field, and the direction is the zero vector.
        return new CubeSparkEffect(CubeEmitterMode.VACUUM, Vec3.ZERO, pullSpeed, scale, gradient, 0f, 25, false, 0.98f);
    }

    // Builders
    public CubeSparkEffect withGravity(float gravity) {
        // Each with-method returns a new record with one field replaced and leaves the receiver
        // unchanged, so calls chain, as in burst(...).withGravity(0f).withLifetime(40).
        return new CubeSparkEffect(mode, direction, speed, scale, gradient, gravity, baseLifetime, bounce, drag);
    }

    public CubeSparkEffect withLifetime(int baseLifetime) {
        return new CubeSparkEffect(mode, direction, speed, scale, gradient, gravity, baseLifetime, bounce, drag);
    }

    public CubeSparkEffect withBounce(boolean bounce) {
        return new CubeSparkEffect(mode, direction, speed, scale, gradient, gravity, baseLifetime, bounce, drag);
    }

    public CubeSparkEffect withDrag(float drag) {
        return new CubeSparkEffect(mode, direction, speed, scale, gradient, gravity, baseLifetime, bounce, drag);
    }

    public CubeSparkEffect withScale(float scale) {
        return new CubeSparkEffect(mode, direction, speed, scale, gradient, gravity, baseLifetime, bounce, drag);
    }

    public CubeSparkEffect withSpeed(float speed) {
        return new CubeSparkEffect(mode, direction, speed, scale, gradient, gravity, baseLifetime, bounce, drag);
    }

    @Override
    public ParticleType<?> getType() {
        return LekLaiParticle.CUBE_SPARK;
    }
}
