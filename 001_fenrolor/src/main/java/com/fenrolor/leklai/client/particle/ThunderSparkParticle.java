package com.fenrolor.leklai.client.particle;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenrolor.leklai.client.particle.option.SparkParticleEffect;
import com.fenrolor.leklai.client.renderer.LeklaiParticleRenderTypes;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;
import org.jspecify.annotations.NonNull;

/**
 * A lightning arc from where the particle spawns to its {@link SparkParticleEffect#destination()}.
 * The arc is a jagged line of {@value #SEGMENTS} segments whose inner points are pushed sideways at
 * random, most in the middle and none at the ends; the jag is re-rolled every few ticks so the arc
 * flickers. Drawn as camera-facing ribbons (a bright core inside a wider faint glow) with the lightning
 * render type, fading over its short life.
 */
@Environment(EnvType.CLIENT)
public class ThunderSparkParticle extends Particle {
    /**
     * points holds SEGMENTS + 1 entries, the two ends included.
     */
    static final int SEGMENTS = 8;
    private static final float JITTER = 0.18f;
    private static final int REROLL_TICKS = 2;
    private static final float CORE_WIDTH = 0.025f;
    private static final float GLOW_WIDTH = 0.08f;

    private final Vec3 start;
    private final Vec3 end;
    private final Vec3[] points = new Vec3[SEGMENTS + 1];

    protected ThunderSparkParticle(ClientLevel level, double x, double y, double z, Vec3 destination, RandomSource random) {
        super(level, x, y, z);
        this.start = new Vec3(x, y, z);
        this.end = destination;
        // Lives 4 to 6 ticks.
        this.lifetime = 4 + random.nextInt(3);
        this.hasPhysics = false;
        this.xd = 0.0;
        this.yd = 0.0;
        this.zd = 0.0;
        // Rolled here so points is filled before the first extract.
        rollPath(random);
    }

    /** New jagged points between start and end; the sideways push follows sin(pi * t). */
    private void rollPath(RandomSource random) {
        Vec3 dir = end.subtract(start);
        double length = dir.length();
        Vec3 side = perpendicular(dir);
        // dir x side gives a unit vector at right angles to both, so the push has two independent
        // sideways axes; a zero-length arc uses plain Y.
        Vec3 up = length > 1.0E-6 ? dir.normalize().cross(side) : new Vec3(0.0, 1.0, 0.0);
        // Scales with arc length, clamped to 0.5..4 blocks: a 2-block arc gets 0.36, a very short
        // one 0.09, a long one at most 0.72.
        double amplitude = JITTER * Math.max(0.5, Math.min(length, 4.0));
        for (int i = 0; i <= SEGMENTS; i++) {
            float t = (float) i / SEGMENTS;
            Vec3 base = start.add(dir.scale(t));
            if (i == 0 || i == SEGMENTS) {
                points[i] = base;
                continue;
            }
            // Zero at the ends and full at the middle; at t = 1/8 it is about 38% of the
            // amplitude.
            double envelope = Mth.sin(t * Mth.PI) * amplitude;
            double a = (random.nextDouble() * 2.0 - 1.0) * envelope;
            double b = (random.nextDouble() * 2.0 - 1.0) * envelope;
            points[i] = base.add(side.scale(a)).add(up.scale(b));
        }
    }

    /** A unit vector at right angles to {@code dir} (any, when {@code dir} is zero). */
    private static Vec3 perpendicular(Vec3 dir) {
        // Crosses with Y unless dir is within about 25 degrees of vertical, then with X, so the
        // cross product never comes out near zero. A zero dir falls through to the fixed X
        // fallback.
        Vec3 axis = Math.abs(dir.y) < 0.9 * dir.length() ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
        Vec3 side = dir.cross(axis);
        return side.lengthSqr() < 1.0E-12 ? new Vec3(1.0, 0.0, 0.0) : side.normalize();
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        if (this.age++ >= this.lifetime) {
            remove();
            return;
        }
        // Re-rolled on ages 2, 4 and 6, using the particle's own random source.
        if (this.age % REROLL_TICKS == 0) {
            rollPath(this.random);
        }
    }

    @NotNull
    @Override
    public ParticleRenderType getGroup() {
        return LeklaiParticleRenderTypes.SPARK;
    }

    public void extract(VertexConsumer consumer, PoseStack poseStack, Camera camera, float partialTick) {
        float life = Mth.clamp((this.age + partialTick) / this.lifetime, 0.0f, 1.0f);
        // Fades by 1 - life^2: at half life alpha is still 0.75.
        float alpha = 1.0f - life * life;
        if (alpha <= 0.01f) return;

        Vec3 cameraPos = camera.position();
        // Points are made camera-relative before use, so this matrix must not carry the camera
        // offset.
        Matrix4f matrix = poseStack.last().pose();
        for (int i = 0; i < SEGMENTS; i++) {
            Vec3 a = points[i].subtract(cameraPos);
            Vec3 b = points[i + 1].subtract(cameraPos);
            // Glow: wide and faint blue; core: thin and near white
            ribbon(consumer, matrix, a, b, GLOW_WIDTH, 0.35f, 0.55f, 1.0f, alpha * 0.35f);
            ribbon(consumer, matrix, a, b, CORE_WIDTH, 0.85f, 0.92f, 1.0f, alpha);
        }
    }

    /** A quad along a→b (camera-relative), {@code width} wide, turned to face the camera; both windings. */
    private static void ribbon(VertexConsumer consumer, Matrix4f matrix, Vec3 a, Vec3 b, float width,
                               float r, float g, float bl, float alpha) {
        Vec3 along = b.subtract(a);
        // The camera is at the origin here, so the negated midpoint points from the segment toward
        // the viewer.
        Vec3 toCamera = a.add(b).scale(-0.5);
        // Perpendicular to both the segment and the view line, so the ribbon lies flat toward the
        // camera; a segment pointing straight at the camera gives no side and is skipped.
        Vec3 side = along.cross(toCamera);
        if (side.lengthSqr() < 1.0E-12) return;
        side = side.normalize().scale(width * 0.5);
        float x1 = (float) (a.x - side.x), y1 = (float) (a.y - side.y), z1 = (float) (a.z - side.z);
        float x2 = (float) (a.x + side.x), y2 = (float) (a.y + side.y), z2 = (float) (a.z + side.z);
        float x3 = (float) (b.x + side.x), y3 = (float) (b.y + side.y), z3 = (float) (b.z + side.z);
        float x4 = (float) (b.x - side.x), y4 = (float) (b.y - side.y), z4 = (float) (b.z - side.z);
        // Both windings are written so the ribbon shows from either side.
        consumer.addVertex(matrix, x1, y1, z1).setColor(r, g, bl, alpha);
        consumer.addVertex(matrix, x2, y2, z2).setColor(r, g, bl, alpha);
        consumer.addVertex(matrix, x3, y3, z3).setColor(r, g, bl, alpha);
        consumer.addVertex(matrix, x4, y4, z4).setColor(r, g, bl, alpha);
        consumer.addVertex(matrix, x1, y1, z1).setColor(r, g, bl, alpha);
        consumer.addVertex(matrix, x4, y4, z4).setColor(r, g, bl, alpha);
        consumer.addVertex(matrix, x3, y3, z3).setColor(r, g, bl, alpha);
        consumer.addVertex(matrix, x2, y2, z2).setColor(r, g, bl, alpha);
    }

    @Environment(EnvType.CLIENT)
    public record Factory(SpriteSet sprites) implements ParticleProvider<SparkParticleEffect> {
        @Override
        public @NonNull Particle createParticle(SparkParticleEffect parameters, @NonNull ClientLevel level,
                                               double x, double y, double z, double vx, double vy, double vz,
                                               RandomSource random) {
            // The velocity arguments are ignored; only the destination from the effect is used.
            return new ThunderSparkParticle(level, x, y, z, parameters.destination(), random);
        }
    }
}
