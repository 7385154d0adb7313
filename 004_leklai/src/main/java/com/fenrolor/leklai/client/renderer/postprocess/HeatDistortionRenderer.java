/*
 * Produces a screen-space heat distortion around entities that implement DistortionSource. After
 * entities are drawn, the callback finds such entities within the configured range and draws one
 * camera-facing quad per source into a private mask target, using vertex alpha for intensity. It
 * then runs the heat_distortion post chain, giving it both the main target and the mask. One
 * 12-byte uniform buffer is shared with each chain pass that declares HeatConfig and is rewritten
 * every frame with an accumulating time and two constants. The mask target, its last size, that
 * buffer and the time are static state kept between frames.
 */
package com.fenrolor.leklai.client.renderer.postprocess;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.renderer.LeklaiRenderTypes;
import com.fenrolor.leklai.client.renderer.postprocess.impl.DistortionSource;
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
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_279;
import net.minecraft.class_283;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_6367;
import net.minecraft.class_9909;
import net.minecraft.class_9922;
import net.minecraft.class_9925;

import org.joml.Quaternionf;
import org.jspecify.annotations.NonNull;

@Environment(EnvType.CLIENT)
public final class HeatDistortionRenderer {

    /**
     * Both ids are requested when applyPostEffect obtains the chain, and MASK_TARGET_ID is also
     * the key the target bundle uses to hand out the mask handle.
     */
    private static final class_2960 POST_CHAIN_ID = Leklai.id("heat_distortion");
    private static final class_2960 MASK_TARGET_ID = Leklai.id("distortion_mask");

    /**
     * Created on demand and recreated once closed; its 12 bytes hold exactly the three floats that
     * writeTimeUniform writes.
     */
    private static GpuBuffer heatConfigBuffer;

    /**
     * Matches the main target's size. lastWidth and lastHeight record the size it was built for,
     * so that a resize triggers a rebuild.
     */
    private static class_6367 maskTarget;
    private static int lastWidth, lastHeight;
    /**
     * Grows by partialTick × 0.05 in each frame that reaches applyPostEffect and is never reset or
     * wrapped.
     */
    private static float timeAccumulator;

    private HeatDistortionRenderer() {}

    public static void init() {
        WorldRenderEvents.AFTER_ENTITIES.register(context -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 == null) return;

            // The buffer is ensured before any early return, so patchUniforms and writeTimeUniform
            // find it open.
            if (heatConfigBuffer == null || heatConfigBuffer.isClosed()) {
                heatConfigBuffer = RenderSystem.getDevice().createBuffer(
                        () -> "leklai_heat_config", 130,
                        12L
                );
            }

            class_4184 camera = context.gameRenderer().method_19418();
            class_4587 matrices = context.matrices();
            // range is postProcessRange × 16, so a setting of 4 gives 64, and that is how far the
            // search box around the camera's entity is widened.
            double range = LeklaiClientConfig.getInstance().postProcessRange * 16;

            // Only entities implementing DistortionSource pass the filter, which is what lets
            // renderMaskPass cast each one without a check.
            List<class_1297> entities = mc.field_1687.method_8390(
                    class_1297.class,
                    camera.method_19331().method_5829().method_1014(range),
                    e -> e instanceof DistortionSource
            );
            // With no sources, the mask is neither cleared nor drawn and the post chain does not
            // run, so the frame is left as it is.
            if (entities.isEmpty()) return;

            // The same partialTick both places each source and advances the distortion time.
            float partialTick = mc.method_61966().method_60637(false);
            // The order matters: the target must exist at the current size before it is cleared,
            // and it must be cleared before this frame's quads go in. It must also hold those
            // quads before the post chain samples it.
            ensureMaskTarget(mc);
            clearMaskTarget();
            renderMaskPass(entities, matrices, camera, partialTick, (class_4597.class_4598) context.consumers());
            applyPostEffect(mc, partialTick);
        });
    }

    /**
     * Compares the main target's field_1482 and field_1481 with the last built size. When either
     * differs, it releases the old mask with method_1238 before creating a new one at the new
     * size.
     */
    private static void ensureMaskTarget(class_310 mc) {
        class_276 mainTarget = mc.method_1522();
        int w = mainTarget.field_1482;
        int h = mainTarget.field_1481;

        if (maskTarget == null || w != lastWidth || h != lastHeight) {
            if (maskTarget != null) maskTarget.method_1238();
            maskTarget = new class_6367("knella_distortion_mask", w, h, false);
            lastWidth = w;
            lastHeight = h;
        }
    }

    /**
     * Opens a render pass on the mask's colour texture with a clear value of 0 and no depth
     * attachment, then closes it at once, clearing the texture without drawing anything.
     */
    private static void clearMaskTarget() {
        if (maskTarget == null || maskTarget.method_71639() == null) return;

        RenderPass ignored = RenderSystem.getDevice().createCommandEncoder()
                .createRenderPass(
                        () -> "Clear distortion mask",
                        maskTarget.method_71639(), OptionalInt.of(0),
                        null, OptionalDouble.empty()
                );
        // Closing the pass straight away finishes the clear; the null check only guards that
        // close.
        if (ignored != null) ignored.close();
    }

    private static void renderMaskPass(List<class_1297> sources, class_4587 poseStack,
                                       class_4184 camera, float partialTick,
                                       class_4597.class_4598 bufferSource) {
        // Returns before touching the output override if the target or its colour texture is
        // missing.
        if (maskTarget == null || maskTarget.method_71639() == null) return;

        class_243 camPos = camera.method_71156();
        Quaternionf cameraRotation = camera.method_23767();
        // Every draw flushed between setting this override and resetting it below goes to the mask
        // texture instead of the normal output.
        RenderSystem.outputColorTextureOverride = maskTarget.method_71639();
        for (class_1297 entity : sources) {
            DistortionSource source = (DistortionSource) entity;
            class_243 pos = source.getDistortionPosition(partialTick);
            float radius = source.getDistortionRadius();
            float intensity = source.getDistortionIntensity();

            // Source positions are turned into offsets from the camera so that the quad sits in
            // the same camera-relative space as the pose.
            double dx = pos.field_1352 - camPos.field_1352;
            double dy = pos.field_1351 - camPos.field_1351;
            double dz = pos.field_1350 - camPos.field_1350;

            poseStack.method_22903();
            poseStack.method_22904(dx, dy, dz);
            // Applying the camera rotation after the offset turns the quad to face the viewer, so
            // it covers the source from any angle.
            poseStack.method_22907(cameraRotation);

            class_4588 buffer = bufferSource.method_73477(LeklaiRenderTypes.DISTORTION_MASK);

            class_4587.class_4665 pose = poseStack.method_23760();

            // Intensity becomes vertex alpha: 0.5 gives (int) 127.5 = 127, and 1.0 gives 255.
            int alpha = (int) (intensity * 255);
            int light = 0xF000F0;

            // The four corners lie at ±radius in the quad's own plane, with uv from (0,0) to
            // (1,1), white colour, the intensity alpha and light 0xF000F0.
            buffer.method_56824(pose, -radius, -radius, 0).method_22913(0, 0).method_1336(255, 255, 255, alpha).method_60803(light);
            buffer.method_56824(pose, -radius, radius, 0).method_22913(0, 1).method_1336(255, 255, 255, alpha).method_60803(light);
            buffer.method_56824(pose, radius, radius, 0).method_22913(1, 1).method_1336(255, 255, 255, alpha).method_60803(light);
            buffer.method_56824(pose, radius, -radius, 0).method_22913(1, 0).method_1336(255, 255, 255, alpha).method_60803(light);

            poseStack.method_22909();
        }

        // The type is flushed explicitly so that its quads are drawn while the override still
        // points at the mask; a later flush after the reset would not write them there.
        bufferSource.method_22994(LeklaiRenderTypes.DISTORTION_MASK);
        RenderSystem.outputColorTextureOverride = null;
    }

    /**
     * Asks method_62887 for the heat_distortion chain with the main and mask target ids, refreshes
     * its uniforms and time, and then builds a one-off frame graph that imports both targets and
     * runs the chain on it.
     */
    private static void applyPostEffect(class_310 mc, float partialTick) {
        class_279 postChain = mc.method_62887().method_62941(
                POST_CHAIN_ID,
                Set.of(class_279.field_53104, MASK_TARGET_ID)
        );
        // If the chain cannot be obtained, no uniform is patched and the time does not advance.
        if (postChain == null) return;

        patchUniforms(postChain);
        // For example, a partialTick of 0.5 adds 0.025, and the running sum becomes the first
        // float of HeatConfig.
        timeAccumulator += partialTick * 0.05f;
        writeTimeUniform(timeAccumulator);

        class_276 mainTarget = mc.method_1522();
        class_9909 frameGraphBuilder = new class_9909();

        class_9925<class_276> mainHandle = frameGraphBuilder.method_61914("main", mainTarget);
        // Both targets are imported under the names main and distortion_mask; the bundle below
        // looks up their handles by the chain's target ids.
        class_9925<class_276> maskHandle = frameGraphBuilder.method_61914("distortion_mask", maskTarget);

        // The target bundle starts with the imported handles and swaps one out when the chain sets
        // a new handle for the main or mask id. Any other id gets null.
        class_279.class_9961 targetBundle = new class_279.class_9961() {
            private class_9925<class_276> main = mainHandle;
            private class_9925<class_276> mask = maskHandle;

            @Override
            public void method_62225(class_2960 id, @NonNull class_9925<class_276> handle) {
                if (id.equals(class_279.field_53104)) main = handle;
                else if (id.equals(MASK_TARGET_ID)) mask = handle;
            }

            @Override
            public class_9925<class_276> method_62224(class_2960 id) {
                if (id.equals(class_279.field_53104)) return main;
                if (id.equals(MASK_TARGET_ID)) return mask;
                return null;
            }
        };

        // The chain adds its passes at the main target's size, and method_61909 is then called on
        // the graph with class_9922.field_52741.
        postChain.method_62234(frameGraphBuilder, mainTarget.field_1482, mainTarget.field_1481, targetBundle);
        frameGraphBuilder.method_61909(class_9922.field_52741);
    }

    /**
     * Points every pass that already has a HeatConfig uniform at the shared buffer, closing that
     * pass's own buffer first. Passes without HeatConfig are left alone, and passes already
     * holding the shared buffer are skipped, so calling this every frame closes nothing twice.
     */
    private static void patchUniforms(class_279 postChain) {
        List<class_283> passes = ((PostChainAccessor) postChain).getPasses();
        for (class_283 pass : passes) {
            Map<String, GpuBuffer> uniforms = ((PostPassAccessor) pass).getCustomUniforms();
            GpuBuffer existing = uniforms.get("HeatConfig");

            if (existing != null && existing != heatConfigBuffer) {
                existing.close();
                uniforms.put("HeatConfig", heatConfigBuffer);
            }
        }
    }

    /**
     * Maps the shared buffer for writing and packs three floats in std140 layout: the accumulated
     * time, then the constants 0.02 and 0.003. The order must match the HeatConfig block the
     * chain's shaders read, and the try block releases the mapping.
     */
    private static void writeTimeUniform(float time) {
        try (GpuBuffer.MappedView view = RenderSystem.getDevice().createCommandEncoder()
                .mapBuffer(heatConfigBuffer, false, true)) {
            Std140Builder builder = Std140Builder.intoBuffer(view.data());
            // The three 4-byte floats sit at offsets 0, 4 and 8 and fill the 12 bytes allocated
            // for the buffer exactly.
            builder.putFloat(time);
            builder.putFloat(0.02F);
            builder.putFloat(0.003F);
        }
    }
}
