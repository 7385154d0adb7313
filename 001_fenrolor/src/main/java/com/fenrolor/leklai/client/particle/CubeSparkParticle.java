/*
 * Renders a client-side spark as a small, tumbling, double-sided coloured cube whose motion,
 * colour and size follow one of several emitter modes. Factory turns the effect parameters into an
 * initial vector for the chosen mode and constructs the particle. The constructor randomizes size,
 * lifetime and tumble. In VACUUM mode it stores the spawn point and treats the passed vector as an
 * offset, not a velocity. tick advances position, currentColor and rotAngle once per game tick,
 * and extract reads those fields, interpolating with partialTick, to emit the cube's vertices.
 */
package com.fenrolor.leklai.client.particle;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenrolor.leklai.client.renderer.LeklaiParticleRenderTypes;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.BlockPos;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.jspecify.annotations.NonNull;

@Environment(EnvType.CLIENT)
public class CubeSparkParticle extends Particle {
    /**
     * Half the cube's edge length before extract applies the per-mode grow or shrink; it is scale
     * times a random factor in [0.03, 0.06), so scale 2 gives 0.06 to 0.12.
     */
    private final float halfSizeStart;
    /**
     * Colours sampled evenly over the lifetime by sampleGradient; the alpha bits of the entries
     * are ignored because sampleGradient forces them opaque.
     */
    private final List<Integer> gradient;
    private final CubeEmitterMode mode;

    // VACUUM lerp fields
    private final double xStart, yStart, zStart;
    /**
     * An offset from the start point, not an absolute position: tick places the particle at start
     * + target * movement, so it lands on the start point when movement reaches 0.
     */
    private final double xTarget, yTarget, zTarget;

    // Physics mode fields
    private final float particleGravity;
    private final boolean bounce;
    /**
     * Multiplier applied to the horizontal velocity each tick in the non-VACUUM modes; vertical
     * velocity is not damped by it.
     */
    private final float drag;

    // Tumbling — random rotation axis and speed per-particle
    private final float rotAxisX, rotAxisY, rotAxisZ;
    private final float rotSpeed;
    /**
     * Current tumble angle in radians; tick adds rotSpeed * 0.1 per tick and extract adds the
     * partialTick share of that step, so the spin stays smooth between ticks.
     */
    private float rotAngle;

    /**
     * ARGB colour computed in tick and read by extract; its alpha byte carries the fade in every
     * mode.
     */
    private int currentColor;

    protected CubeSparkParticle(ClientLevel level,
                                 double x, double y, double z,
                                 double vx, double vy, double vz,
                                 CubeSparkEffect effect) {
        super(level, x, y, z);
        this.mode = effect.mode();
        this.gradient = effect.gradient();
        // Randomize size per particle for variety
        this.halfSizeStart = effect.scale() * (0.03f + level.getRandom().nextFloat() * 0.03f);

        int base = Math.max(effect.baseLifetime(), 1);
        // Lifetime ranges from base to base + base/2: with baseLifetime 20, nextInt(11) gives 20
        // to 30 ticks. Clamping base to 1 keeps the nextInt bound positive and the later
        // age/lifetime divisions nonzero.
        this.lifetime = base + level.getRandom().nextInt(base / 2 + 1);
        this.particleGravity = effect.gravity();
        this.bounce = effect.bounce();
        this.drag = effect.drag();
        this.hasPhysics = false; // no world collision; bouncing is handled manually in tick

        // VACUUM reads the velocity arguments as the target offset and keeps xd, yd and zd at
        // zero; the other modes use them as an ordinary per-tick velocity and leave the lerp
        // fields at zero.
        if (mode == CubeEmitterMode.VACUUM) {
            this.xStart = x;             this.yStart = y;             this.zStart = z;
            this.xTarget = vx;           this.yTarget = vy;           this.zTarget = vz;
            this.xd = 0; this.yd = 0; this.zd = 0;
        } else {
            this.xStart = 0; this.yStart = 0; this.zStart = 0;
            this.xTarget = 0; this.yTarget = 0; this.zTarget = 0;
            this.xd = vx; this.yd = vy; this.zd = vz;
        }

        // Random tumble axis (normalized) and speed
        var rand = level.getRandom();
        float rx = rand.nextFloat() - 0.5f;
        float ry = rand.nextFloat() - 0.5f;
        float rz = rand.nextFloat() - 0.5f;
        float len = Mth.sqrt(rx * rx + ry * ry + rz * rz);
        // A near-zero random vector would blow up on division, so it falls back to the Y axis.
        if (len < 0.001f) { rx = 0; ry = 1; rz = 0; len = 1; }
        this.rotAxisX = rx / len;
        this.rotAxisY = ry / len;
        this.rotAxisZ = rz / len;
        // Magnitude is 3 to 11, which is 0.3 to 1.1 radians per tick after the 0.1 factor in tick,
        // with a random sign for the spin direction.
        this.rotSpeed = (3f + rand.nextFloat() * 8f) * (rand.nextBoolean() ? 1 : -1);
        this.rotAngle = rand.nextFloat() * Mth.TWO_PI; // random initial angle

        // Starts as the first gradient colour at full alpha; the first tick overwrites it with the
        // age-based colour.
        this.currentColor = sampleGradient(0f);
    }

    /**
     * Returns an opaque colour for ageRatio in 0..1 by blending neighbouring gradient entries.
     * With 3 colours and ageRatio 0.25, t = 0.5, so entries 0 and 1 are mixed halfway. At ageRatio
     * 1, t = 2 and idx is clamped to 1, so frac = 1 yields the last entry instead of reading past
     * the list. An empty gradient gives opaque white.
     */
    private int sampleGradient(float ageRatio) {
        if (gradient.isEmpty()) return 0xFFFFFFFF;
        if (gradient.size() == 1) return gradient.getFirst() | 0xFF000000;

        float t = ageRatio * (gradient.size() - 1);
        int idx = Math.min((int) t, gradient.size() - 2);
        float frac = t - idx;

        int c1 = gradient.get(idx) | 0xFF000000;
        int c2 = gradient.get(idx + 1) | 0xFF000000;
        return ARGB.srgbLerp(frac, c1, c2);
    }

    /**
     * Only VACUUM mode shifts the bounding box and syncs the position from it; in the other modes
     * the call is ignored, so position changes only through tick's own integration.
     */
    @Override
    public void move(double x, double y, double z) {
        if (mode == CubeEmitterMode.VACUUM) {
            setBoundingBox(getBoundingBox().move(x, y, z));
            setLocationFromBoundingbox();
        }
    }

    @Override
    public void tick() {
        // The previous position is saved before any update so that extract can interpolate between
        // the last tick and the current one.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;

        // The post-increment compares the old age, so the body runs with age from 1 up to
        // lifetime, and ageRatio reaches exactly 1 on the last live tick before removal.
        if (this.age++ >= this.lifetime) {
            remove();
            return;
        }

        if (mode == CubeEmitterMode.VACUUM) {
            float ageRatio = (float) this.age / this.lifetime;
            // movement = 1 + r - 2r²: it is 1 at r = 0, peaks at 1.125 at r = 0.25 (a slight
            // outward swing), returns to 1 at r = 0.5 and reaches 0 at r = 1, so the particle ends
            // on the start point as it expires.
            float easing = -ageRatio + ageRatio * ageRatio * 2.0f;
            float movement = 1.0f - easing;
            this.x = xStart + xTarget * movement;
            this.y = yStart + yTarget * movement;
            this.z = zStart + zTarget * movement;
            int gradColor = sampleGradient(ageRatio);
            // Alpha rises linearly with age, so vacuum particles fade in as they converge;
            // ageRatio 0.5 gives alpha 127.
            int alphaInt = Mth.clamp((int) (ageRatio * 255), 0, 255);
            this.currentColor = (alphaInt << 24) | (gradColor & 0x00FFFFFF);
        } else {
            // Gravity is subtracted before the position step, so it already affects this tick's
            // fall.
            this.yd -= particleGravity;
            this.x += this.xd;
            this.y += this.yd;
            this.z += this.zd;

            // Simple ground bounce
            if (bounce && this.yd < 0) {
                BlockPos at = BlockPos.containing(this.x, this.y, this.z);
                if (this.level.getBlockState(at).isSolid()) {
                    // The rebound keeps 40% of the vertical speed (yd -0.5 becomes 0.2) and 70% of
                    // the horizontal speed, and y is snapped to the top face of the block that was
                    // entered.
                    this.yd = -this.yd * 0.4;
                    this.xd *= 0.7;
                    this.zd *= 0.7;
                    this.y = at.getY() + 1.0;
                }
            }

            this.xd *= drag;
            this.zd *= drag;

            float ageRatio = (float) this.age / this.lifetime;
            int gradColor = sampleGradient(ageRatio);
            // The gradient alpha holds for the first 80% of life, then fades linearly to 0:
            // ageRatio 0.9 gives fadeAlpha 0.5 and alpha 127.
            if (ageRatio > 0.8f) {
                float fadeAlpha = 1.0f - (ageRatio - 0.8f) / 0.2f;
                int alphaInt = Mth.clamp((int) (fadeAlpha * 255), 0, 255);
                this.currentColor = (alphaInt << 24) | (gradColor & 0x00FFFFFF);
            } else {
                this.currentColor = gradColor;
            }
        }

        // Advance tumble rotation (runs for all modes)
        this.rotAngle += this.rotSpeed * 0.1f;
    }

    @NotNull
    @Override
    public ParticleRenderType getGroup() {
        return LeklaiParticleRenderTypes.CUBE_SPARK;
    }

    /**
     * Draws the cube centred on the position interpolated by partialTick, placed relative to the
     * camera and rotated about its own centre.
     */
    public void extract(VertexConsumer consumer, PoseStack poseStack, Camera camera, float partialTick) {
        var cameraPos = camera.position();
        float px = (float) Mth.lerp(partialTick, this.xo, this.x);
        float py = (float) Mth.lerp(partialTick, this.yo, this.y);
        float pz = (float) Mth.lerp(partialTick, this.zo, this.z);

        // Lifetime ratio (0 → 1)
        float ageRatio = (this.age + partialTick) / this.lifetime;

        // Size calculation
        float h;
        if (mode == CubeEmitterMode.VACUUM) {
            // Grow toward full size over lifetime (ease-out)
            float sizeProgress = 1.0f - ageRatio;
            sizeProgress = sizeProgress * sizeProgress;
            sizeProgress = 1.0f - sizeProgress;
            h = halfSizeStart * sizeProgress;
        } else {
            // Shrink over lifetime
            h = halfSizeStart * (1.0f - ageRatio);
        }

        // Skips nearly invisible cubes before the pose stack is touched; this covers the start of
        // VACUUM life and the end of the shrinking modes.
        if (h <= 0.001f) return;

        // Push and pop must stay paired so that this translation and rotation do not leak into
        // later draws that use the same stack.
        poseStack.pushPose();
        poseStack.translate(px - cameraPos.x, py - cameraPos.y, pz - cameraPos.z);

        // Tumbling rotation (all modes benefit from this)
        float angle = rotAngle + rotSpeed * 0.1f * partialTick;
        // The rotation is applied after the translation, so the cube spins about its own centre
        // rather than about the camera.
        poseStack.mulPose(new Quaternionf().setAngleAxis(angle, rotAxisX, rotAxisY, rotAxisZ));

        var matrix = poseStack.last().pose();
        float r = ARGB.redFloat(currentColor);
        float g = ARGB.greenFloat(currentColor);
        float b = ARGB.blueFloat(currentColor);
        float alpha = ARGB.alphaFloat(currentColor);

        // Draw 6 faces, each double-sided
        // Top
        drawFace(consumer, matrix, -h, h, -h, h, h, -h, h, h, h, -h, h, h, r, g, b, alpha);
        // Bottom
        drawFace(consumer, matrix, -h, -h, h, h, -h, h, h, -h, -h, -h, -h, -h, r, g, b, alpha);
        // Front
        drawFace(consumer, matrix, -h, -h, h, -h, h, h, h, h, h, h, -h, h, r, g, b, alpha);
        // Back
        drawFace(consumer, matrix, h, -h, -h, h, h, -h, -h, h, -h, -h, -h, -h, r, g, b, alpha);
        // Right
        drawFace(consumer, matrix, h, -h, h, h, h, h, h, h, -h, h, -h, -h, r, g, b, alpha);
        // Left
        drawFace(consumer, matrix, -h, -h, -h, -h, h, -h, -h, h, h, -h, -h, h, r, g, b, alpha);

        poseStack.popPose();
    }

    /**
     * Writes eight vertices per face, with only position and colour per vertex, each transformed
     * by the current pose matrix.
     */
    private void drawFace(VertexConsumer consumer, Matrix4f matrix,
                           float x1, float y1, float z1, float x2, float y2, float z2,
                           float x3, float y3, float z3, float x4, float y4, float z4,
                           float r, float g, float b, float a) {
        // Quad, forward winding
        consumer.addVertex(matrix, x1, y1, z1).setColor(r, g, b, a);
        consumer.addVertex(matrix, x2, y2, z2).setColor(r, g, b, a);
        consumer.addVertex(matrix, x3, y3, z3).setColor(r, g, b, a);
        consumer.addVertex(matrix, x4, y4, z4).setColor(r, g, b, a);
        // Same quad, reversed winding so the face is visible from both sides
        consumer.addVertex(matrix, x1, y1, z1).setColor(r, g, b, a);
        consumer.addVertex(matrix, x4, y4, z4).setColor(r, g, b, a);
        consumer.addVertex(matrix, x3, y3, z3).setColor(r, g, b, a);
        consumer.addVertex(matrix, x2, y2, z2).setColor(r, g, b, a);
    }

    @Environment(EnvType.CLIENT)
    public record Factory(SpriteSet sprites) implements ParticleProvider<CubeSparkEffect> {
        @Override
        public @NonNull Particle createParticle(CubeSparkEffect parameters, @NonNull ClientLevel level,
                                               double x, double y, double z, double vx, double vy, double vz,
                                               RandomSource random) {
            // Speed is scaled by a random factor in [0.5, 1), so a speed of 0.4 yields 0.2 to 0.4.
            float speed = parameters.speed() * (0.5f + random.nextFloat() * 0.5f);
            double dx, dy, dz;

            switch (parameters.mode()) {
                case BURST -> {
                    // Spherical distribution with a slight upward offset
                    double theta = random.nextDouble() * 2.0 * Math.PI;
                    // acos(1 - 2u) makes the cosine of phi uniform, which spreads directions
                    // evenly over the sphere instead of bunching them at the poles; dy is then
                    // scaled by 0.8 and raised by 0.1.
                    double phi = Math.acos(1.0 - 2.0 * random.nextDouble());
                    dx = Math.sin(phi) * Math.cos(theta) * speed;
                    dy = Math.sin(phi) * Math.sin(theta) * speed * 0.8 + 0.1;
                    dz = Math.cos(phi) * speed;
                }
                case DIRECTIONAL -> {
                    // Random jitter of up to ±0.15 per axis is added on top of direction * speed.
                    Vec3 dir = parameters.direction().normalize();
                    float spread = 0.3f;
                    dx = dir.x * speed + (random.nextFloat() - 0.5f) * spread;
                    dy = dir.y * speed + (random.nextFloat() - 0.5f) * spread;
                    dz = dir.z * speed + (random.nextFloat() - 0.5f) * spread;
                }
                case TRAIL -> {
                    // Small slow spark motes along the direction, drifting slightly upward
                    Vec3 dir = parameters.direction().normalize();
                    // Compared with DIRECTIONAL, this uses half the speed, a narrower jitter of
                    // ±0.06 and a +0.02 upward bias.
                    float trailSpeed = speed * 0.5f;
                    float spread = 0.12f;
                    dx = dir.x * trailSpeed + (random.nextFloat() - 0.5f) * spread;
                    dy = dir.y * trailSpeed + (random.nextFloat() - 0.5f) * spread + 0.02;
                    dz = dir.z * trailSpeed + (random.nextFloat() - 0.5f) * spread;
                }
                case STATIONARY -> {
                    // Gentle floating drift
                    dx = (random.nextFloat() - 0.5f) * 0.002;
                    dy = (random.nextFloat() - 0.5f) * 0.002;
                    dz = (random.nextFloat() - 0.5f) * 0.002;
                }
                case VACUUM -> { 
                    // Passes the caller's vector through unchanged; the constructor treats it as
                    // the VACUUM offset from the spawn point, not as a velocity.
                    dx = vx; dy = vy; dz = vz; 
                }
                default -> { dx = 0; dy = 0; dz = 0; }
            }

            return new CubeSparkParticle(level, x, y, z, dx, dy, dz, parameters);
        }
    }
}
