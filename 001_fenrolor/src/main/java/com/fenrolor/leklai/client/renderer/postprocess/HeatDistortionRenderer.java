package com.fenrolor.leklai.client.renderer.postprocess;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.renderer.LeklaiRenderTypes;
import com.fenrolor.leklai.client.renderer.postprocess.impl.DistortionSource;
import com.fenrolor.plateau.client.v1.postprocess.PostEffectManager;
import com.fenrolor.plateau.client.v1.postprocess.PostProcessResources;

import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3fc;

/**
 * Heat distortion post-processing renderer.
 *
 * <p>Renders camera-facing quads with {@link LeklaiRenderTypes#HEAT_DISTORTION_MASK}
 * to a dedicated {@code distortion_mask} render target, then runs the
 * {@code heat_distortion} post chain with that mask.
 *
 * <p>Hooks via plateau's {@link PostEffectManager}.
 * Intensity is per-source, encoded into the mask's alpha channel.
 */
@Environment(EnvType.CLIENT)
public final class HeatDistortionRenderer {

    private static final Identifier POST_CHAIN_ID = Leklai.id("heat_distortion");
    private static final Identifier MASK_TARGET_ID = Leklai.id("distortion_mask");

    private static PostProcessResources resources;
    private static float timeAccumulator;
    private static boolean hasMask;

    static {
        // Registration happens once, when the class is first initialised. The apply and close
        // callbacks exist only after that.
        PostEffectManager.register(HeatDistortionRenderer::applyIfReady, HeatDistortionRenderer::close);
    }

    /**
     * Test mode: when non-null, the renderer draws this procedural source in addition
     * to scanning real entities. Set via {@link #setTestSource(Vec3, float, float)} and
     * cleared via {@link #clearTestSource()}.
     */
    private static DistortionSource testSource;

    private HeatDistortionRenderer() {
    }

    /**
     * Activate the test source at the given world position. The same source is rendered
     * every frame until {@link #clearTestSource} is called.
     */
    public static void setTestSource(Vec3 pos, float radius, float intensity) {
        testSource = new DistortionSource() {
            @Override public Vec3 getDistortionPosition(float pt) { return pos; }
            @Override public float getDistortionRadius() { return radius; }
            @Override public float getDistortionIntensity() { return intensity; }
        };
    }

    /** Remove the test source. */
    public static void clearTestSource() {
        testSource = null;
    }

    /**
     * Per-frame entry point. Writes camera-facing quads into the mask target.
     * Applying the post chain is deferred to the {@link PostEffectManager} callback.
     */
    public static void onLevelRender(LevelRenderContext context) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        Camera camera = context.gameRenderer().getMainCamera();
        // The range is in blocks, around the camera entity's bounding box. For example, a
        // postProcessRange of 4 searches 64 blocks out.
        double range = LeklaiClientConfig.getInstance().postProcessRange * 16;

        // The predicate keeps only DistortionSource entities. The unchecked cast in renderMaskPass
        // depends on this.
        List<Entity> entities = mc.level.getEntitiesOfClass(
                Entity.class,
                camera.entity().getBoundingBox().inflate(range),
                e -> e instanceof DistortionSource);

        // No real sources AND no test source -> nothing to do this frame.
        if (entities.isEmpty() && testSource == null) {
            return;
        }

        float partialTick = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);

        // Created lazily on the first frame that has a source. close() nulls it, so the next such
        // frame rebuilds it. 12 matches the bytes applyPostEffect writes: three 4-byte floats.
        if (resources == null) {
            resources = new PostProcessResources(
                    "leklai_distortion_mask", MASK_TARGET_ID, "HeatConfig", 12);
        }
        resources.ensureMask(mc);
        // Cleared every frame so quads from an earlier frame never linger in the mask.
        resources.clearMask();

        // When nothing was drawn, hasMask stays false and time does not advance, so the post chain
        // is skipped.
        if (!renderMaskPass(entities, context.poseStack(), camera, partialTick, context.bufferSource())) {
            return;
        }

        // One tick adds 0.05, so 20 ticks add 1.0.
        timeAccumulator += mc.getDeltaTracker().getGameTimeDeltaTicks() * 0.05f;
        hasMask = true;
    }

    /** Release GPU resources and reset state. */
    public static void close() {
        if (resources != null) {
            resources.close();
            resources = null;
        }
        timeAccumulator = 0;
        hasMask = false;
        testSource = null;
    }

    /**
     * {@link PostEffectManager} apply callback.
     * Runs the post chain if a mask was written this frame.
     */
    private static void applyIfReady(Minecraft mc, float partialTick, GraphicsResourceAllocator allocator) {
        // The flag is consumed here. A later frame without a fresh mask pass therefore cannot
        // re-apply an old mask.
        boolean ready = hasMask;
        hasMask = false;
        if (!ready) {
            return;
        }
        applyPostEffect(mc, allocator);
    }

    /**
     * Draws distortion quads to the mask target while the color output is redirected
     * to it. Returns whether anything was drawn.
     */
    private static boolean renderMaskPass(List<Entity> sources, PoseStack poseStack, Camera camera,
                                           float partialTick, MultiBufferSource.BufferSource bufferSource) {
        if (resources.getMaskTarget() == null || resources.getMaskTarget().getColorTextureView() == null) {
            return false;
        }

        Vec3 camPos = camera.position();
        Quaternionf cameraRotation = camera.rotation();
        boolean drewMask = false;

        // Flush any pending batches so they aren't redirected to the mask target
        // by the override below.
        bufferSource.endLastBatch();

        // While set, all colour output goes to the mask. The finally block restores it even if a
        // draw throws.
        RenderSystem.outputColorTextureOverride = resources.getMaskTarget().getColorTextureView();
        try {
            for (Entity entity : sources) {
                DistortionSource source = (DistortionSource) entity;
                if (!isVisibleDistortionSource(source, camera, partialTick)) {
                    continue;
                }
                renderDistortionQuad(source, camPos, cameraRotation, poseStack,
                        bufferSource, partialTick);
                drewMask = true;
            }
            if (testSource != null && isVisibleDistortionSource(testSource, camera, partialTick)) {
                renderDistortionQuad(testSource, camPos, cameraRotation, poseStack,
                        bufferSource, partialTick);
                drewMask = true;
            }
            // Flush all mask draws while the override is still active.
            if (drewMask) {
                // The mask batch must be flushed before the override is cleared. Otherwise it
                // would later be drawn into the main target.
                bufferSource.endBatch(LeklaiRenderTypes.HEAT_DISTORTION_MASK);
            }
        } finally {
            RenderSystem.outputColorTextureOverride = null;
        }

        return drewMask;
    }

    private static boolean isVisibleDistortionSource(DistortionSource source, Camera camera, float partialTick) {
        Vec3 pos = source.getDistortionPosition(partialTick);
        float radius = source.getDistortionRadius();
        // A non-positive radius or an intensity of 0.001 or less contributes nothing, so no quad
        // is drawn.
        if (radius <= 0 || source.getDistortionIntensity() <= 0.001f) {
            return false;
        }

        Vec3 cameraToSource = pos.subtract(camera.position());
        Vector3fc forward = camera.forwardVector();
        double forwardDistance = cameraToSource.x * forward.x()
                + cameraToSource.y * forward.y()
                + cameraToSource.z * forward.z();
        // Rejects sources whose centre lies more than one radius behind the camera plane.
        if (forwardDistance < -radius) {
            return false;
        }

        AABB bounds = new AABB(
                pos.x - radius, pos.y - radius, pos.z - radius,
                pos.x + radius, pos.y + radius, pos.z + radius);
        // The frustum test uses a cube of side 2 * radius around the source.
        return camera.getCullFrustum().isVisible(bounds);
    }

    /**
     * Emits a single white camera-facing quad; alpha encodes the source's intensity.
     */
    private static void renderDistortionQuad(DistortionSource source, Vec3 camPos, Quaternionf cameraRotation,
                                              PoseStack poseStack, MultiBufferSource.BufferSource bufferSource,
                                              float partialTick) {
        Vec3 pos = source.getDistortionPosition(partialTick);
        float radius = source.getDistortionRadius();
        // Intensity scales 0..1 onto 0..255, truncated. For example, 0.5 gives 127.
        int alpha = (int) (source.getDistortionIntensity() * 255.0f);
        int light = 0xF000F0; // full bright

        poseStack.pushPose();

        // Translating to a camera-relative position, then applying the camera rotation, keeps the
        // 2r x 2r quad facing the viewer.
        poseStack.translate(pos.x - camPos.x, pos.y - camPos.y, pos.z - camPos.z);
        poseStack.mulPose(cameraRotation);

        VertexConsumer buffer = bufferSource.getBuffer(LeklaiRenderTypes.HEAT_DISTORTION_MASK);
        PoseStack.Pose pose = poseStack.last();

        buffer.addVertex(pose, -radius, -radius, 0).setUv(0f, 0f).setColor(255, 255, 255, alpha).setLight(light);
        buffer.addVertex(pose, -radius, radius, 0).setUv(0f, 1f).setColor(255, 255, 255, alpha).setLight(light);
        buffer.addVertex(pose, radius, radius, 0).setUv(1f, 1f).setColor(255, 255, 255, alpha).setLight(light);
        buffer.addVertex(pose, radius, -radius, 0).setUv(1f, 0f).setColor(255, 255, 255, alpha).setLight(light);

        poseStack.popPose();
    }

    private static void applyPostEffect(Minecraft mc, GraphicsResourceAllocator allocator) {
        PostChain postChain = mc.getShaderManager().getPostChain(
                POST_CHAIN_ID, Set.of(PostChain.MAIN_TARGET_ID, MASK_TARGET_ID));
        // Without a loaded chain the mask is simply discarded for this frame.
        if (postChain == null) {
            return;
        }

        resources.patchUniforms(postChain);

        // Values are written in uniform block order, with time first. Reordering them changes what
        // the shader reads.
        try (GpuBuffer.MappedView view = RenderSystem.getDevice()
                .createCommandEncoder()
                .mapBuffer(resources.getUniformBuffer(), false, true)) {
            Std140Builder builder = Std140Builder.intoBuffer(view.data());
            builder.putFloat(timeAccumulator);   // time
            builder.putFloat(4.0f);
            builder.putFloat(0.35f);
        }

        resources.executePostChain(postChain, MASK_TARGET_ID, allocator);
    }

}
