/*
 * Bundles the settings for a group of cube sparks (mode, direction, speed, scale, colour gradient,
 * gravity, base lifetime, bounce and drag) into an immutable record that CubeSparkParticle.Factory
 * reads for each particle it creates. CODEC handles the settings as named map fields and
 * PACKET_CODEC as a fixed-order binary sequence, so both must change together when a component is
 * added. Static factories give each mode its preset physics, and the with methods return modified
 * copies.
 */
package com.fenrolor.leklai.client.particle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fenrolor.leklai.common.init.LekLaiParticle;

import java.util.List;

import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_243;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record CubeSparkEffect(
        CubeEmitterMode mode,
        class_243 direction,
        float speed,
        float scale,
        List<Integer> gradient,
        float gravity,
        int baseLifetime,
        boolean bounce,
        float drag
) implements class_2394 {
    /**
     * Every key is required through fieldOf, so a map missing, say, base_lifetime fails to decode
     * instead of falling back to a preset.
     */
    public static final MapCodec<CubeSparkEffect> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            CubeEmitterMode.CODEC.fieldOf("mode").forGetter(CubeSparkEffect::mode),
            class_243.field_38277.fieldOf("direction").forGetter(CubeSparkEffect::direction),
            Codec.FLOAT.fieldOf("speed").forGetter(CubeSparkEffect::speed),
            Codec.FLOAT.fieldOf("scale").forGetter(CubeSparkEffect::scale),
            Codec.INT.listOf().fieldOf("gradient").forGetter(CubeSparkEffect::gradient),
            Codec.FLOAT.fieldOf("gravity").forGetter(CubeSparkEffect::gravity),
            Codec.INT.fieldOf("base_lifetime").forGetter(CubeSparkEffect::baseLifetime),
            Codec.BOOL.fieldOf("bounce").forGetter(CubeSparkEffect::bounce),
            Codec.FLOAT.fieldOf("drag").forGetter(CubeSparkEffect::drag)
    ).apply(instance, CubeSparkEffect::new));

    public static final class_9139<class_9129, CubeSparkEffect> PACKET_CODEC = new class_9139<>() {
        // Java evaluates constructor arguments left to right, so this argument order is the read
        // order and must match the write order in encode field for field.
        @Override public CubeSparkEffect decode(class_9129 buf) {
            return new CubeSparkEffect(
                    CubeEmitterMode.STREAM_CODEC.decode(buf),
                    class_243.field_52694.decode(buf),
                    buf.readFloat(),
                    buf.readFloat(),
                    class_9135.field_49675.method_56433(class_9135.method_56363()).decode(buf),
                    buf.readFloat(),
                    buf.method_10816(),
                    buf.readBoolean(),
                    buf.readFloat()
            );
        }
        @Override public void encode(class_9129 buf, CubeSparkEffect effect) {
            CubeEmitterMode.STREAM_CODEC.encode(buf, effect.mode());
            class_243.field_52694.encode(buf, effect.direction());
            buf.method_52941(effect.speed());
            buf.method_52941(effect.scale());
            class_9135.field_49675.method_56433(class_9135.method_56363()).encode(buf, effect.gradient());
            buf.method_52941(effect.gravity());
            // baseLifetime is written with method_10804 and read with method_10816 rather than as
            // the floats around it, so these two calls must stay paired.
            buf.method_10804(effect.baseLifetime());
            buf.method_52964(effect.bounce());
            buf.method_52941(effect.drag());
        }
    };

    // Burst: radial sphere explosion with gravity and bounce
    public static CubeSparkEffect burst(float speed, float scale, List<Integer> gradient) {
        // Preset: gravity 0.04 per tick, base lifetime 30, bounce on, drag 0.98, which leaves
        // about 55% of horizontal speed after 30 ticks (0.98^30 ≈ 0.545).
        return new CubeSparkEffect(CubeEmitterMode.BURST, class_243.field_1353, speed, scale, gradient, 0.04f, 30, true, 0.98f);
    }

    // Trail: directional streaks, no bounce, fast fade
    public static CubeSparkEffect trail(class_243 direction, float speed, float scale, List<Integer> gradient) {
        // Zero gravity, base lifetime 15 and drag 0.96 make trail cubes short-lived and quickly
        // slowed; the factory also halves trail speed.
        return new CubeSparkEffect(CubeEmitterMode.TRAIL, direction, speed, scale, gradient, 0f, 15, false, 0.96f);
    }

    // Directional: spray in a general direction with spread
    public static CubeSparkEffect directional(class_243 direction, float speed, float scale, List<Integer> gradient) {
        return new CubeSparkEffect(CubeEmitterMode.DIRECTIONAL, direction, speed, scale, gradient, 0.02f, 25, false, 0.98f);
    }

    // Stationary: sits in place, color grading, tiny drift
    public static CubeSparkEffect stationary(float scale, List<Integer> gradient) {
        // Speed 0, gravity 0 and drag 1 mean nothing accelerates or decays; the factory ignores
        // speed for this mode and gives only a tiny random drift.
        return new CubeSparkEffect(CubeEmitterMode.STATIONARY, class_243.field_1353, 0f, scale, gradient, 0f, 20, false, 1f);
    }

    // Vacuum: pulled back toward the spawn position
    public static CubeSparkEffect vacuum(float pullSpeed, float scale, List<Integer> gradient) {
        // The particle's VACUUM branch reads the spawn velocity as an offset and recomputes
        // position each tick, so its path never uses the gravity, bounce or drag stored here.
        return new CubeSparkEffect(CubeEmitterMode.VACUUM, class_243.field_1353, pullSpeed, scale, gradient, 0f, 25, false, 0.98f);
    }

    // Builder methods for customization
    public CubeSparkEffect withGravity(float gravity) {
        // Each with method builds a new record with one component replaced; the same gradient list
        // reference is passed on, so copies share that list.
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
        return new CubeSparkEffect(mode, direction, speed, scale, this.gradient, gravity, baseLifetime, bounce, drag);
    }

    public CubeSparkEffect withSpeed(float speed) {
        return new CubeSparkEffect(mode, direction, speed, scale, this.gradient, gravity, baseLifetime, bounce, drag);
    }

    /**
     * Returns LekLaiParticle.CUBE_SPARK for every mode; the mode only changes behaviour inside the
     * particle and its factory.
     */
    @Override
    public class_2396<?> method_10295() {
        return LekLaiParticle.CUBE_SPARK;
    }
}
