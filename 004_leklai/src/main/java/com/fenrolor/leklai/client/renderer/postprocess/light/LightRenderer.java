/*
 * Each frame after entities are drawn, this gathers glow source entities near the camera, the
 * named persistent lights and the timed flashes into one camera-relative light list. It then gives
 * shadow atlas slots to lights that use occlusion and lets ShadowAtlas draw their shadow maps. It
 * packs matrices, settings and light arrays into one std140 uniform buffer and runs the "glow"
 * post chain over the main, scene depth and shadow atlas targets. All state is static and shared
 * between frames: the light map, the flash list, the lazily built buffer and depth target, and the
 * debug timings. init() registers the per-frame callback, and any exception from a frame is
 * caught, kept in lastError and logged at most once every five seconds.
 */
package com.fenrolor.leklai.client.renderer.postprocess.light;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.compat.imgui.LeklaiDebugOverlay;
import com.fenrolor.leklai.client.renderer.postprocess.impl.GlowSource;
import com.fenrolor.leklai.client.util.GlowFlash;
import com.fenrolor.leklai.mixin.accessor.GameRendererAccessor;
import com.fenrolor.leklai.mixin.accessor.PostChainAccessor;
import com.fenrolor.leklai.mixin.accessor.PostPassAccessor;

import java.util.ArrayList;
import java.util.Arrays;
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
     * Size of each light array in the shader block; the configured maxLights is clamped to this.
     */
    private static final int SHADER_MAX_LIGHTS = 128;
    private static final int SHADOW_SLOT_VEC4S = 32; // 128 floats packed as 32 vec4s
    /**
     * Matches the block written by writeUniforms: 2 mat4 (128 bytes) + 4 vec4 (64) + 128 position
     * vec4 (2048) + 128 color vec4 (2048) + 32 slot vec4 (512) = 4800 bytes.
     */
    private static final int BUFFER_SIZE = 4800;
    /**
     * These three ids are used both to request the post chain and to route handles in the target
     * bundle, so they must match the ids the chain uses.
     */
    private static final class_2960 POST_CHAIN_ID = Leklai.id("glow");
    private static final class_2960 DEPTH_TARGET_ID = Leklai.id("scene_depth");
    private static final class_2960 SHADOW_ATLAS_ID = Leklai.id("shadow_atlas");

    /**
     * Created once on first use and then shared as the GlowConfig uniform of every pass in the
     * chain.
     */
    private static GpuBuffer configBuffer;
    /**
     * Rebuilt only when the main target's size changes; lastWidth and lastHeight hold the size it
     * was built for.
     */
    private static DepthViewTarget depthViewTarget;
    private static int lastWidth;
    private static int lastHeight;
    /**
     * Insertion order decides which persistent lights survive the maxLights cap and which get
     * shadow slots first.
     */
    private static final Map<String, PointLightData> persistentLights = new LinkedHashMap<>();
    private static final List<GlowFlash> activeFlashes = new ArrayList<>();
    /**
     * Timings from the last frame that reached the end of render; early returns leave the old
     * values.
     */
    private static long lastShadowTimeNs;
    private static long lastPostChainTimeNs;
    private static long lastTotalTimeNs;
    private static int lastLightCount;
    /**
     * Cleared to empty once a frame gets past buffer setup.
     */
    private static String lastError = "";
    /**
     * Passed to the shader as the third component of the count vec4.
     */
    private static int debugMode;
    /**
     * Shared throttle for both the exception log and the null post chain warning.
     */
    private static long lastLogTimeMs;

    // ================================================================
    // Debug Getters
    // ================================================================

    public static long getLastShadowTimeNs() {
        return lastShadowTimeNs;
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

    public static String getLastError() {
        return lastError;
    }

    private LightRenderer() {
    }

    // ================================================================
    // Light Management
    // ================================================================

    public static PointLightData addLight(String id, PointLightData light) {
        // Reusing an id replaces the light but keeps its old position in the iteration order,
        // since LinkedHashMap does not reorder on re-put.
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
        // A read-only live view, so later adds and removes show through it.
        return Collections.unmodifiableSet(persistentLights.keySet());
    }

    public static void clearLights() {
        persistentLights.clear();
    }

    public static int getPersistentLightCount() {
        return persistentLights.size();
    }

    // ================================================================
    // Flash Management
    // ================================================================

    public static void addFlash(GlowFlash flash) {
        // No duplicate check; adding the same flash twice makes it count twice.
        activeFlashes.add(flash);
    }

    public static int getActiveFlashCount() {
        return activeFlashes.size();
    }

    // ================================================================
    // Init
    // ================================================================

    public static void init() {
        // Registers one more callback on each call, so this should run once.
        WorldRenderEvents.AFTER_ENTITIES.register(context -> {
            try {
                render(context);
            } catch (Exception e) {
                // lastError is updated on every failure even when logging is skipped.
                lastError = e.getClass().getSimpleName() + ": " + e.getMessage();
                long now = System.currentTimeMillis();
                if (now - lastLogTimeMs > 5000) {
                    lastLogTimeMs = now;
                    Leklai.LOGGER.error("[LightRenderer] Render error", e);
                }
            }
        });
    }

    // ================================================================
    // Render
    // ================================================================

    private static void render(WorldRenderContext context) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null)
            return;

        // Flashes advance only while mc.method_1493() is false, but expired ones are still removed
        // every frame.
        if (!mc.method_1493())
            activeFlashes.forEach(GlowFlash::tick);
        activeFlashes.removeIf(GlowFlash::isExpired);

        class_4184 camera = context.gameRenderer().method_19418();
        float partialTick = mc.method_61966().method_60637(false);
        class_243 camPos = camera.method_71156();

        // Gather glow source entities within range of the camera
        double range = LeklaiClientConfig.getInstance().postProcessRange * 16;
        List<class_1297> entities = mc.field_1687.method_8390(class_1297.class,
                camera.method_19331().method_5829().method_1014(range),
                e -> e instanceof GlowSource);
        // Returning here skips all timing and light count updates, so the debug values keep the
        // last drawn frame.
        if (entities.isEmpty() && activeFlashes.isEmpty() && persistentLights.isEmpty())
            return;

        // Get main target and its depth texture
        class_276 mainTarget = mc.method_1522();
        // The depth view is needed later by DepthViewTarget, which hands it to the chain.
        if (mainTarget.method_71640() == null) {
            lastError = "No depth texture view";
            return;
        }

        // Get post-chain
        class_279 postChain = mc.method_62887().method_62941(
                POST_CHAIN_ID, Set.of(class_279.field_53104, DEPTH_TARGET_ID, SHADOW_ATLAS_ID));
        if (postChain == null) {
            lastError = "PostChain null (shader compile fail?)";
            long now = System.currentTimeMillis();
            if (now - lastLogTimeMs > 5000) {
                lastLogTimeMs = now;
                Leklai.LOGGER.warn("[LightRenderer] PostChain '{}' returned null", POST_CHAIN_ID);
            }
            return;
        }

        // Besides creating the buffer, this swaps it into passes of a chain that may be new.
        ensureBuffer(postChain);
        if (configBuffer == null) {
            lastError = "configBuffer null";
            return;
        }
        lastError = "";

        long t0 = System.nanoTime();

        // For example a configured 200 becomes 128.
        int maxLights = Math.min(LeklaiClientConfig.getInstance().maxLights, SHADER_MAX_LIGHTS);
        // Order is entities, then persistent lights, then flashes, so when the cap is hit the
        // later groups are dropped first.
        List<ResolvedLight> lights = collectLights(entities, camPos, partialTick, maxLights);

        lastLightCount = lights.size();

        // Assign shadow atlas slots to the first N occlusion-enabled lights
        int maxShadowLights = LeklaiClientConfig.getInstance().maxShadowLights;
        // Same length and order as lights; -1 marks a light without a shadow.
        int[] shadowSlots = assignShadowSlots(lights, maxShadowLights);

        // Pre-pass: render shadow maps for lights that need updating
        ShadowAtlas.renderDirtyLights(lights, shadowSlots, camPos, maxShadowLights);

        long t1 = System.nanoTime();
        lastShadowTimeNs = t1 - t0;

        // Create/update depth view target
        ensureDepthViewTarget(mainTarget);

        // Write uniform buffer and execute post-effect
        writeUniforms(lights, shadowSlots, camera, partialTick, mc, maxShadowLights);
        executePostEffect(postChain, mainTarget);

        long t2 = System.nanoTime();
        lastPostChainTimeNs = t2 - t1;
        lastTotalTimeNs = t2 - t0;
    }

    // ================================================================
    // Light Collection & Shadow Slot Assignment
    // ================================================================

    /**
     * Assign shadow atlas slots to occlusion-enabled lights in list order.
     *
     * @return per-light slot index (-1 if no shadows)
     */
    private static int[] assignShadowSlots(List<ResolvedLight> lights, int maxShadowLights) {
        // Example: occlusion flags [true, false, true, true] with max 2 give [0, -1, 1, -1].
        int[] slots = new int[lights.size()];
        Arrays.fill(slots, -1);
        int nextSlot = 0;
        for (int i = 0; i < lights.size() && nextSlot < maxShadowLights; i++) {
            if (lights.get(i).occlusionEnabled()) {
                slots[i] = nextSlot++;
            }
        }
        return slots;
    }

    /**
     * Position is relative to the camera, with radius; r, g and b are in 0..1 and intensity is
     * passed through unchanged.
     */
    public record ResolvedLight(
            float relX, float relY, float relZ, float radius,
            float r, float g, float b, float intensity,
            boolean occlusionEnabled) {
    }

    private static List<ResolvedLight> collectLights(List<class_1297> entities, class_243 camPos,
            float partialTick, int maxLights) {
        List<ResolvedLight> lights = new ArrayList<>(maxLights);

        for (class_1297 entity : entities) {
            if (lights.size() >= maxLights)
                break;
            GlowSource source = (GlowSource) entity;
            class_243 pos = source.getGlowPosition(partialTick);
            int color = source.getGlowColor();
            // Example: 0xFF8000 gives r = 1.0, g ≈ 0.502, b = 0.0.
            float r = ((color >> 16) & 0xFF) / 255f;
            float g = ((color >> 8) & 0xFF) / 255f;
            float b = (color & 0xFF) / 255f;
            // Subtracting the camera position in double before the float cast keeps precision when
            // both points are far from the origin.
            lights.add(new ResolvedLight(
                    (float) (pos.field_1352 - camPos.field_1352),
                    (float) (pos.field_1351 - camPos.field_1351),
                    (float) (pos.field_1350 - camPos.field_1350),
                    source.getGlowRadius(), r, g, b, source.getGlowIntensity(),
                    source.isOcclusionEnabled()));
        }

        for (PointLightData light : persistentLights.values()) {
            if (lights.size() >= maxLights)
                break;
            class_243 pos = light.getPosition();
            lights.add(new ResolvedLight(
                    (float) (pos.field_1352 - camPos.field_1352),
                    (float) (pos.field_1351 - camPos.field_1351),
                    (float) (pos.field_1350 - camPos.field_1350),
                    light.getRadius(), light.getRed(), light.getGreen(), light.getBlue(),
                    light.getIntensity(), light.isOcclusionEnabled()));
        }

        for (GlowFlash flash : activeFlashes) {
            if (lights.size() >= maxLights)
                break;
            class_243 pos = flash.getPosition();
            int color = flash.getColor();
            float r = ((color >> 16) & 0xFF) / 255f;
            float g = ((color >> 8) & 0xFF) / 255f;
            float b = (color & 0xFF) / 255f;
            lights.add(new ResolvedLight(
                    (float) (pos.field_1352 - camPos.field_1352),
                    (float) (pos.field_1351 - camPos.field_1351),
                    (float) (pos.field_1350 - camPos.field_1350),
                    flash.getRadius(), r, g, b, flash.getIntensity(),
                    flash.isOcclusionEnabled()));
        }

        return lights;
    }

    // ================================================================
    // Uniform Buffer
    // ================================================================

    private static void writeUniforms(List<ResolvedLight> lights, int[] shadowSlots,
            class_4184 camera, float partialTick, class_310 mc, int maxShadowLights) {
        float fov = ((GameRendererAccessor) mc.field_1773).invokeGetFov(camera, partialTick, true);
        Matrix4f projMatrix = mc.field_1773.method_22973(fov);
        // The conjugate undoes the camera rotation; no translation is added because light
        // positions are already camera-relative.
        Quaternionf viewRotation = camera.method_23767().conjugate(new Quaternionf());
        Matrix4f viewMatrix = new Matrix4f().rotation(viewRotation);
        Matrix4f viewProj = new Matrix4f(projMatrix).mul(viewMatrix);
        Matrix4f invViewProj = new Matrix4f();
        viewProj.invert(invViewProj);

        class_243 camPos = camera.method_71156();

        try (GpuBuffer.MappedView view = RenderSystem.getDevice()
                .createCommandEncoder().mapBuffer(configBuffer, false, true)) {
            // Every write below must keep the order and std140 layout the shader declares; the
            // mapped view is closed by try-with-resources.
            Std140Builder builder = Std140Builder.intoBuffer(view.data());
            // Matrices
            builder.putMat4f(invViewProj);
            builder.putMat4f(viewProj);
            // Camera pos
            builder.putVec4((float) camPos.field_1352, (float) camPos.field_1351, (float) camPos.field_1350, 0);
            // Shadow atlas config
            builder.putVec4(256.0f, 1536.0f, 256 * maxShadowLights, 16.0f);
            // Light count + debug + shadow config
            builder.putVec4(lights.size(), maxShadowLights, debugMode, 0);
            // Debug overlay params: normalBias, pcfBias, intensityMultiplier, ambientMinimum
            builder.putVec4(LeklaiDebugOverlay.getNormalBias(), LeklaiDebugOverlay.getPcfBias(),
                    LeklaiDebugOverlay.getIntensityMultiplier(), LeklaiDebugOverlay.getAmbientMinimum());
            // Light positions (128 vec4 slots)
            for (int i = 0; i < SHADER_MAX_LIGHTS; i++) {
                if (i < lights.size()) {
                    ResolvedLight l = lights.get(i);
                    builder.putVec4(l.relX(), l.relY(), l.relZ(), l.radius());
                } else {
                    builder.putVec4(0, 0, 0, 0);
                }
            }
            // Light colors (128 vec4 slots)
            for (int i = 0; i < SHADER_MAX_LIGHTS; i++) {
                if (i < lights.size()) {
                    ResolvedLight l = lights.get(i);
                    builder.putVec4(l.r(), l.g(), l.b(), l.intensity());
                } else {
                    builder.putVec4(0, 0, 0, 0);
                }
            }
            // Shadow atlas slot assignments — packed as 32 vec4s (128 floats)
            for (int v = 0; v < SHADOW_SLOT_VEC4S; v++) {
                // Example: v = 1 packs the slots of lights 4 to 7, and indices past the list
                // length read as -1.
                int base = v * 4;
                float s0 = base < shadowSlots.length ? shadowSlots[base] : -1f;
                float s1 = base + 1 < shadowSlots.length ? shadowSlots[base + 1] : -1f;
                float s2 = base + 2 < shadowSlots.length ? shadowSlots[base + 2] : -1f;
                float s3 = base + 3 < shadowSlots.length ? shadowSlots[base + 3] : -1f;
                builder.putVec4(s0, s1, s2, s3);
            }
        }
    }

    // ================================================================
    // Buffer & Target Management
    // ================================================================

    private static void ensureBuffer(class_279 postChain) {
        // Allocated only once; later calls just reattach it.
        if (configBuffer == null) {
            configBuffer = RenderSystem.getDevice()
                    .createBuffer(() -> "leklai_light_config", GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_MAP_WRITE,
                            (long) BUFFER_SIZE);
        }
        // Checked each frame: any pass whose GlowConfig is another buffer has that buffer closed
        // and replaced by the shared one, while passes without GlowConfig are left alone.
        List<class_283> passes = ((PostChainAccessor) postChain).getPasses();
        for (class_283 pass : passes) {
            Map<String, GpuBuffer> uniforms = ((PostPassAccessor) pass).getCustomUniforms();
            GpuBuffer existing = uniforms.get("GlowConfig");
            if (existing != null && existing != configBuffer) {
                existing.close();
                uniforms.put("GlowConfig", configBuffer);
            }
        }
    }

    private static void ensureDepthViewTarget(class_276 mainTarget) {
        int w = mainTarget.field_1482;
        int h = mainTarget.field_1481;
        // The old target is released with method_1238 before its replacement is built, so resizing
        // does not keep both.
        if (depthViewTarget == null || w != lastWidth || h != lastHeight) {
            if (depthViewTarget != null) {
                depthViewTarget.method_1238();
            }
            depthViewTarget = new DepthViewTarget(mainTarget);
            lastWidth = w;
            lastHeight = h;
        }
        // Refreshed each frame so the depth view follows the current main target even when the
        // size is unchanged.
        depthViewTarget.source = mainTarget;
    }

    private static void executePostEffect(class_279 postChain, class_276 mainTarget) {
        // A new frame graph is built and executed every frame.
        class_9909 frameGraphBuilder = new class_9909();
        class_9925<class_276> mainHandle = frameGraphBuilder.method_61914("main", mainTarget);
        class_9925<class_276> depthHandle = frameGraphBuilder.method_61914("scene_depth", depthViewTarget);

        // Shadow atlas handle
        class_6367 atlasTarget = ShadowAtlas.getAtlasTarget();
        // Without an atlas target the chain is not run for this frame, although the uniforms were
        // already written.
        if (atlasTarget == null)
            return;
        class_9925<class_276> atlasHandle = frameGraphBuilder.method_61914("shadow_atlas", atlasTarget);

        // Starts with the three imported handles; the chain can replace or read them by id, and
        // unknown ids return null.
        class_279.class_9961 targetBundle = new class_279.class_9961() {
            private class_9925<class_276> main = mainHandle;
            private class_9925<class_276> depth = depthHandle;
            private class_9925<class_276> atlas = atlasHandle;

            @Override
            public void method_62225(class_2960 id, @NonNull class_9925<class_276> handle) {
                if (id.equals(class_279.field_53104)) {
                    main = handle;
                } else if (id.equals(DEPTH_TARGET_ID)) {
                    depth = handle;
                } else if (id.equals(SHADOW_ATLAS_ID)) {
                    atlas = handle;
                }
            }

            @Override
            public class_9925<class_276> method_62224(class_2960 id) {
                if (id.equals(class_279.field_53104))
                    return main;
                if (id.equals(DEPTH_TARGET_ID))
                    return depth;
                if (id.equals(SHADOW_ATLAS_ID))
                    return atlas;
                return null;
            }
        };
        // The chain adds its passes to the graph at the main target's size, and the next line
        // executes the graph.
        postChain.method_62234(frameGraphBuilder, mainTarget.field_1482, mainTarget.field_1481, targetBundle);
        frameGraphBuilder.method_61909(class_9922.field_52741);
    }

    /**
     * Returns the source target's depth view from method_71639, so the chain samples the main
     * target's depth directly instead of a texture of its own.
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
