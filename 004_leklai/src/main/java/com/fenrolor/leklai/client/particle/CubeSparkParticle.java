/*
 * Simulates and draws one tumbling, coloured cube whose behaviour follows a CubeSparkEffect.
 * Factory turns the effect's mode and speed into a starting velocity, which the constructor stores
 * either as a real velocity or, in VACUUM mode, as an offset from the spawn point. Each
 * method_3070 tick saves the current position as the previous one, moves the cube by physics or by
 * the vacuum easing curve, and updates currentColor and rotAngle. extract then blends saved and
 * current positions by partialTick and emits six double-sided faces sized by age.
 */
package com.fenrolor.leklai.client.particle;

import com.fenrolor.leklai.client.renderer.LeklaiParticleRenderTypes;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_12249;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3532;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;
import net.minecraft.class_9848;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.jspecify.annotations.NonNull;

@Environment(EnvType.CLIENT)
public class CubeSparkParticle extends class_703 {
    /**
     * Half edge length at age 0; extract scales it by age, so the drawn cube is twice this wide at
     * most.
     */
    private final float halfSizeStart;
    private final List<Integer> gradient;
    private final CubeEmitterMode mode;

    // Cached vacuum interpolation values
    private final double xStart, yStart, zStart;
    /**
     * Only set in VACUUM mode, where target holds the speed arguments used as an offset from
     * start; other modes leave all six at 0.
     */
    private final double xTarget, yTarget, zTarget;

    // Custom physics
    private final float particleGravity;
    private final boolean bounce;
    private final float drag;

    // Per-cube rotation state
    private final float rotAxisX, rotAxisY, rotAxisZ;
    private final float rotSpeed;
    private float rotAngle;

    private int currentColor;

    protected CubeSparkParticle(class_638 level, double x, double y, double z,
                                double xSpeed, double ySpeed, double zSpeed, CubeSparkEffect effect) {
        super(level, x, y, z);
        this.mode = effect.mode();
        this.gradient = effect.gradient();

        // For scale 2 and a random value of 0.5 this gives 2 × (0.03 + 0.015) = 0.09.
        this.halfSizeStart = effect.scale() * (0.03F + level.method_8409().method_43057() * 0.03F);
        // Clamping to at least 1 keeps the age divisions in the tick and in extract away from
        // zero; with base 30 the random bound passed is 30/2 + 1 = 16.
        int baseLifetime = Math.max(effect.baseLifetime(), 1);
        this.field_3847 = baseLifetime + level.method_8409().method_43048(baseLifetime / 2 + 1);

        this.particleGravity = effect.gravity();
        this.bounce = effect.bounce();
        this.drag = effect.drag();

        this.field_3862 = false;

        // The speed arguments mean a per-tick velocity normally, but in VACUUM the offset the cube
        // is placed at before being pulled back; final fields must be assigned in both branches,
        // hence the zeros.
        if (mode == CubeEmitterMode.VACUUM) {
            this.xStart = x;
            this.yStart = y;
            this.zStart = z;
            this.xTarget = xSpeed;
            this.yTarget = ySpeed;
            this.zTarget = zSpeed;
            this.field_3852 = 0;
            this.field_3869 = 0;
            this.field_3850 = 0;
        } else {
            this.xStart = 0;
            this.yStart = 0;
            this.zStart = 0;
            this.xTarget = 0;
            this.yTarget = 0;
            this.zTarget = 0;
            this.field_3852 = xSpeed;
            this.field_3869 = ySpeed;
            this.field_3850 = zSpeed;
        }

        // Random rotation axis for tumbling cubes
        class_5819 rand = level.method_8409();
        float ax = rand.method_43057() - 0.5f;
        float ay = rand.method_43057() - 0.5f;
        float az = rand.method_43057() - 0.5f;
        float len = class_3532.method_15355(ax * ax + ay * ay + az * az);
        // Guards the division below: if all three random values land near 0.5 the vector has
        // almost no length, so the Y axis is used instead.
        if (len < 0.001f) { ax = 0; ay = 1; az = 0; len = 1; }
        this.rotAxisX = ax / len;
        this.rotAxisY = ay / len;
        this.rotAxisZ = az / len;
        // With a random float u this is 3 + 8u with a random sign, e.g. u = 0.5 gives ±7, which
        // becomes ±0.7 radians per tick after the 0.1 factor.
        this.rotSpeed = (3.0f + rand.method_43057() * 8.0f) * (rand.method_43056() ? 1 : -1);
        this.rotAngle = rand.method_43057() * 6.2831855F;

        this.currentColor = sampleGradient(0);
    }

    /**
     * Maps ageRatio over the list in equal segments: with three colours and ageRatio 0.75, scaled
     * is 1.5, index 1 and frac 0.5, halfway between entries 1 and 2; at 1.0 the index is capped at
     * size − 2 with frac 1, giving the last colour while index + 1 stays in range.
     */
    private int sampleGradient(float ageRatio) {
        // An empty list gives opaque white and a single entry is used alone, since the blend below
        // needs two neighbours.
        if (gradient.isEmpty()) return 0xFFFFFFFF;
        if (gradient.size() == 1) return gradient.getFirst() | 0xFF000000;

        float scaled = ageRatio * (gradient.size() - 1);
        int index = Math.min((int) scaled, gradient.size() - 2);
        float frac = scaled - index;

        // OR-ing in 0xFF000000 forces each entry opaque, so list values only need RGB; the tick
        // replaces alpha afterwards where fading applies.
        int c1 = gradient.get(index) | 0xFF000000;
        int c2 = gradient.get(index + 1) | 0xFF000000;
        return class_9848.method_61319(frac, c1, c2);
    }

    @Override
    public void method_3069(double x, double y, double z) {
        // Only VACUUM particles offset the box from method_3064 and call method_3072 here; in
        // other modes the call does nothing, and the tick writes position fields directly.
        if (mode == CubeEmitterMode.VACUUM) {
            this.method_3067(this.method_3064().method_989(x, y, z));
            this.method_3072();
        }
    }

    @Override
    public void method_3070() {
        // Saving the pre-move position first is what lets extract interpolate; without it the cube
        // would jump once per tick.
        this.field_3858 = this.field_3874;
        this.field_3838 = this.field_3854;
        this.field_3856 = this.field_3871;

        // Post-increment compares the old age, so when the particle survives its new age is at
        // most the lifetime and every ageRatio below is at most 1.
        if (this.field_3866++ >= this.field_3847) {
            this.method_3085();
            return;
        }

        if (mode == CubeEmitterMode.VACUUM) {
            float ageRatio = (float) this.field_3866 / this.field_3847;
            // Quadratic easing: drifts slightly outward before being pulled back to the start
            float easing = -ageRatio + ageRatio * ageRatio * 2.0F;
            float movement = 1.0F - easing;

            this.field_3874 = xStart + xTarget * movement;
            this.field_3854 = yStart + yTarget * movement;
            this.field_3871 = zStart + zTarget * movement;

            // Alpha fades in over the lifetime
            int gradColor = sampleGradient(ageRatio);
            // At ageRatio 0.5 alpha is 127, so the cube is fully opaque only as it reaches the
            // start point.
            int alpha = class_3532.method_15340((int) (ageRatio * 255.0f), 0, 255);
            this.currentColor = (alpha << 24) | (gradColor & 0x00FFFFFF);
        } else {
            // Physics-based movement
            this.field_3869 -= particleGravity;

            this.field_3874 += this.field_3852;
            this.field_3854 += this.field_3869;
            this.field_3871 += this.field_3850;

            // Ground bounce
            if (bounce && this.field_3869 < 0) {
                class_2338 pos = class_2338.method_49637(this.field_3874, this.field_3854, this.field_3871);
                class_2680 blockState = this.field_3851.method_8320(pos);
                if (blockState.method_51367()) {
                    this.field_3869 = -this.field_3869 * 0.4;
                    this.field_3852 *= 0.7;
                    this.field_3850 *= 0.7;
                    this.field_3854 = pos.method_10264() + 1;
                }
            }

            // Drag
            this.field_3852 *= drag;
            this.field_3850 *= drag;

            // Color + alpha
            float ageRatio = (float) this.field_3866 / this.field_3847;
            int gradColor = sampleGradient(ageRatio);

            // The gradient's opaque alpha holds until 80% of the lifetime, then falls linearly:
            // ageRatio 0.9 gives fadeAlpha 0.5 and alpha 127, and 1.0 gives 0.
            if (ageRatio > 0.8f) {
                float fadeAlpha = 1.0f - (ageRatio - 0.8f) / 0.2f;
                int alpha = class_3532.method_15340((int) (fadeAlpha * 255.0f), 0, 255);
                this.currentColor = (alpha << 24) | (gradColor & 0x00FFFFFF);
            } else {
                this.currentColor = gradColor;
            }
        }

        // Update rotation
        rotAngle += rotSpeed * 0.1f;
    }

    @Override
    public @NotNull class_3999 method_74274() {
        return LeklaiParticleRenderTypes.CUBE_SPARK;
    }

    public void extract(class_4597.class_4598 bufferSource, class_4587 poseStack, class_4184 camera, float partialTick) {
        class_243 cameraPos = camera.method_71156();
        class_4588 buffer = bufferSource.method_73477(class_12249.method_76003());

        float renderX = (float) class_3532.method_16436(partialTick, this.field_3858, this.field_3874);
        float renderY = (float) class_3532.method_16436(partialTick, this.field_3838, this.field_3854);
        float renderZ = (float) class_3532.method_16436(partialTick, this.field_3856, this.field_3871);

        // Includes partialTick, so in the last frame it can exceed 1, which the size check below
        // absorbs.
        float ageRatio = (this.field_3866 + partialTick) / this.field_3847;

        // Vacuum mode grows in, others shrink over their lifetime
        float half;
        if (mode == CubeEmitterMode.VACUUM) {
            // Size is 1 − (1 − t)², growing fast then levelling off: t = 0.5 gives 0.75 of
            // halfSizeStart.
            float size = 1.0f - ageRatio;
            size *= size;
            size = 1.0f - size;
            half = halfSizeStart * size;
        } else {
            half = halfSizeStart * (1.0f - ageRatio);
        }

        // Skips cubes that have almost vanished, such as VACUUM cubes at age 0 or others at end of
        // life; returning before the push keeps push and pop balanced.
        if (half <= 0.001f) return;

        poseStack.method_22903();
        poseStack.method_22904(renderX - cameraPos.field_1352, renderY - cameraPos.field_1351, renderZ - cameraPos.field_1350);

        // Apply per-cube rotation
        float currentAngle = rotAngle + rotSpeed * 0.1f * partialTick;
        Quaternionf rot = new Quaternionf().setAngleAxis(currentAngle, rotAxisX, rotAxisY, rotAxisZ);
        poseStack.method_22907(rot);

        Matrix4f pose = poseStack.method_23760().method_23761();

        // currentColor is set per tick, so colour and fade step per tick while position and
        // rotation interpolate.
        float r = class_9848.method_65101(currentColor);
        float g = class_9848.method_65102(currentColor);
        float b = class_9848.method_65103(currentColor);
        float a = class_9848.method_65100(currentColor);

        // Draw all 6 faces of the cube
        drawFace(buffer, pose, -half,  half, -half,   half,  half, -half,   half,  half,  half,  -half,  half,  half, r, g, b, a);
        drawFace(buffer, pose, -half, -half,  half,   half, -half,  half,   half, -half, -half,  -half, -half, -half, r, g, b, a);
        drawFace(buffer, pose, -half, -half,  half,  -half,  half,  half,   half,  half,  half,   half, -half,  half, r, g, b, a);
        drawFace(buffer, pose,  half, -half, -half,   half,  half, -half,  -half,  half, -half,  -half, -half, -half, r, g, b, a);
        drawFace(buffer, pose,  half, -half,  half,   half,  half,  half,   half,  half, -half,   half, -half, -half, r, g, b, a);
        drawFace(buffer, pose, -half, -half, -half,  -half,  half, -half,  -half,  half,  half,  -half, -half,  half, r, g, b, a);

        poseStack.method_22909();
    }

    private void drawFace(class_4588 buffer, Matrix4f pose,
                          float x1, float y1, float z1,
                          float x2, float y2, float z2,
                          float x3, float y3, float z3,
                          float x4, float y4, float z4,
                          float r, float g, float b, float a) {
        buffer.method_22918(pose, x1, y1, z1).method_22915(r, g, b, a);
        buffer.method_22918(pose, x2, y2, z2).method_22915(r, g, b, a);
        buffer.method_22918(pose, x3, y3, z3).method_22915(r, g, b, a);
        buffer.method_22918(pose, x4, y4, z4).method_22915(r, g, b, a);

        // Reverse winding
        buffer.method_22918(pose, x1, y1, z1).method_22915(r, g, b, a);
        buffer.method_22918(pose, x4, y4, z4).method_22915(r, g, b, a);
        buffer.method_22918(pose, x3, y3, z3).method_22915(r, g, b, a);
        buffer.method_22918(pose, x2, y2, z2).method_22915(r, g, b, a);
    }

    @Environment(EnvType.CLIENT)
    public record Factory(class_4002 sprites) implements class_707<CubeSparkEffect> {
        @Override
        public @NonNull class_703 method_3090(CubeSparkEffect parameters, @NonNull class_638 level,
                                                  double x, double y, double z,
                                                  double xSpeed, double ySpeed, double zSpeed,
                                                  class_5819 random) {
            // With a random float u this is speed × (0.5 + 0.5u): speed 0.4 and u = 0.5 give 0.3.
            float speedVariation = parameters.speed() * (0.5f + random.method_43057() * 0.5f);

            double finalXSpeed, finalYSpeed, finalZSpeed;

            switch (parameters.mode()) {
                case BURST -> {
                    // Radial sphere explosion
                    double theta = random.method_43058() * 2.0 * Math.PI;
                    // Drawing phi as acos(1 − 2u) spreads directions evenly over the sphere rather
                    // than bunching them at its poles; the vertical part is then scaled by 0.8 and
                    // raised by 0.1.
                    double phi = Math.acos(1.0 - 2.0 * random.method_43058());
                    finalXSpeed = Math.sin(phi) * Math.cos(theta) * speedVariation;
                    finalYSpeed = Math.sin(phi) * Math.sin(theta) * speedVariation * 0.8 + 0.1;
                    finalZSpeed = Math.cos(phi) * speedVariation;
                }
                case TRAIL -> {
                    // Trail cubes move at half the varied speed along the direction after
                    // method_1029, plus per-axis jitter of (u − 0.5) × 0.12 and a 0.02 upward
                    // nudge.
                    class_243 dir = parameters.direction().method_1029();
                    float spread = 0.12f;
                    finalXSpeed = dir.field_1352 * speedVariation * 0.5 + (random.method_43057() - 0.5f) * spread;
                    finalYSpeed = dir.field_1351 * speedVariation * 0.5 + (random.method_43057() - 0.5f) * spread + 0.02;
                    finalZSpeed = dir.field_1350 * speedVariation * 0.5 + (random.method_43057() - 0.5f) * spread;
                }
                case DIRECTIONAL -> {
                    class_243 dir = parameters.direction().method_1029();
                    // Full varied speed with jitter of (u − 0.5) × 0.3 per axis, a wider spread
                    // than TRAIL.
                    float spread = 0.3f;
                    finalXSpeed = dir.field_1352 * speedVariation + (random.method_43057() - 0.5f) * spread;
                    finalYSpeed = dir.field_1351 * speedVariation + (random.method_43057() - 0.5f) * spread;
                    finalZSpeed = dir.field_1350 * speedVariation + (random.method_43057() - 0.5f) * spread;
                }
                case STATIONARY -> {
                    // Effect speed is ignored; each axis gets only (u − 0.5) × 0.002, and with the
                    // preset's drag 1 and gravity 0 that drift never decays.
                    finalXSpeed = (random.method_43057() - 0.5f) * 0.002;
                    finalYSpeed = (random.method_43057() - 0.5f) * 0.002;
                    finalZSpeed = (random.method_43057() - 0.5f) * 0.002;
                }
                case VACUUM -> {
                    // Passed through as given: the constructor stores them as the offset where the
                    // cube appears relative to the spawn point it is pulled back to.
                    finalXSpeed = xSpeed;
                    finalYSpeed = ySpeed;
                    finalZSpeed = zSpeed;
                }
                // Any mode without its own case spawns with zero velocity.
                default -> {
                    finalXSpeed = 0;
                    finalYSpeed = 0;
                    finalZSpeed = 0;
                }
            }

            return new CubeSparkParticle(level, x, y, z, finalXSpeed, finalYSpeed, finalZSpeed, parameters);
        }
    }
}
