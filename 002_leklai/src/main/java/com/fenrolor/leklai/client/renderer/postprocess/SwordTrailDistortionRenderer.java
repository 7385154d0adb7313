/*
 * Draws a screen-space distortion along sword trails: each frame it takes every trail from
 * SwordTrailManager that has distortion on and at least two points, renders each trail's segments
 * as quads into a mask, then writes four uniforms and runs a post chain. It follows the same steps
 * as HeatDistortionRenderer, with its own static PostProcessResources and time counter, created
 * lazily on the first frame with a qualifying trail and released by close().
 */
package com.fenrolor.leklai.client.renderer.postprocess;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.manager.SwordTrailManager;
import com.fenrolor.leklai.client.renderer.LeklaiRenderTypes;
import com.fenrolor.leklai.client.util.SwordTrail;
import com.fenrolor.leklai.client.util.SwordTrailConfig;
import com.fenrolor.leklai.client.util.SwordTrailPoint;

import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_156;
import net.minecraft.class_243;
import net.minecraft.class_279;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

/**
 * GPU-based screen-space sword trail distortion using PostProcessResources + UBO.
 * <p>
 * 1. renderMaskPass → renders trail quads to the mask target (resources.maskTarget),
 * cleared first via clearMask() so only this frame's trails are visible.
 * 2. applyPostEffect → writes time + uniforms into the uniform buffer,
 * then runs the post chain via executePostChain.
 */
@Environment(EnvType.CLIENT)
public final class SwordTrailDistortionRenderer {
    /**
     * POST_CHAIN_ID selects the effect; MASK_TARGET_ID is both the mask given to
     * PostProcessResources and an external target in the chain lookup.
     */
    private static final class_2960 POST_CHAIN_ID = Leklai.id("sword_trail_distortion");
    private static final class_2960 MASK_TARGET_ID = Leklai.id("sword_trail_mask");

    private static PostProcessResources resources;
    private static float timeAccumulator;

    private SwordTrailDistortionRenderer() {}

    public static void init() {
        WorldRenderEvents.AFTER_ENTITIES.register(context -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 == null) return;

            // Every trail with distortion enabled and at least two points —
            // selected by flag, not by range or distance.
            List<SwordTrail> distortionTrails = SwordTrailManager.getAllTrails().stream()
                    .filter(t -> t.config().distortion() && t.points().size() >= 2)
                    .toList();

            // No qualifying trails means no resource creation, mask clear or post pass this frame.
            if (distortionTrails.isEmpty()) return;

            float partialTick = mc.method_61966().method_60637(false);
            class_4184 camera = context.gameRenderer().method_19418();
            class_4587 poseStack = context.matrices();
            class_4597.class_4598 bufferSource = (class_4597.class_4598) context.consumers();

            // --- lazy resource init ---
            if (resources == null) {
                // Four floats, 16 bytes, one for each write in applyPostEffect.
                resources = new PostProcessResources(
                        "leklai_sword_trail_mask",
                        MASK_TARGET_ID,
                        "TrailDistortConfig",
                        4 * Float.BYTES // time, strength, noiseScale, baseWidth
                );
            }

            resources.ensureMask(mc);
            resources.clearMask();

            // --- render trail quads to mask map ---
            renderMaskPass(distortionTrails, poseStack, bufferSource, camera.method_71156());

            // --- apply post-chain ---
            applyPostEffect(mc, partialTick);
        });
    }

    /**
     * Nulling resources lets the next frame with a trail recreate them, and time restarts from
     * zero.
     */
    public static void close() {
        if (resources != null) {
            resources.close();
            resources = null;
        }
        timeAccumulator = 0;
    }

    // -----------------------------------------------------------------------
    // Mask pass — trail quads written to the mask target via override
    // -----------------------------------------------------------------------

    private static void renderMaskPass(List<SwordTrail> trails, class_4587 poseStack, class_4597.class_4598 bufferSource, class_243 camPos) {
        // If the mask texture is missing nothing is drawn, but applyPostEffect still runs
        // afterwards.
        if (resources.getMaskTarget() == null || resources.getMaskTarget().method_71639() == null) return;

        RenderSystem.outputColorTextureOverride = resources.getMaskTarget().method_71639();
        // One consumer serves all trails; its quads are batched and flushed once after the loop,
        // while the output override still targets the mask.
        class_4588 consumer = bufferSource.method_73477(LeklaiRenderTypes.SWORD_TRAIL_DISTORTION_MASK);

        for (SwordTrail trail : trails) {
            List<SwordTrailPoint> points = trail.points();
            SwordTrailConfig config = trail.config();
            // The clock is read once per trail and passed with lifetimeMs to getAlpha to work out
            // each point's alpha.
            long now = class_156.method_658();
            float lifetimeMs = config.lifetimeMs();

            // World → camera-relative
            poseStack.method_22903();
            // Trail points are in world space, so shifting by minus the camera position places
            // them relative to the camera, as the heat renderer does with its per-source offsets.
            poseStack.method_22904(-camPos.field_1352, -camPos.field_1351, -camPos.field_1350);
            class_4587.class_4665 pose = poseStack.method_23760();

            // A trail of n points yields up to n-1 quads, one per pair of neighbours; the filter
            // in init keeps n at 2 or more, so the divisions below never divide by zero.
            for (int i = 0; i < points.size() - 1; i++) {
                SwordTrailPoint p0 = points.get(i);
                SwordTrailPoint p1 = points.get(i + 1);

                float alpha0 = p0.getAlpha(now, lifetimeMs, config.maxAlpha());
                float alpha1 = p1.getAlpha(now, lifetimeMs, config.maxAlpha());

                // Segments whose ends are both at or below 0.001 alpha are skipped as invisible.
                if (alpha0 <= 0.001f && alpha1 <= 0.001f) continue;

                // UV.y gradient: first point (i=0) → 1.0, last point → 0.0
                // so the shader sees the full [0,1] range along the trail
                float v0 = 1.0f - ((float) i / (points.size() - 1));
                // For 5 points, segment i=1 gets v0 = 1 - 1/4 = 0.75 and v1 = 1 - 2/4 = 0.5.
                float v1 = 1.0f - ((float) (i + 1) / (points.size() - 1));

                // Vertices run base, tip, tip, base so the four corners form one quad, with u at 0
                // on the base edge and 1 on the tip edge.
                maskVertex(consumer, pose, p0.base,       0f, v0, alpha0);
                maskVertex(consumer, pose, p0.tip,        1f, v0, alpha0);
                maskVertex(consumer, pose, p1.tip,        1f, v1, alpha1);
                maskVertex(consumer, pose, p1.base,       0f, v1, alpha1);
            }

            poseStack.method_22909();
        }

        bufferSource.method_22994(LeklaiRenderTypes.SWORD_TRAIL_DISTORTION_MASK);
        RenderSystem.outputColorTextureOverride = null;
    }

    /**
     * Writes a white vertex with a fixed upward normal, the overlay constant and light 15728880,
     * the same value as the heat renderer's 0xF000F0, so only position, UVs and alpha differ
     * between vertices.
     */
    private static void maskVertex(class_4588 consumer, class_4587.class_4665 pose, class_243 pos, float u, float v, float alpha) {
        consumer.method_56824(pose, (float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350)
                .method_60831(pose, 0f, 1f, 0f) // upward normal
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(15728880)
                .method_22915(1f, 1f, 1f, alpha); // alpha carries the mask strength
    }

    // -----------------------------------------------------------------------
    // Post-chain apply — same pattern as HeatDistortionRenderer
    // -----------------------------------------------------------------------

    private static void applyPostEffect(class_310 mc, float partialTick) {
        class_279 postChain = mc.method_62887().method_62941(POST_CHAIN_ID,
                Set.of(class_279.field_53104, MASK_TARGET_ID));
        if (postChain == null) return;

        resources.patchUniforms(postChain);

        // Time grows by partialTick * 0.05 on each frame that reaches this point.
        timeAccumulator += partialTick * 0.05f;
        try (GpuBuffer.MappedView view = RenderSystem.getDevice().createCommandEncoder()
                .mapBuffer(resources.getUniformBuffer(), false, true)) {
            // Sequential float writes put time at byte 0, strength at 4, noiseScale at 8 and
            // baseWidth at 12, filling the 16 bytes allocated for the block.
            Std140Builder builder = Std140Builder.intoBuffer(view.data());
            builder.putFloat(timeAccumulator); // 0: time
            builder.putFloat(0.06f);           // 1: strength
            builder.putFloat(0.012f);          // 2: noiseScale
            builder.putFloat(0.5f);            // 3: baseWidth
        }

        // Runs only after the mapping has closed, so the chain sees the values just written.
        resources.executePostChain(postChain, MASK_TARGET_ID);
    }
}
