/*
 * Draws a screen-space heat distortion around each entity that implements DistortionSource,
 * collected every frame after entities render from a box around the camera. Per frame the path is:
 * find sources, create PostProcessResources once, prepare and clear the mask, draw one
 * camera-facing quad per source into the mask, then write time and settings into the uniform
 * buffer and run the post chain. resources and timeAccumulator are static state shared by the
 * event callback and close(), which frees them so a later frame can rebuild them.
 */
package com.fenrolor.leklai.client.renderer.postprocess;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.renderer.LeklaiRenderTypes;
import com.fenrolor.leklai.client.renderer.postprocess.impl.DistortionSource;

import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_279;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.joml.Quaternionf;

/**
 * GPU-based screen-space heat distortion using PostProcessResources.
 * Any entity implementing DistortionSource within the configured range is picked up automatically — no registration required.
 */
@Environment(EnvType.CLIENT)
public final class HeatDistortionRenderer {
    /**
     * Both ids go into the post-chain lookup; MASK_TARGET_ID also names the mask given to
     * PostProcessResources and to executePostChain.
     */
    private static final class_2960 POST_CHAIN_ID = Leklai.id("heat_distortion");
    private static final class_2960 MASK_TARGET_ID = Leklai.id("distortion_mask");

    /**
     * Null until the first frame that has a source, and again after close().
     */
    private static PostProcessResources resources;
    private static float timeAccumulator;

    private HeatDistortionRenderer() {}

    public static void init() {
        WorldRenderEvents.AFTER_ENTITIES.register(context -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 == null) return;

            class_4184 camera = context.gameRenderer().method_19418();
            class_4587 poseStack = context.matrices();

            // The range is the config value times 16, so a setting of 4 gives 64.0.
            double range = (double) LeklaiClientConfig.getInstance().postProcessRange * 16;
            class_238 box = camera.method_19331().method_5829().method_1014(range);

            List<class_1297> sources = mc.field_1687.method_8390(class_1297.class, box,
                    e -> e instanceof DistortionSource);

            // With no sources, resources are not created and the mask and post pass are skipped
            // for this frame.
            if (sources.isEmpty()) return;

            float partialTick = mc.method_61966().method_60637(false);

            // --- lazy resource init ---
            if (resources == null) {
                // The uniform block is three floats, 12 bytes, matching the three writes in
                // applyPostEffect.
                resources = new PostProcessResources(
                        "leklai_distortion_mask",
                        MASK_TARGET_ID,
                        "HeatConfig",
                        3 * Float.BYTES // time, strength, noiseScale
                );
            }

            // The mask is cleared every frame so quads from earlier frames do not linger.
            resources.ensureMask(mc);
            resources.clearMask();

            renderMaskPass(sources, poseStack, camera, partialTick, (class_4597.class_4598) context.consumers());
            applyPostEffect(mc, partialTick);
        });
    }

    public static void close() {
        if (resources != null) {
            resources.close();
            resources = null;
        }
        timeAccumulator = 0;
    }


    private static void renderMaskPass(List<class_1297> sources, class_4587 poseStack, class_4184 camera, float partialTick, class_4597.class_4598 bufferSource) {
        // Without a mask texture nothing is drawn here, though applyPostEffect still runs
        // afterwards.
        if (resources.getMaskTarget() == null || resources.getMaskTarget().method_71639() == null) return;

        class_243 camPos = camera.method_71156();
        Quaternionf cameraRotation = camera.method_23767();

        // Redirects colour output into the mask texture; it is reset to null at the end so later
        // rendering goes to its normal target again.
        RenderSystem.outputColorTextureOverride = resources.getMaskTarget().method_71639();

        for (class_1297 entity : sources) {
            DistortionSource source = (DistortionSource) entity;
            class_243 pos = source.getDistortionPosition(partialTick);
            float radius = source.getDistortionRadius();
            float intensity = source.getDistortionIntensity();

            double dx = pos.field_1352 - camPos.field_1352;
            double dy = pos.field_1351 - camPos.field_1351;
            double dz = pos.field_1350 - camPos.field_1350;

            poseStack.method_22903();
            poseStack.method_22904(dx, dy, dz);
            // Moving to the source's camera-relative offset and then applying the camera rotation
            // makes the quad face the camera; this push is matched by the pop after the vertices.
            poseStack.method_22907(cameraRotation);

            class_4588 buffer = bufferSource.method_73477(LeklaiRenderTypes.DISTORTION_MASK);
            class_4587.class_4665 pose = poseStack.method_23760();

            // Intensity becomes vertex alpha; for example 0.5 gives 127 because the cast truncates
            // 127.5.
            int alpha = (int)(intensity * 255f);
            int light = 0xF000F0;

            // A square from -radius to +radius with UVs running 0 to 1 across it; a radius of 2
            // gives a 4 by 4 quad.
            buffer.method_56824(pose, -radius, -radius, 0.0f).method_22913(0f, 0f).method_1336(255, 255, 255, alpha).method_60803(light);
            buffer.method_56824(pose, -radius,  radius, 0.0f).method_22913(0f, 1f).method_1336(255, 255, 255, alpha).method_60803(light);
            buffer.method_56824(pose,  radius,  radius, 0.0f).method_22913(1f, 1f).method_1336(255, 255, 255, alpha).method_60803(light);
            buffer.method_56824(pose,  radius, -radius, 0.0f).method_22913(1f, 0f).method_1336(255, 255, 255, alpha).method_60803(light);

            poseStack.method_22909();
        }

        // Flushes the batched mask quads while the override still points at the mask texture.
        bufferSource.method_22994(LeklaiRenderTypes.DISTORTION_MASK);
        RenderSystem.outputColorTextureOverride = null;
    }

    private static void applyPostEffect(class_310 mc, float partialTick) {
        class_279 postChain = mc.method_62887().method_62941(POST_CHAIN_ID,
                Set.of(class_279.field_53104, MASK_TARGET_ID));
        if (postChain == null) return;

        resources.patchUniforms(postChain);

        // Time grows by partialTick * 0.05 per frame, e.g. 0.025 for a partialTick of 0.5, until
        // close() resets it.
        timeAccumulator += partialTick * 0.05f;
        // The buffer is mapped for writing only, and try-with-resources releases the mapping
        // before the post chain runs.
        try (GpuBuffer.MappedView view = RenderSystem.getDevice().createCommandEncoder()
                .mapBuffer(resources.getUniformBuffer(), false, true)) {
            Std140Builder builder = Std140Builder.intoBuffer(view.data());
            builder.putFloat(timeAccumulator);
            builder.putFloat(0.02f); // strength
            builder.putFloat(0.003f); // noiseScale
        }

        resources.executePostChain(postChain, MASK_TARGET_ID);
    }
}
