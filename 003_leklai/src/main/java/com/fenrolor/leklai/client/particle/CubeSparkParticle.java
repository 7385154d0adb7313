package com.fenrolor.leklai.client.particle;

import com.fenrolor.leklai.client.renderer.LeklaiParticleRenderTypes;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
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
    private final float halfSizeStart;
    private final List<Integer> gradient;
    private final CubeEmitterMode mode;

    // VACUUM lerp fields
    private final double xStart, yStart, zStart;
    private final double xTarget, yTarget, zTarget;

    // Physics mode fields
    private final float particleGravity;
    private final boolean bounce;
    private final float drag;

    // Tumbling — random rotation axis and speed per-particle
    private final float rotAxisX, rotAxisY, rotAxisZ;
    private final float rotSpeed;
    private float rotAngle;

    private int currentColor;

    protected CubeSparkParticle(class_638 level,
                                 double x, double y, double z,
                                 double vx, double vy, double vz,
                                 CubeSparkEffect effect) {
        super(level, x, y, z);
        this.mode = effect.mode();
        this.gradient = effect.gradient();
        // Randomize size per particle for variety
        this.halfSizeStart = effect.scale() * (0.03f + level.method_8409().method_43057() * 0.03f);

        int base = Math.max(effect.baseLifetime(), 1);
        this.field_3847 = base + level.method_8409().method_43048(base / 2 + 1);
        this.particleGravity = effect.gravity();
        this.bounce = effect.bounce();
        this.drag = effect.drag();
        this.field_3862 = false; // no world collision; bouncing is handled manually in tick

        if (mode == CubeEmitterMode.VACUUM) {
            this.xStart = x;             this.yStart = y;             this.zStart = z;
            this.xTarget = vx;           this.yTarget = vy;           this.zTarget = vz;
            this.field_3852 = 0; this.field_3869 = 0; this.field_3850 = 0;
        } else {
            this.xStart = 0; this.yStart = 0; this.zStart = 0;
            this.xTarget = 0; this.yTarget = 0; this.zTarget = 0;
            this.field_3852 = vx; this.field_3869 = vy; this.field_3850 = vz;
        }

        // Random tumble axis (normalized) and speed
        var rand = level.method_8409();
        float rx = rand.method_43057() - 0.5f;
        float ry = rand.method_43057() - 0.5f;
        float rz = rand.method_43057() - 0.5f;
        float len = class_3532.method_15355(rx * rx + ry * ry + rz * rz);
        if (len < 0.001f) { rx = 0; ry = 1; rz = 0; len = 1; }
        this.rotAxisX = rx / len;
        this.rotAxisY = ry / len;
        this.rotAxisZ = rz / len;
        this.rotSpeed = (3f + rand.method_43057() * 8f) * (rand.method_43056() ? 1 : -1);
        this.rotAngle = rand.method_43057() * 6.2831853f; // random initial angle

        this.currentColor = sampleGradient(0f);
    }

    private int sampleGradient(float ageRatio) {
        if (gradient.isEmpty()) return 0xFFFFFFFF;
        if (gradient.size() == 1) return gradient.getFirst() | 0xFF000000;

        float t = ageRatio * (gradient.size() - 1);
        int idx = Math.min((int) t, gradient.size() - 2);
        float frac = t - idx;

        int c1 = gradient.get(idx) | 0xFF000000;
        int c2 = gradient.get(idx + 1) | 0xFF000000;
        return class_9848.method_61319(frac, c1, c2);
    }

    @Override
    public void method_3069(double x, double y, double z) {
        if (mode == CubeEmitterMode.VACUUM) {
            method_3067(method_3064().method_989(x, y, z));
            method_3072();
        }
    }

    @Override
    public void method_3070() {
        this.field_3858 = this.field_3874;
        this.field_3838 = this.field_3854;
        this.field_3856 = this.field_3871;

        if (this.field_3866++ >= this.field_3847) {
            method_3085();
            return;
        }

        if (mode == CubeEmitterMode.VACUUM) {
            float ageRatio = (float) this.field_3866 / this.field_3847;
            float easing = -ageRatio + ageRatio * ageRatio * 2.0f;
            float movement = 1.0f - easing;
            this.field_3874 = xStart + xTarget * movement;
            this.field_3854 = yStart + yTarget * movement;
            this.field_3871 = zStart + zTarget * movement;
            int gradColor = sampleGradient(ageRatio);
            int alphaInt = class_3532.method_15340((int) (ageRatio * 255), 0, 255);
            this.currentColor = (alphaInt << 24) | (gradColor & 0x00FFFFFF);
        } else {
            this.field_3869 -= particleGravity;
            this.field_3874 += this.field_3852;
            this.field_3854 += this.field_3869;
            this.field_3871 += this.field_3850;

            // Simple ground bounce
            if (bounce && this.field_3869 < 0) {
                class_2338 at = class_2338.method_49637(this.field_3874, this.field_3854, this.field_3871);
                if (this.field_3851.method_8320(at).method_51367()) {
                    this.field_3869 = -this.field_3869 * 0.4;
                    this.field_3852 *= 0.7;
                    this.field_3850 *= 0.7;
                    this.field_3854 = at.method_10264() + 1.0;
                }
            }

            this.field_3852 *= drag;
            this.field_3850 *= drag;

            float ageRatio = (float) this.field_3866 / this.field_3847;
            int gradColor = sampleGradient(ageRatio);
            if (ageRatio > 0.8f) {
                float fadeAlpha = 1.0f - (ageRatio - 0.8f) / 0.2f;
                int alphaInt = class_3532.method_15340((int) (fadeAlpha * 255), 0, 255);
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
    public class_3999 method_74274() {
        return LeklaiParticleRenderTypes.CUBE_SPARK;
    }

    public void extract(class_4588 consumer, class_4587 poseStack, class_4184 camera, float partialTick) {
        var cameraPos = camera.method_71156();
        float px = (float) class_3532.method_16436(partialTick, this.field_3858, this.field_3874);
        float py = (float) class_3532.method_16436(partialTick, this.field_3838, this.field_3854);
        float pz = (float) class_3532.method_16436(partialTick, this.field_3856, this.field_3871);

        // Lifetime ratio (0 → 1)
        float ageRatio = (this.field_3866 + partialTick) / this.field_3847;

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

        if (h <= 0.001f) return;

        poseStack.method_22903();
        poseStack.method_22904(px - cameraPos.field_1352, py - cameraPos.field_1351, pz - cameraPos.field_1350);

        // Tumbling rotation (all modes benefit from this)
        float angle = rotAngle + rotSpeed * 0.1f * partialTick;
        poseStack.method_22907(new Quaternionf().setAngleAxis(angle, rotAxisX, rotAxisY, rotAxisZ));

        var matrix = poseStack.method_23760().method_23761();
        float r = class_9848.method_65101(currentColor);
        float g = class_9848.method_65102(currentColor);
        float b = class_9848.method_65103(currentColor);
        float alpha = class_9848.method_65100(currentColor);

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

        poseStack.method_22909();
    }

    private void drawFace(class_4588 consumer, Matrix4f matrix,
                           float x1, float y1, float z1, float x2, float y2, float z2,
                           float x3, float y3, float z3, float x4, float y4, float z4,
                           float r, float g, float b, float a) {
        // Quad, forward winding
        consumer.method_22918(matrix, x1, y1, z1).method_22915(r, g, b, a);
        consumer.method_22918(matrix, x2, y2, z2).method_22915(r, g, b, a);
        consumer.method_22918(matrix, x3, y3, z3).method_22915(r, g, b, a);
        consumer.method_22918(matrix, x4, y4, z4).method_22915(r, g, b, a);
        // Same quad, reversed winding so the face is visible from both sides
        consumer.method_22918(matrix, x1, y1, z1).method_22915(r, g, b, a);
        consumer.method_22918(matrix, x4, y4, z4).method_22915(r, g, b, a);
        consumer.method_22918(matrix, x3, y3, z3).method_22915(r, g, b, a);
        consumer.method_22918(matrix, x2, y2, z2).method_22915(r, g, b, a);
    }

    @Environment(EnvType.CLIENT)
    public record Factory(class_4002 sprites) implements class_707<CubeSparkEffect> {
        @Override
        public @NonNull class_703 method_3090(CubeSparkEffect parameters, @NonNull class_638 level,
                                               double x, double y, double z, double vx, double vy, double vz,
                                               class_5819 random) {
            float speed = parameters.speed() * (0.5f + random.method_43057() * 0.5f);
            double dx, dy, dz;

            switch (parameters.mode()) {
                case BURST -> {
                    // Spherical distribution with a slight upward offset
                    double theta = random.method_43058() * 2.0 * Math.PI;
                    double phi = Math.acos(1.0 - 2.0 * random.method_43058());
                    dx = Math.sin(phi) * Math.cos(theta) * speed;
                    dy = Math.sin(phi) * Math.sin(theta) * speed * 0.8 + 0.1;
                    dz = Math.cos(phi) * speed;
                }
                case DIRECTIONAL -> {
                    class_243 dir = parameters.direction().method_1029();
                    float spread = 0.3f;
                    dx = dir.field_1352 * speed + (random.method_43057() - 0.5f) * spread;
                    dy = dir.field_1351 * speed + (random.method_43057() - 0.5f) * spread;
                    dz = dir.field_1350 * speed + (random.method_43057() - 0.5f) * spread;
                }
                case TRAIL -> {
                    // Small slow spark motes along the direction, drifting slightly upward
                    class_243 dir = parameters.direction().method_1029();
                    float trailSpeed = speed * 0.5f;
                    float spread = 0.12f;
                    dx = dir.field_1352 * trailSpeed + (random.method_43057() - 0.5f) * spread;
                    dy = dir.field_1351 * trailSpeed + (random.method_43057() - 0.5f) * spread + 0.02;
                    dz = dir.field_1350 * trailSpeed + (random.method_43057() - 0.5f) * spread;
                }
                case STATIONARY -> {
                    // Gentle floating drift
                    dx = (random.method_43057() - 0.5f) * 0.002;
                    dy = (random.method_43057() - 0.5f) * 0.002;
                    dz = (random.method_43057() - 0.5f) * 0.002;
                }
                case VACUUM -> { 
                    dx = vx; dy = vy; dz = vz; 
                }
                default -> { dx = 0; dy = 0; dz = 0; }
            }

            return new CubeSparkParticle(level, x, y, z, dx, dy, dz, parameters);
        }
    }
}
