/*
 * Each frame after entities are drawn, this gathers point lights from three sources: GlowSource
 * entities, persistent lights registered by id, and timed flashes. It packs them into a std140
 * uniform buffer and runs the "glow" post chain, with the scene depth and the voxel occupancy grid
 * as extra named targets. render is the only per-frame path. It ticks and prunes flashes and
 * returns early when there is nothing to light. It then binds the shared config buffer into the
 * chain's passes, collects capped lights, refreshes VoxelShadowGrid, writes uniforms and executes
 * the chain. All state is static, and failures are recorded in lastError with logging throttled to
 * once per five seconds.
 */
package com.fenrolor.leklai.client.renderer.postprocess.light;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.renderer.postprocess.impl.GlowSource;
import com.fenrolor.leklai.client.util.GlowFlash;
import com.fenrolor.leklai.mixin.accessor.GameRendererAccessor;
import com.fenrolor.leklai.mixin.accessor.PostChainAccessor;
import com.fenrolor.leklai.mixin.accessor.PostPassAccessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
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
import net.minecraft.class_6367;
import net.minecraft.class_9909;
import net.minecraft.class_9922;
import net.minecraft.class_9925;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.jspecify.annotations.NonNull;

@Environment(EnvType.CLIENT)
public final class LightRenderer {

    /**
     * Fixes how many light slots the buffer reserves; the configured maxLights is clamped to this,
     * and the write loops always emit exactly this many slots, padding unused ones.
     */
    private static final int SHADER_MAX_LIGHTS = 128;
    // Pack 128 occlusion flags into 32 vec4s = 128 floats
    // Offsets: positions(0-127), colors(128-255), occlusions(256-287)
    private static final int OCCLUSION_FLAG_VEC4S = 32;
    // Buffer: matrices(32) + cameraPos(4) + voxelOrigin(4) + countData(4) + shadowParams(4) +
    //         positions(512) + colors(512) + occlusions(128) = 1200 floats = 4800 bytes
    private static final int BUFFER_SIZE = (4 * 4 * 2 + 4 * 4 + 512 + 512 + OCCLUSION_FLAG_VEC4S * 4) * Float.BYTES;

    /**
     * These three ids are passed to the chain loader and resolved by the target bundle in
     * executePostEffect, so all three places must use the same values.
     */
    private static final class_2960 POST_CHAIN_ID = Leklai.id("glow");
    private static final class_2960 DEPTH_TARGET_ID = Leklai.id("scene_depth");
    private static final class_2960 VOXEL_GRID_ID = Leklai.id("voxel_grid");

    /**
     * Created on demand and installed as the "GlowConfig" uniform of every pass that has one, so a
     * single write per frame feeds them all.
     */
    private static GpuBuffer configBuffer;
    /**
     * Rebuilt only when the main target's size differs from lastWidth/lastHeight.
     */
    private static DepthViewTarget depthViewTarget;
    private static int lastWidth;
    private static int lastHeight;

    // Persistent lights keyed by id
    private static final Map<String, PointLightData> persistentLights = new LinkedHashMap<>();

    // Flash lights (removed once expired)
    private static final List<GlowFlash> activeFlashes = new ArrayList<>();

    // Profiling counters
    private static long lastVoxelUpdateTimeNs;
    private static long lastPostChainTimeNs;
    private static long lastTotalTimeNs;
    private static int lastLightCount;
    private static String lastError = "";
    /**
     * Passed to the shader as the third component of the countData vec4.
     */
    private static int debugMode = 0;

    // Shadow/Light config
    private static final float NORMAL_BIAS = 0.35f;
    /**
     * Together with NORMAL_BIAS these fill the shadowParams vec4 in the order bias, ambient
     * minimum, multiplier.
     */
    private static final float INTENSITY_MULTIPLIER = 1.0f;
    private static final float AMBIENT_MINIMUM = 0.0f;

    /**
     * The timing and count getters report the last frame that reached the upload; frames that
     * return early leave the previous values in place.
     */
    public static long getLastVoxelUpdateTimeNs() {
        return lastVoxelUpdateTimeNs;
    }

    public static long getLastPostChainTimeNs() {
        return lastPostChainTimeNs;
    }

    public static long getLastTotalTimeNs() {
        return lastTotalTimeNs;
    }

    public static int getLastLightCount() {
        return lastLightCount;
    }

    public static void setDebugMode(int mode) {
        debugMode = mode;
    }

    public static int getDebugMode() {
        return debugMode;
    }

    /**
     * Empty after a frame passes the buffer checks; otherwise holds the message from the most
     * recent early exit or caught exception.
     */
    public static String getLastError() {
        return lastError;
    }

    private LightRenderer() {
    }

    // === Persistent light API ===

    public static PointLightData addLight(String id, PointLightData light) {
        // Reusing an id replaces the stored light, and LinkedHashMap keeps the entry's original
        // insertion position, which matters when the maxLights cap cuts the list.
        persistentLights.put(id, light);
        Leklai.LOGGER.info("[LightRenderer] Added light '{}': pos={}, color=#{}, r={}, i={}, occ={}",
                id, light.getPosition(), String.format("%06X", light.getColor()),
                light.getRadius(), light.getIntensity(), light.isOcclusionEnabled());
        return light;
    }

    public static PointLightData removeLight(String id) {
        // Returns null when no light has that id.
        return persistentLights.remove(id);
    }

    public static PointLightData getLight(String id) {
        return persistentLights.get(id);
    }

    public static Set<String> getLightIds() {
        // The view is read-only but live, so later adds and removes show through it.
        return Collections.unmodifiableSet(persistentLights.keySet());
    }

    public static void clearLights() {
        persistentLights.clear();
    }

    public static int getPersistentLightCount() {
        return persistentLights.size();
    }

    // === Flash light API ===

    public static void addFlash(GlowFlash flash) {
        // The flash is ticked on frames where method_1493 is false and is dropped once isExpired
        // reports true.
        activeFlashes.add(flash);
    }

    public static int getActiveFlashCount() {
        return activeFlashes.size();
    }

    // === Initialization ===

    public static void init() {
        // Each call registers another callback, so this should run once.
        WorldRenderEvents.AFTER_ENTITIES.register(context -> {
            try {
                render(context);
            } catch (Exception e) {
                // Catching here keeps one failing frame from escaping the event; the message stays
                // readable through getLastError.
                lastError = e.getClass().getSimpleName() + ": " + e.getMessage();
                long now = System.currentTimeMillis();
                // Shares lastLogTimeMs with the null-chain warning, so the two kinds of message
                // together log at most once per 5000 ms.
                if (now - lastLogTimeMs > 5000) {
                    lastLogTimeMs = now;
                    Leklai.LOGGER.error("[LightRenderer] Render error", e);
                }
            }
        });
    }

    private static void render(WorldRenderContext context) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null)
            return;

        // Flashes only advance when method_1493 is false, but expired ones are removed either way.
        if (!mc.method_1493()) {
            activeFlashes.forEach(GlowFlash::tick);
        }
        activeFlashes.removeIf(GlowFlash::isExpired);

        class_4184 camera = context.gameRenderer().method_19418();
        float partialTick = mc.method_61966().method_60637(false);
        class_243 camPos = camera.method_71156();
        // Range is measured in blocks: a postProcessRange of 4 gives 4 * 16 = 64.
        double range = LeklaiClientConfig.getInstance().postProcessRange * 16;
        List<class_1297> entities = mc.field_1687.method_8390(class_1297.class,
                camera.method_19331().method_5829().method_1014(range),
                e -> e instanceof GlowSource);

        // Skipping here avoids every GPU step when no entity, flash or persistent light exists.
        if (entities.isEmpty() && activeFlashes.isEmpty() && persistentLights.isEmpty())
            return;

        class_276 mainTarget = mc.method_1522();
        // DepthViewTarget forwards this view as its colour view, so the chain cannot be fed depth
        // without it.
        if (mainTarget.method_71640() == null) {
            lastError = "No depth texture view";
            return;
        }

        // The id set lists the external targets the chain may reference: the main target, scene
        // depth and voxel grid.
        class_279 postChain = mc.method_62887().method_62941(
                POST_CHAIN_ID,
                Set.of(class_279.field_53104, DEPTH_TARGET_ID, VOXEL_GRID_ID));
        if (postChain == null) {
            lastError = "PostChain null (shader compile fail?)";
            long now = System.currentTimeMillis();
            if (now - lastLogTimeMs > 5000) {
                lastLogTimeMs = now;
                Leklai.LOGGER.warn("[LightRenderer] PostChain '{}' returned null", POST_CHAIN_ID);
            }
            return;
        }

        // May replace configBuffer, for example when a pass holds a different GlowConfig buffer,
        // so the null check must follow it.
        ensureBuffer(postChain);
        if (configBuffer == null) {
            lastError = "configBuffer null";
            return;
        }

        lastError = "";
        long t0 = System.nanoTime();
        // A configured maxLights of 200 becomes min(200, 128) = 128.
        int maxLights = Math.min(LeklaiClientConfig.getInstance().maxLights, SHADER_MAX_LIGHTS);
        List<ResolvedLight> lights = collectLights(entities, partialTick, maxLights);
        lastLightCount = lights.size();

        // Flags are built in the same order as lights, so flag i belongs to light i.
        int[] occlusionFlags = buildOcclusionFlags(lights);
        // Grid refresh time is counted in lastVoxelUpdateTimeNs together with light collection.
        VoxelShadowGrid.update(camPos);
        long t1 = System.nanoTime();
        lastVoxelUpdateTimeNs = t1 - t0;

        // The depth target must exist and the buffer must be filled before the chain executes.
        ensureDepthViewTarget(mainTarget);
        writeUniforms(lights, occlusionFlags, camera, partialTick, mc);
        executePostEffect(postChain, mainTarget);

        long t2 = System.nanoTime();
        lastPostChainTimeNs = t2 - t1;
        lastTotalTimeNs = t2 - t0;
    }

    // === Occlusion flag building ===

    private static int[] buildOcclusionFlags(List<ResolvedLight> lights) {
        // Uses 0 for occlusion on and -1 for off; slots beyond the list are padded with -1 when
        // the flags are packed.
        int[] flags = new int[lights.size()];
        for (int i = 0; i < lights.size(); i++) {
            // -1 = occlusion disabled, 0 = occlusion enabled
            flags[i] = lights.get(i).occlusionEnabled() ? 0 : -1;
        }
        return flags;
    }

    // === Light collection ===

    private static List<ResolvedLight> collectLights(List<class_1297> entities, float partialTick, int maxLights) {
        // The cap is checked before each add, so entities take slots first, then persistent
        // lights, then flashes. With maxLights 10, 8 entities and 5 persistent lights, only 2
        // persistent lights and no flashes are kept.
        List<ResolvedLight> lights = new ArrayList<>(maxLights);

        for (class_1297 entity : entities) {
            if (lights.size() >= maxLights)
                break;
            GlowSource source = (GlowSource) entity;
            class_243 pos = source.getGlowPosition(partialTick);
            int color = source.getGlowColor();
            // Colour is unpacked as 0xRRGGBB into 0..1: 0xFF8000 gives r 1.0, g 128/255 ≈ 0.502, b
            // 0.
            lights.add(new ResolvedLight(
                    entity.method_5667().toString(),
                    (float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350,
                    source.getGlowRadius(),
                    ((color >> 16) & 0xFF) / 255.0f,
                    ((color >> 8) & 0xFF) / 255.0f,
                    (color & 0xFF) / 255.0f,
                    source.getGlowIntensity(),
                    source.isOcclusionEnabled()));
        }

        // Persistent lights
        for (Map.Entry<String, PointLightData> entry : persistentLights.entrySet()) {
            if (lights.size() >= maxLights)
                break;
            PointLightData light = entry.getValue();
            class_243 pos = light.getPosition();
            lights.add(new ResolvedLight(
                    "persist:" + entry.getKey(),
                    (float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350,
                    light.getRadius(),
                    light.getRed(),
                    light.getGreen(),
                    light.getBlue(),
                    light.getIntensity(),
                    light.isOcclusionEnabled()));
        }

        // Flash lights — use identity hash code as light ID
        for (GlowFlash flash : activeFlashes) {
            if (lights.size() >= maxLights)
                break;
            class_243 pos = flash.getPosition();
            int color = flash.getColor();
            lights.add(new ResolvedLight(
                    "flash:" + System.identityHashCode(flash),
                    (float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350,
                    flash.getRadius(),
                    ((color >> 16) & 0xFF) / 255.0f,
                    ((color >> 8) & 0xFF) / 255.0f,
                    (color & 0xFF) / 255.0f,
                    flash.getIntensity(),
                    flash.isOcclusionEnabled()));
        }

        return lights;
    }

    // === Uniform writing ===

    // Throttles error/warning logging
    private static long lastLogTimeMs = 0;

    /**
     * Flattened per-light data in world coordinates, with colour channels already in 0..1 and
     * intensity kept separate.
     */
    public record ResolvedLight(String lightId,
            float worldX, float worldY, float worldZ, float radius,
            float r, float g, float b, float intensity,
            boolean occlusionEnabled) {
    }

    /**
     * Builds the same projection the game renderer uses, including its FOV and bobbing, and
     * combines it with a rotation-only view matrix. World positions are therefore expected
     * relative to camPos, which is sent on its own.
     */
    private static void writeUniforms(List<ResolvedLight> lights, int[] occlusionFlags,
            class_4184 camera, float partialTick, class_310 mc) {
        var gameRenderer = mc.field_1773;
        var grAccessor = (GameRendererAccessor) gameRenderer;

        // The projection is built from the FOV the game renderer computes for this camera and
        // partial tick, so it matches the drawn frame.
        float fov = grAccessor.invokeGetFov(camera, partialTick, true);
        Matrix4f projMatrix = mc.field_1773.method_22973(fov);

        // Bobbing
        class_4587 bobStack = new class_4587();
        grAccessor.invokeBobHurt(bobStack, partialTick);
        // View bobbing is applied only when the option read here is enabled; hurt bobbing is
        // always applied.
        if (mc.field_1690.method_42448().method_41753()) {
            grAccessor.invokeBobView(bobStack, partialTick);
        }
        // Bobbing is folded into the projection in the same place as the main render, so
        // reconstructed positions line up with the depth buffer.
        projMatrix.mul(bobStack.method_23760().method_23761());

        // View rotation
        Quaternionf viewRotation = camera.method_23767().conjugate(new Quaternionf());
        Matrix4f viewMatrix = new Matrix4f().rotation(viewRotation);

        Matrix4f viewProj = new Matrix4f(projMatrix).mul(viewMatrix);
        Matrix4f invViewProj = new Matrix4f();
        // The inverse lets the shader turn screen coordinates plus depth back into camera-relative
        // positions.
        viewProj.invert(invViewProj);

        class_243 camPos = camera.method_71156();

        // The whole buffer is mapped for writing only, and the view is closed at the end of the
        // try so the data is handed back before the chain runs.
        try (GpuBuffer.MappedView view = RenderSystem.getDevice().createCommandEncoder()
                .mapBuffer(configBuffer, false, true)) {
            var builder = Std140Builder.intoBuffer(view.data());

            // Write order must match the shader block: two mat4, four vec4 headers, then 128
            // positions, 128 colours and 32 flag vec4s. That is 32 + 16 + 512 + 512 + 128 = 1200
            // floats, equal to BUFFER_SIZE.
            builder.putMat4f(invViewProj);
            builder.putMat4f(viewProj);

            // cameraPos + voxelGridOrigin
            builder.putVec4((float) camPos.field_1352, (float) camPos.field_1351, (float) camPos.field_1350, 0.0f);
            // The w component carries the grid size, 64.
            builder.putVec4(
                    VoxelShadowGrid.getGridOriginX(),
                    VoxelShadowGrid.getGridOriginY(),
                    VoxelShadowGrid.getGridOriginZ(),
                    (float) VoxelShadowGrid.GRID_DIM);

            // countData: count, padding, debugMode, padding
            builder.putVec4((float) lights.size(), 0.0f, (float) debugMode, 0.0f);

            // shadowParams: normalBias, ambientMinimum, intensityMultiplier, _padding
            builder.putVec4(NORMAL_BIAS, AMBIENT_MINIMUM, INTENSITY_MULTIPLIER, 0.0f);

            // Positions (128 slots)
            for (int i = 0; i < SHADER_MAX_LIGHTS; i++) {
                // Radius rides in w of the position; unused slots are zeroed so stale lights from
                // earlier frames are not read.
                if (i < lights.size()) {
                    var l = lights.get(i);
                    builder.putVec4(l.worldX(), l.worldY(), l.worldZ(), l.radius());
                } else {
                    builder.putVec4(0.0f, 0.0f, 0.0f, 0.0f);
                }
            }

            // Colors (128 slots)
            for (int i = 0; i < SHADER_MAX_LIGHTS; i++) {
                if (i < lights.size()) {
                    var l = lights.get(i);
                    builder.putVec4(l.r(), l.g(), l.b(), l.intensity());
                } else {
                    builder.putVec4(0.0f, 0.0f, 0.0f, 0.0f);
                }
            }

            // Per-light occlusion flags: 128 values packed into 32 vec4s
            for (int v = 0; v < OCCLUSION_FLAG_VEC4S; v++) {
                // Flag i lands in vec4 i / 4 at component i % 4. Light 5 goes to vec4 1, second
                // component; indices past the list get -1.
                int base = v * 4;
                float s0 = base < occlusionFlags.length ? occlusionFlags[base] : -1.0f;
                float s1 = base + 1 < occlusionFlags.length ? occlusionFlags[base + 1] : -1.0f;
                float s2 = base + 2 < occlusionFlags.length ? occlusionFlags[base + 2] : -1.0f;
                float s3 = base + 3 < occlusionFlags.length ? occlusionFlags[base + 3] : -1.0f;
                builder.putVec4(s0, s1, s2, s3);
            }
        }
    }

    // === Buffer & target management ===

    private static void ensureBuffer(class_279 postChain) {
        // A new buffer is needed when none exists or when any pass holds a GlowConfig buffer other
        // than ours.
        boolean needsRecreate = configBuffer == null;

        if (!needsRecreate) {
            List<class_283> passes = ((PostChainAccessor) postChain).getPasses();
            for (class_283 pass : passes) {
                Map<String, GpuBuffer> uniforms = ((PostPassAccessor) pass)
                        .getCustomUniforms();
                GpuBuffer existing = uniforms.get("GlowConfig");
                if (existing != null && existing != configBuffer) {
                    needsRecreate = true;
                    break;
                }
            }
        }

        if (needsRecreate) {
            configBuffer = RenderSystem.getDevice().createBuffer(
                    () -> "leklai_light_config",
                    GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_MAP_WRITE,
                    BUFFER_SIZE);
        }

        // Swaps our buffer into every pass still holding another one; the replaced buffer is
        // closed because the pass map no longer refers to it.
        List<class_283> passes = ((PostChainAccessor) postChain).getPasses();
        for (class_283 pass : passes) {
            Map<String, GpuBuffer> uniforms = ((PostPassAccessor) pass)
                    .getCustomUniforms();
            GpuBuffer existing = uniforms.get("GlowConfig");
            if (existing != null && existing != configBuffer) {
                existing.close();
                uniforms.put("GlowConfig", configBuffer);
            }
        }
    }

    /**
     * Source is reassigned every frame, even without a resize, so the forwarded depth view always
     * comes from the current main target.
     */
    private static void ensureDepthViewTarget(class_276 mainTarget) {
        int w = mainTarget.field_1482;
        int h = mainTarget.field_1481;
        if (depthViewTarget == null || w != lastWidth || h != lastHeight) {
            if (depthViewTarget != null) {
                depthViewTarget.method_1238();
            }
            depthViewTarget = new DepthViewTarget(mainTarget);
            lastWidth = w;
            lastHeight = h;
        }
        depthViewTarget.source = mainTarget;
    }

    /**
     * The three targets are imported under the names the chain uses. If the voxel grid target is
     * absent, the chain is not run this frame.
     */
    private static void executePostEffect(class_279 postChain, class_276 mainTarget) {
        class_9909 frameGraphBuilder = new class_9909();

        class_9925<class_276> mainHandle = frameGraphBuilder.method_61914("main", mainTarget);
        class_9925<class_276> depthHandle = frameGraphBuilder.method_61914("scene_depth",
                depthViewTarget);

        var voxelTarget = VoxelShadowGrid.getGridTarget();
        if (voxelTarget == null)
            return;
        class_9925<class_276> voxelHandle = frameGraphBuilder.method_61914("voxel_grid",
                voxelTarget);

        // Maps each known id to its current handle. The setter lets the chain replace a handle
        // with its output, so later passes read that, and unknown ids return null.
        class_279.class_9961 targetBundle = new class_279.class_9961() {
            private class_9925<class_276> main = mainHandle;
            private class_9925<class_276> depth = depthHandle;
            private class_9925<class_276> voxel = voxelHandle;

            @Override
            public void method_62225(class_2960 id, @NonNull class_9925<class_276> handle) {
                if (id.equals(class_279.field_53104))
                    main = handle;
                else if (id.equals(DEPTH_TARGET_ID))
                    depth = handle;
                else if (id.equals(VOXEL_GRID_ID))
                    voxel = handle;
            }

            @Override
            public class_9925<class_276> method_62224(class_2960 id) {
                if (id.equals(class_279.field_53104))
                    return main;
                if (id.equals(DEPTH_TARGET_ID))
                    return depth;
                if (id.equals(VOXEL_GRID_ID))
                    return voxel;
                return null;
            }
        };

        // The chain runs at the main target's own size.
        postChain.method_62234(frameGraphBuilder, mainTarget.field_1482, mainTarget.field_1481, targetBundle);
        frameGraphBuilder.method_61909(class_9922.field_52741);
    }

    // === Depth view target
    // Exposes the source target's depth texture view as this target's color view
    private static class DepthViewTarget extends class_6367 {
        class_276 source;

        DepthViewTarget(class_276 source) {
            // Matches the source size so the chain sees dimensions consistent with the main
            // target.
            super("leklai_depth_view", source.field_1482, source.field_1481, false);
            this.source = source;
        }

        @Override
        public GpuTextureView method_71639() {
            return source.method_71640();
        }
    }
}
