/*
 * Draws distortion-enabled sword trails into a separate mask target, then runs a post chain over
 * the main image that reads that mask. onLevelRender checks whether any trail qualifies, creates
 * the shared resources on first use, and clears the mask. It then draws one straight quad per
 * point pair, with alpha taken from the lifetime fade, advances timeAccumulator and sets hasMask.
 * The PostEffectManager callback registered in the static block reads and resets hasMask, writes
 * the time and three constants into the uniform buffer, and executes the chain. close releases the
 * resources and resets the state.
 */
package com.fenrolor.leklai.client.renderer.postprocess;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.event.SwordTrailEvent;
import com.fenrolor.leklai.client.renderer.LeklaiRenderTypes;
import com.fenrolor.leklai.client.util.ClientTime;
import com.fenrolor.leklai.client.util.SwordTrail;
import com.fenrolor.leklai.client.util.SwordTrailConfig;
import com.fenrolor.leklai.client.util.SwordTrailPoint;
import com.fenrolor.plateau.client.v1.postprocess.PostEffectManager;
import com.fenrolor.plateau.client.v1.postprocess.PostProcessResources;

import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.phys.Vec3;

/**
 * Sword trail heat distortion renderer.
 *
 * <p>Renders each active {@link SwordTrail} with distortion enabled as a ribbon into
 * a dedicated {@code sword_trail_mask} target using
 * {@link LeklaiRenderTypes#SWORD_TRAIL_DISTORTION_MASK}, then runs the
 * {@code sword_trail_distortion} post chain with that mask.
 *
 * <p>Hooks via plateau's {@link PostEffectManager}.
 */
@Environment(EnvType.CLIENT)
public final class SwordTrailDistortionRenderer {

    private static final Identifier POST_CHAIN_ID = Leklai.id("sword_trail_distortion");
    /**
     * This is requested from the shader manager together with the main target when the chain is
     * loaded, and the chain is executed with it.
     */
    private static final Identifier MASK_TARGET_ID = Leklai.id("sword_trail_mask");

    /**
     * Created on the first frame that has a qualifying trail and reused after that. It is null
     * again after close.
     */
    private static PostProcessResources resources;
    /**
     * Grows by 0.05 per game tick, so 20 ticks add 1.0.
     */
    private static float timeAccumulator;
    /**
     * Hands off from the level render pass to the apply callback, telling it that a mask was
     * written this frame.
     */
    private static boolean hasMask;

    static {
        // Registration happens when the class is first initialized, so the callback exists only
        // once this class has been used.
        PostEffectManager.register(SwordTrailDistortionRenderer::applyIfReady, SwordTrailDistortionRenderer::close);
    }

    private SwordTrailDistortionRenderer() {
    }

    public static void onLevelRender(LevelRenderContext context) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        // A one-element array is used because the lambda can only capture effectively final
        // locals.
        boolean[] anyDistortion = {false};
        SwordTrailEvent.forEachTrail(t -> {
            // This uses the same filter as renderMaskPass, so a frame that passes here always has
            // at least one trail to draw.
            if (t.config().distortion() && t.points().size() >= 2) {
                anyDistortion[0] = true;
            }
        });
        if (!anyDistortion[0]) {
            return;
        }

        float deltaTicks = mc.getDeltaTracker().getGameTimeDeltaTicks();

        if (resources == null) {
            resources = new PostProcessResources(
                    "leklai_sword_trail_mask", MASK_TARGET_ID, "TrailDistortConfig", 16);
        }
        resources.ensureMask(mc);
        // Cleared every frame so that quads from earlier frames do not stay in the mask.
        resources.clearMask();

        renderMaskPass(context.poseStack(), context.bufferSource());

        timeAccumulator += deltaTicks * 0.05f;
        hasMask = true;
    }

    public static void close() {
        if (resources != null) {
            resources.close();
            resources = null;
        }
        timeAccumulator = 0;
        hasMask = false;
    }

    private static void applyIfReady(Minecraft mc, float partialTick, GraphicsResourceAllocator allocator) {
        boolean ready = hasMask;
        // Reset before checking, so a frame where onLevelRender returned early does not reuse the
        // previous mask.
        hasMask = false;
        if (!ready) {
            return;
        }
        applyPostEffect(mc, allocator);
    }

    private static void renderMaskPass(PoseStack poseStack, MultiBufferSource.BufferSource bufferSource) {
        if (resources.getMaskTarget() == null || resources.getMaskTarget().getColorTextureView() == null) {
            return;
        }

        // While this override is set, draws that are flushed write colour into the mask texture
        // instead of the main target.
        RenderSystem.outputColorTextureOverride = resources.getMaskTarget().getColorTextureView();

        VertexConsumer consumer = bufferSource.getBuffer(LeklaiRenderTypes.SWORD_TRAIL_DISTORTION_MASK);
        long now = ClientTime.currentMillis();

        SwordTrailEvent.forEachTrail(trail -> {
            if (!trail.config().distortion() || trail.points().size() < 2) {
                return;
            }
            List<SwordTrailPoint> points = trail.points();
            SwordTrailConfig config = trail.config();
            float lifetimeMs = config.lifetimeMs();
            float maxAlpha = ARGB.alphaFloat(config.color());

            poseStack.pushPose();
            PoseStack.Pose pose = poseStack.last();

            // There is no spline or subdivision here; each point pair becomes one straight quad.
            for (int i = 0; i < points.size() - 1; i++) {
                SwordTrailPoint p0 = points.get(i);
                SwordTrailPoint p1 = points.get(i + 1);
                float alpha0 = maxAlpha * p0.getLifetimeFade(now, lifetimeMs);
                float alpha1 = maxAlpha * p1.getLifetimeFade(now, lifetimeMs);
                if (alpha0 <= 0.001f && alpha1 <= 0.001f) {
                    continue;
                }
                // V runs from 1 at the first point to 0 at the last, matching the visible ribbon.
                float v0 = 1.0f - (float) i / (points.size() - 1);
                float v1 = 1.0f - (float) (i + 1) / (points.size() - 1);

                // Quad strip: base[i] -> tip[i] -> tip[i+1] -> base[i+1].
                // U = 0 at base, 1 at tip.
                // Alpha interpolates between segments so the intensity ramps
                // smoothly along the trail.
                maskVertex(consumer, pose, p0.base(), 0, v0, alpha0);
                maskVertex(consumer, pose, p0.tip(),  1, v0, alpha0);
                maskVertex(consumer, pose, p1.tip(),  1, v1, alpha1);
                maskVertex(consumer, pose, p1.base(), 0, v1, alpha1);
            }
            poseStack.popPose();
        });

        // Flushed while the override is still set so that the trail quads reach the mask. The
        // override is cleared afterwards.
        bufferSource.endBatch(LeklaiRenderTypes.SWORD_TRAIL_DISTORTION_MASK);
        RenderSystem.outputColorTextureOverride = null;
    }

    /**
     * The colour is white and the normal is fixed, so only the per-vertex alpha carries
     * information into the mask.
     */
    private static void maskVertex(VertexConsumer consumer, PoseStack.Pose pose, Vec3 pos, float u, float v, float alpha) {
        consumer.addVertex(pose, (float) pos.x, (float) pos.y, (float) pos.z)
                .setNormal(pose, 0f, 1f, 0f)       // y-up
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)                // fullbright
                .setColor(1f, 1f, 1f, alpha);      // per-vertex alpha
    }

    private static void applyPostEffect(Minecraft mc, GraphicsResourceAllocator allocator) {
        PostChain postChain = mc.getShaderManager().getPostChain(
                POST_CHAIN_ID, Set.of(PostChain.MAIN_TARGET_ID, MASK_TARGET_ID));
        if (postChain == null) {
            return;
        }

        resources.patchUniforms(postChain);

        try (GpuBuffer.MappedView view = RenderSystem.getDevice()
                .createCommandEncoder()
                .mapBuffer(resources.getUniformBuffer(), false, true)) {
            // The order of the putFloat calls defines the layout of the uniform block, with time
            // first.
            Std140Builder builder = Std140Builder.intoBuffer(view.data());
            builder.putFloat(timeAccumulator);  // time
            builder.putFloat(0.06f);
            builder.putFloat(0.012f);
            builder.putFloat(0.04f);
        }

        // The chain reads the mask target written earlier in this frame.
        resources.executePostChain(postChain, MASK_TARGET_ID, allocator);
    }
}
