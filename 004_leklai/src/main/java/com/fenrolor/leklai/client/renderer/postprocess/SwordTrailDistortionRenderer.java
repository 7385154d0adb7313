/*
 * Each frame, after entities are drawn, this code draws the sword trails that have distortion
 * turned on into an offscreen mask, then runs a post chain that reads both the main image and that
 * mask. Only trails with at least two points are drawn. All state is static and shared between
 * frames: the config buffer is created once, and the mask target is created again whenever the
 * main target's size changes. The time value keeps growing and is written into the buffer on every
 * frame. The steps must run in this order: resources, clear, mask pass, post effect.
 */
package com.fenrolor.leklai.client.renderer.postprocess;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.manager.SwordTrailManager;
import com.fenrolor.leklai.client.renderer.LeklaiRenderTypes;
import com.fenrolor.leklai.client.util.SwordTrail;
import com.fenrolor.leklai.client.util.SwordTrailConfig;
import com.fenrolor.leklai.client.util.SwordTrailPoint;
import com.fenrolor.leklai.mixin.accessor.PostChainAccessor;
import com.fenrolor.leklai.mixin.accessor.PostPassAccessor;

import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_156;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_279;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_6367;
import net.minecraft.class_9909;
import net.minecraft.class_9922;
import net.minecraft.class_9925;

import org.jspecify.annotations.NonNull;

/**
 * Distortion compositor for sword trails.
 * <p>
 * Flow: render trail quads into a mask RenderTarget → apply a post-chain
 * that samples the scene + mask to visually refract it.
 */
@Environment(EnvType.CLIENT)
public final class SwordTrailDistortionRenderer {

    /**
     * MASK_TARGET_ID is used both in the set of external targets for the chain and in the factory
     * lookup, so the chain has to refer to the mask under this same id.
     */
    private static final class_2960 POST_CHAIN_ID = Leklai.id("sword_trail_distortion");
    private static final class_2960 MASK_TARGET_ID = Leklai.id("sword_trail_mask");

    /**
     * Config buffer matching std140 TrailDistortConfig uniform block:
     *   float time          (offset 0)
     *   float strength      (offset 4)
     *   float chromatic     (offset 8)
     *   float innerClear    (offset 12)
     *   total: 16 bytes
     */
    private static GpuBuffer configBuffer;
    /**
     * Holds a mask the same size as the main target; lastWidth and lastHeight record the size it
     * was created at.
     */
    private static class_6367 maskTarget;
    private static int lastWidth, lastHeight;
    /**
     * This is never reset, and each frame adds partialTick * 0.05; for example, a partialTick of
     * 0.5 adds 0.025.
     */
    private static float timeAccumulator;

    private SwordTrailDistortionRenderer() {
    }

    public static void init() {
        WorldRenderEvents.AFTER_ENTITIES.register(context -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 == null) return;

            // Each ribbon segment joins two consecutive points, so a trail with fewer than two
            // points cannot produce a quad.
            List<SwordTrail> distortionTrails = SwordTrailManager.getAllTrails().stream()
                    .filter(t -> t.config().distortion() && t.points().size() >= 2)
                    .toList();

            // The early return means the buffer and mask are not allocated until a distortion
            // trail first appears.
            if (distortionTrails.isEmpty()) return;

            float partialTick = mc.method_61966().method_60637(false);
            class_4184 camera = context.gameRenderer().method_19418();
            class_4587 poseStack = context.matrices();
            class_4597.class_4598 bufferSource = (class_4597.class_4598) context.consumers();

            // clearMaskTarget and renderMaskPass return without doing anything while maskTarget is
            // null, so ensureResources has to run first.
            ensureResources(mc);
            clearMaskTarget();
            renderMaskPass(distortionTrails, poseStack, bufferSource, camera.method_71156());
            applyPostEffect(mc, partialTick);
        });
    }

    private static void ensureResources(class_310 mc) {
        // Created lazily and only once; the 16 bytes match the four floats that writeUniforms puts
        // into it.
        if (configBuffer == null) {
            configBuffer = RenderSystem.getDevice().createBuffer(
                    () -> "leklai_trail_distort_config",
                    130,
                    16L // 4 floats
            );
        }

        class_276 mainTarget = mc.method_1522();
        int w = mainTarget.field_1482;
        int h = mainTarget.field_1481;
        // On the first call, or when the main target's width or height changes, the old mask has
        // method_1238 called on it before a new one is built at the current size.
        if (maskTarget == null || w != lastWidth || h != lastHeight) {
            if (maskTarget != null) maskTarget.method_1238();
            maskTarget = new class_6367("leklai_sword_trail_mask", w, h, false);
            lastWidth = w;
            lastHeight = h;
        }
    }

    /**
     * Clear the mask render target to transparent (0,0,0,0).
     * Uses an empty render pass with just a color clear — no depth.
     */
    private static void clearMaskTarget() {
        if (maskTarget == null || maskTarget.method_71639() == null) return;

        // The pass is given a clear color of 0 and no depth texture, and it is closed straight
        // away, so its only effect is the clear.
        RenderPass pass = RenderSystem.getDevice().createCommandEncoder()
                .createRenderPass(
                        () -> "Clear sword trail mask",
                        maskTarget.method_71639(), OptionalInt.of(0x00000000),
                        null, OptionalDouble.empty()
                );
        if (pass != null) {
            pass.close();
        }
    }

    /**
     * Render mask pass: trail ribbons only, output to mask target.
     * Sets the global color output override so RenderType targets the mask.
     */
    private static void renderMaskPass(List<SwordTrail> trails,
                                        class_4587 poseStack, class_4597.class_4598 bufferSource,
                                        class_243 camPos) {
        if (maskTarget == null || maskTarget.method_71639() == null) return;

        // Point the global color output to the mask target
        RenderSystem.outputColorTextureOverride = maskTarget.method_71639();

        class_4588 consumer = bufferSource.method_73477(LeklaiRenderTypes.SWORD_TRAIL_DISTORTION_MASK);

        for (SwordTrail trail : trails) {
            List<SwordTrailPoint> points = trail.points();
            SwordTrailConfig config = trail.config();
            // The time is read fresh for each trail and compared with each point's timestamp when
            // its alpha is worked out.
            long now = class_156.method_658();
            float lifetimeMs = config.lifetimeMs();

            poseStack.method_22903();
            // Translating by the negative camera position turns the points' world coordinates into
            // coordinates relative to the camera.
            poseStack.method_22904(-camPos.field_1352, -camPos.field_1351, -camPos.field_1350);
            class_4587.class_4665 pose = poseStack.method_23760();

            for (int i = 0; i < points.size() - 1; i++) {
                SwordTrailPoint startPoint = points.get(i);
                SwordTrailPoint endPoint = points.get(i + 1);

                float alpha0 = startPoint.getAlpha(now, lifetimeMs, config.maxAlpha());
                float alpha1 = endPoint.getAlpha(now, lifetimeMs, config.maxAlpha());

                // A segment whose two ends have both faded to near zero adds nothing to the mask,
                // so it is skipped.
                if (alpha0 <= 0.001f && alpha1 <= 0.001f) continue;

                // v runs from 1 at index 0 down to 0 at the last point; with 5 points, segment 0
                // gets v0 = 1 and v1 = 0.75.
                float v0 = 1.0f - (float) i / (points.size() - 1);
                float v1 = 1.0f - (float) (i + 1) / (points.size() - 1);

                // The quad winds base, tip, tip, base, with u = 0 along the base edge and u = 1
                // along the tip edge.
                maskVertex(consumer, pose, startPoint.base, 0, v0, alpha0);
                maskVertex(consumer, pose, startPoint.tip, 1, v0, alpha0);
                maskVertex(consumer, pose, endPoint.tip, 1, v1, alpha1);
                maskVertex(consumer, pose, endPoint.base, 0, v1, alpha1);
            }

            poseStack.method_22909();
        }

        // The batch must be drawn here, while the override is still set; if it were flushed later,
        // the ribbons would be drawn into the main target.
        bufferSource.method_22994(LeklaiRenderTypes.SWORD_TRAIL_DISTORTION_MASK);

        // Restore the global color output override
        RenderSystem.outputColorTextureOverride = null;
    }

    private static void maskVertex(class_4588 consumer, class_4587.class_4665 pose,
                                    class_243 pos, float u, float v, float alpha) {
        // Every vertex is white with an upward normal, so the fade is carried only by the
        // per-vertex alpha.
        consumer.method_56824(pose, (float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350)
                .method_60831(pose, 0, 1, 0)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(15728880) // full bright
                .method_22915(1.0f, 1.0f, 1.0f, alpha);
    }

    /**
     * Apply the distortion post-chain using a frame graph.
     */
    private static void applyPostEffect(class_310 mc, float partialTick) {
        // Both the main target and the mask are declared as external targets; when the chain
        // cannot be obtained, the frame has no distortion.
        class_279 postChain = mc.method_62887().method_62941(
                POST_CHAIN_ID, Set.of(class_279.field_53104, MASK_TARGET_ID));
        if (postChain == null) return;

        // Inject our buffer into all pass custom uniforms, replacing any stale buffers
        patchUniforms(postChain);

        // The growing time value is written before the graph executes, so the passes read this
        // frame's value.
        timeAccumulator += partialTick * 0.05f;

        // Write float data to the buffer via std140 builder
        writeUniforms(timeAccumulator);

        class_276 mainTarget = mc.method_1522();

        class_9909 frameGraphBuilder = new class_9909();
        // The initializer imports both targets into the graph. method_62225 swaps in a new handle
        // when the chain hands one back, and method_62224 returns the current handle, or null for
        // any other id.
        class_279.class_9961 factory = new class_279.class_9961() {
            private class_9925<class_276> main;
            private class_9925<class_276> mask;

            {
                main = frameGraphBuilder.method_61914("main", mainTarget);
                mask = frameGraphBuilder.method_61914("sword_trail_mask", maskTarget);
            }

            @Override
            public void method_62225(class_2960 id, @NonNull class_9925<class_276> handle) {
                if (id.equals(class_279.field_53104)) {
                    main = handle;
                } else if (id.equals(MASK_TARGET_ID)) {
                    mask = handle;
                }
            }

            @Override
            public class_9925<class_276> method_62224(class_2960 id) {
                if (id.equals(class_279.field_53104)) return main;
                if (id.equals(MASK_TARGET_ID)) return mask;
                return null;
            }
        };

        // The passes are added at the main target's size, and only then is the graph executed.
        postChain.method_62234(frameGraphBuilder, mainTarget.field_1482, mainTarget.field_1481, factory);
        frameGraphBuilder.method_61909(class_9922.field_52741);
    }

    /**
     * Patch all post-chain passes to use our shared config buffer for "TrailDistortConfig".
     */
    private static void patchUniforms(class_279 postChain) {
        // For each pass, a TrailDistortConfig buffer that is not the shared one is closed and
        // replaced with the shared one. Passes without that uniform, and passes already patched,
        // are left as they are, so calls after the first change nothing until the chain supplies
        // new buffers.
        var passes = ((PostChainAccessor) postChain).getPasses();
        for (var pass : passes) {
            Map<String, GpuBuffer> uniforms = ((PostPassAccessor) pass).getCustomUniforms();
            GpuBuffer existing = uniforms.get("TrailDistortConfig");
            if (existing != null && existing != configBuffer) {
                existing.close();
                uniforms.put("TrailDistortConfig", configBuffer);
            }
        }
    }

    /**
     * Write distortion config data to the uniform buffer via std140 builder.
     */
    private static void writeUniforms(float time) {
        // The buffer is mapped for writing only and unmapped when the try block ends; the four
        // writes follow the offsets listed in the buffer's doc comment.
        try (var mappedView = RenderSystem.getDevice().createCommandEncoder()
                .mapBuffer(configBuffer, false, true)) {
            Std140Builder builder = Std140Builder.intoBuffer(mappedView.data());
            builder.putFloat(time);            // float time
            // Strength, chromatic and innerClear are constants, so only time changes from one
            // frame to the next.
            builder.putFloat(0.06f);           // float strength
            builder.putFloat(0.012f);          // float chromatic
            builder.putFloat(0.5f);            // float innerClear
        }
    }
}
