/*
 * Draws a glow post-processing effect after entities are rendered, lit by nearby GlowSource
 * entities and queued GlowFlash entries. Each frame, the callback registered by init gathers the
 * sources and makes sure the chain's GlowConfig uniform buffer is a mappable one owned here. It
 * then refreshes a target that forwards the main target's method_71640 view, fills the buffer with
 * matrices and up to eight lights, and runs the chain on a fresh frame graph. Static fields keep
 * the buffer, the depth view target with its last size, and the flash list between frames.
 */
package com.fenrolor.leklai.client.renderer.postprocess;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.renderer.postprocess.impl.GlowSource;
import com.fenrolor.leklai.client.util.GlowFlash;
import com.fenrolor.leklai.mixin.accessor.PostChainAccessor;
import com.fenrolor.leklai.mixin.accessor.PostPassAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_279;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_6367;
import net.minecraft.class_9909;
import net.minecraft.class_9922;
import net.minecraft.class_9925;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.jspecify.annotations.NonNull;

@Environment(EnvType.CLIENT)
public final class GlowRenderer {
    /**
     * The position and color arrays in the buffer each hold exactly this many vec4 slots; entities
     * and flashes share them, with entities first.
     */
    private static final int MAX_LIGHTS = 8;
    // 2×mat4(128) + vec4(16) + 8×vec4(128) + 8×vec4(128) = 400
    private static final int BUFFER_SIZE = 400;

    private static final class_2960 POST_CHAIN_ID = Leklai.id("glow");
    /**
     * Both ids are requested when the chain is fetched, and they are the only two ids the target
     * bundle in executePostEffect answers to.
     */
    private static final class_2960 DEPTH_TARGET_ID = Leklai.id("scene_depth");

    /**
     * Null until ensureBuffer swaps it into the chain; rewritten in full every frame by
     * writeUniforms.
     */
    private static GpuBuffer glowConfigBuffer;
    private static DepthViewTarget depthViewTarget;
    /**
     * Size of the main target when depthViewTarget was built; any change forces a rebuild.
     */
    private static int lastWidth, lastHeight;

    /**
     * Filled by addFlash; expired entries are removed at the start of each frame callback, and
     * only as many as fit after the entities are uploaded.
     */
    private static final List<GlowFlash> activeFlashes = new ArrayList<>();

    private GlowRenderer() {}

    public static void addFlash(GlowFlash flash) {
        activeFlashes.add(flash);
    }

    public static void init() {
        WorldRenderEvents.AFTER_ENTITIES.register(context -> {
            var mc = class_310.method_1551();
            if (mc.field_1687 == null) return;

            // Pruning before the emptiness check means a frame with only expired flashes skips the
            // effect entirely.
            activeFlashes.removeIf(GlowFlash::isExpired);

            class_4184 camera = context.gameRenderer().method_19418();
            // Example: a postProcessRange of 4 gives 64, which is passed to method_1014 to widen
            // the query area around the camera.
            double range = LeklaiClientConfig.getInstance().postProcessRange * 16;
            List<class_1297> entities = mc.field_1687.method_8390(class_1297.class,
                    camera.method_19331().method_5829().method_1014(range),
                    e -> e instanceof GlowSource);

            if (entities.isEmpty() && activeFlashes.isEmpty()) return;

            var mainTarget = mc.method_1522();
            // The depth view target forwards this view, so the effect cannot run without it.
            if (mainTarget.method_71640() == null) return;

            var postChain = mc.method_62887()
                    .method_62941(POST_CHAIN_ID, Set.of(class_279.field_53104, DEPTH_TARGET_ID));
            if (postChain == null) return;

            // Must come before writeUniforms, which maps glowConfigBuffer.
            ensureBuffer(postChain);

            float partialTick = mc.method_61966().method_60637(false);

            ensureDepthViewTarget(mainTarget);

            // Write data into the single buffer — overwrites previous frame, no accumulation
            writeUniforms(entities, camera, mc, partialTick);
            executePostEffect(postChain, mainTarget);
        });
    }

    private static void ensureDepthViewTarget(class_276 mainTarget) {
        var w = mainTarget.field_1482;
        var h = mainTarget.field_1481;
        if (depthViewTarget == null || w != lastWidth || h != lastHeight) {
            if (depthViewTarget != null) depthViewTarget.method_1238();
            depthViewTarget = new DepthViewTarget(mainTarget);
            lastWidth = w;
            lastHeight = h;
        }
        // Reassigned on every call, even without a rebuild, so the forwarded view follows
        // whichever main target object is current.
        depthViewTarget.source = mainTarget;
    }

    /**
     * Writes in Std140 order: inverse view-projection, view-projection, a header vec4, eight
     * position vec4s and eight color vec4s; this order must match the layout that BUFFER_SIZE
     * counts.
     */
    private static void writeUniforms(List<class_1297> entities, class_4184 camera, class_310 mc, float partialTick) {
        float fov = mc.field_1690.method_41808().method_41753();
        var projMatrix = mc.field_1773.method_22973(fov);

        // Conjugating into a new quaternion inverts the camera rotation without changing the
        // camera's own quaternion. The view matrix holds rotation only, so light positions below
        // are made camera-relative instead of being translated.
        Quaternionf viewRotation = camera.method_23767().conjugate(new Quaternionf());
        Matrix4f viewMatrix = new Matrix4f().rotation(viewRotation);
        Matrix4f viewProj = new Matrix4f(projMatrix).mul(viewMatrix);
        Matrix4f invViewProj = new Matrix4f();
        viewProj.invert(invViewProj);

        class_243 camPos = camera.method_71156();
        int entityCount = Math.min(entities.size(), MAX_LIGHTS);
        // Example: 6 entities and 5 flashes give entityCount 6, flashCount 2 and totalCount 8;
        // with 10 entities, entityCount is 8 and no flash is uploaded.
        int flashCount = Math.min(activeFlashes.size(), MAX_LIGHTS - entityCount);
        int totalCount = entityCount + flashCount;
        int shadowSteps = 12;
        float shadowBias = 0.15f;
        float lightSize = 2.0f;

        try (var view = RenderSystem.getDevice().createCommandEncoder()
                .mapBuffer(glowConfigBuffer, false, true)) {
            var buf = Std140Builder.intoBuffer(view.data());

            buf.putMat4f(invViewProj);
            buf.putMat4f(viewProj);
            // The light count goes into the header's first component as a float, beside the three
            // fixed constants.
            buf.putVec4(totalCount, shadowSteps, shadowBias, lightSize);

            // Subtracting in double before narrowing to float keeps precision far from the world
            // origin.
            for (int i = 0; i < MAX_LIGHTS; i++) {
                if (i < entityCount) {
                    GlowSource src = (GlowSource) entities.get(i);
                    class_243 pos = src.getGlowPosition(partialTick);
                    buf.putVec4(
                            (float) (pos.field_1352 - camPos.field_1352),
                            (float) (pos.field_1351 - camPos.field_1351),
                            (float) (pos.field_1350 - camPos.field_1350),
                            src.getGlowRadius()
                    );
                } else if (i < totalCount) {
                    // Slot i maps to flash i - entityCount, so in the example above slots 6 and 7
                    // take flashes 0 and 1.
                    GlowFlash flash = activeFlashes.get(i - entityCount);
                    class_243 pos = flash.getPosition();
                    buf.putVec4(
                            (float) (pos.field_1352 - camPos.field_1352),
                            (float) (pos.field_1351 - camPos.field_1351),
                            (float) (pos.field_1350 - camPos.field_1350),
                            flash.getRadius()
                    );
                } else {
                    // Unused slots are zeroed so nothing from an earlier frame remains in the
                    // mapped buffer.
                    buf.putVec4(0, 0, 0, 0);
                }
            }

            for (int i = 0; i < MAX_LIGHTS; i++) {
                if (i < entityCount) {
                    GlowSource src = (GlowSource) entities.get(i);
                    // Colors are read as 0xRRGGBB, with bits above the low 24 ignored; 0xFF8000
                    // becomes 1.0, about 0.502 and 0.0, with the intensity in w.
                    int color = src.getGlowColor();
                    buf.putVec4(
                            ((color >> 16) & 0xFF) / 255.0f,
                            ((color >> 8) & 0xFF) / 255.0f,
                            (color & 0xFF) / 255.0f,
                            src.getGlowIntensity()
                    );
                } else if (i < totalCount) {
                    GlowFlash flash = activeFlashes.get(i - entityCount);
                    int color = flash.getColor();
                    buf.putVec4(
                            ((color >> 16) & 0xFF) / 255.0f,
                            ((color >> 8) & 0xFF) / 255.0f,
                            (color & 0xFF) / 255.0f,
                            flash.getIntensity()
                    );
                } else {
                    buf.putVec4(0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Replaces a pass's GlowConfig buffer that is not already glowConfigBuffer with a new 400-byte
     * one created with USAGE_MAP_WRITE, so writeUniforms can map it; once it is installed, the
     * identity check makes later calls skip that pass.
     */
    private static void ensureBuffer(class_279 postChain) {
        for (var pass : ((PostChainAccessor) postChain).getPasses()) {
            var buffers = ((PostPassAccessor) pass).getCustomUniforms();
            var existing = buffers.get("GlowConfig");
            if (existing == null || existing == glowConfigBuffer) continue;

            // The buffer the chain created is closed before its map entry is replaced.
            existing.close();
            glowConfigBuffer = RenderSystem.getDevice().createBuffer(
                    () -> "leklai_glow_config",
                    GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_MAP_WRITE,
                    BUFFER_SIZE);
            buffers.put("GlowConfig", glowConfigBuffer);
        }
    }

    /**
     * Imports the main and depth targets into a new frame graph, lets the chain add its passes
     * against them, then executes the graph.
     */
    private static void executePostEffect(class_279 postChain, class_276 mainTarget) {
        var frameGraphBuilder = new class_9909();
        var mainHandle = frameGraphBuilder.method_61914("main", mainTarget);
        var depthHandle = frameGraphBuilder.method_61914("scene_depth", depthViewTarget);
        // Maps the two target ids to graph handles; method_62225 swaps in a new handle when the
        // chain hands one back, and any other id gets null.
        var targetBundle = new class_279.class_9961() {
            private class_9925<class_276> main = mainHandle;
            private class_9925<class_276> depth = depthHandle;

            @Override
            public void method_62225(class_2960 id, @NonNull class_9925<class_276> handle) {
                if (id.equals(class_279.field_53104)) main = handle;
                else if (id.equals(DEPTH_TARGET_ID)) depth = handle;
            }

            @Override
            public class_9925<class_276> method_62224(class_2960 name) {
                if (name.equals(class_279.field_53104)) return main;
                if (name.equals(DEPTH_TARGET_ID)) return depth;
                return null;
            }
        };
        // The passes use the main target's width and height.
        postChain.method_62234(frameGraphBuilder, mainTarget.field_1482, mainTarget.field_1481, targetBundle);
        frameGraphBuilder.method_61909(class_9922.field_52741);
    }

    /**
     * Forwards method_71639 to the current source's method_71640, so the chain reading scene_depth
     * gets the main target's view rather than one of its own; its size follows the source through
     * ensureDepthViewTarget.
     */
    private static class DepthViewTarget extends class_6367 {
        class_276 source;

        DepthViewTarget(class_276 source) {
            super("leklai_depth_view", source.field_1482, source.field_1481, false);
            this.source = source;
        }

        @Override
        public GpuTextureView method_71639() {
            return source.method_71640();
        }
    }
}
