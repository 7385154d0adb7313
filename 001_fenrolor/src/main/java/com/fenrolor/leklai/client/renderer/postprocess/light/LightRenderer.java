package com.fenrolor.leklai.client.renderer.postprocess.light;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.framegraph.FrameGraphBuilder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.resource.ResourceHandle;
import com.mojang.blaze3d.systems.RenderSystem;
import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.renderer.postprocess.impl.GlowSource;
import com.fenrolor.leklai.client.util.GlowFlash;
import com.fenrolor.plateau.mixin.postprocess.PostChainAccessor;
import com.fenrolor.plateau.mixin.postprocess.PostPassAccessor;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.jspecify.annotations.NonNull;

/**
 * Manages dynamic lights (entity glow + persistent + transient effects) and renders them via a single PostChain.
 */
@Environment(EnvType.CLIENT)
public final class LightRenderer {
    private LightRenderer() {}

    /**
     * Two mat4 (2 x 64) plus three vec4 (3 x 16) = 176 bytes, exactly what writeUniforms puts in
     * std140 order.
     */
    private static final int BUFFER_SIZE = 176;
    private static final Identifier POST_CHAIN_ID = Leklai.id("point_light");
    private static final Identifier VOXEL_GRID_ID = Leklai.id("voxel_grid");

    // ── Light Storage ──────────────────────────────────────────────

    private static final Map<String, PointLightData> persistentLights = new LinkedHashMap<>();
    private static final List<GlowFlash> activeFlashes = new ArrayList<>();

    // ── GPU Buffer ─────────────────────────────────────────────────

    private static GpuBuffer configBuffer;

    // GPU instance buffer (SSBO) - light data
    private static final LightInstanceBuffer instanceBuffer = new LightInstanceBuffer();

    // [identity, revision] per slot from the LAST write. The slot->light assignment follows
    // collectLights() order; when that order changes, every slot gets rewritten. -1 = always
    // dirty (entity / flash sources have no revision).
    private static Object[] lastIdentities = new Object[0];
    /**
     * Parallel to lastIdentities and always the same length. Index i holds the revision written to
     * slot i.
     */
    private static int[] lastRevisions = new int[0];

    // Debug timing
    private static long lastVoxelUpdateTimeNs;
    private static long lastPostChainTimeNs;
    private static long lastTotalTimeNs;
    private static long lastLightWriteTimeNs;
    private static int lastLightCount;
    private static int lastDirtyLightCount;
    private static String lastError = "";
    private static long lastLogTimeMs;
    private static int debugMode = 0;

    // ── Public Accessors (for HUD display) ─────────────────────────

    public static long getLastVoxelUpdateTimeNs() { return lastVoxelUpdateTimeNs; }
    public static long getLastPostChainTimeNs() { return lastPostChainTimeNs; }
    public static long getLastTotalTimeNs() { return lastTotalTimeNs; }
    public static int getLastLightCount() { return lastLightCount; }
    public static long getLastLightWriteTimeNs() { return lastLightWriteTimeNs; }
    public static int getLastDirtyLightCount() { return lastDirtyLightCount; }
    public static String getLastError() { return lastError; }
    public static int getDebugMode() { return debugMode; }
    public static void setDebugMode(int mode) { debugMode = mode; }

    /**
     * Replacing an existing id keeps its LinkedHashMap position, but the slot's identity changes,
     * so the next write rewrites every slot.
     */
    public static PointLightData addLight(String id, PointLightData light) {
        persistentLights.put(id, light);
        Leklai.LOGGER.info("[LightRenderer] Added light '{}': pos={}, color=#{}, r={}, i={}, occ={}", id, light.getPosition(), String.format("%06X", light.getColor()), light.getRadius(), light.getIntensity(), light.isOcclusionEnabled());
        return light;
    }

    public static PointLightData removeLight(String id) {
        // Removing a light shifts every later slot down, which forces a full rewrite on the next
        // frame.
        return persistentLights.remove(id);
    }

    public static PointLightData getLight(String id) {
        return persistentLights.get(id);
    }

    public static Set<String> getLightIds() {
        return Collections.unmodifiableSet(persistentLights.keySet());
    }

    public static void clearLights() {
        persistentLights.clear();
    }

    public static int getPersistentLightCount() {
        return persistentLights.size();
    }

    public static void addFlash(GlowFlash flash) {
        activeFlashes.add(flash);
    }

    public static int getActiveFlashCount() {
        return activeFlashes.size();
    }

    // ── Rendering ──────────────────────────────────────────────────

    public static void renderSafe(LevelRenderContext context) {
        // Any exception stops here, so a lighting failure never aborts level rendering. lastError
        // updates every time, but logging happens at most once per 5 s.
        try {
            render(context);
        } catch (Exception e) {
            lastError = e.getClass().getSimpleName() + ": " + e.getMessage();
            long now = System.currentTimeMillis();
            if (now - lastLogTimeMs > 5000) {
                lastLogTimeMs = now;
                Leklai.LOGGER.error("[LightRenderer] Render error", e);
            }
        }
    }

    private static void render(LevelRenderContext context) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // Pruning happens before the emptiness check, so expired flashes alone never keep the
        // chain running.
        activeFlashes.removeIf(GlowFlash::isExpired);

        // Camera: prefer the matrices captured during level rendering, falling back to the
        // camera render state when none were captured.
        Camera camera = context.gameRenderer().getMainCamera();
        CameraRenderState cameraState = mc.gameRenderer.getGameRenderState().levelRenderState.cameraRenderState;
        LevelRenderMatrixAccess renderMatrices = mc.levelRenderer instanceof LevelRenderMatrixAccess a && a.leklai$hasLevelRenderMatrices() ? a : null;
        float partialTick = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        Vec3 camPos = renderMatrices != null ? renderMatrices.leklai$getLevelCameraPos() : cameraState.pos;

        // Collect all lights first (entity + persistent + flash).
        // Range is configured in chunks, converted to blocks; only GlowSource entities are kept.
        double range = LeklaiClientConfig.getInstance().postProcessRange * 16;
        List<Entity> entities = mc.level.getEntitiesOfClass(
                Entity.class, camera.entity().getBoundingBox().inflate(range), e -> e instanceof GlowSource);

        // No lights anywhere: skip the post chain outright.
        if (entities.isEmpty() && activeFlashes.isEmpty() && persistentLights.isEmpty()) return;

        RenderTarget mainTarget = mc.getMainRenderTarget();
        PostChain postChain = mc.getShaderManager().getPostChain(POST_CHAIN_ID, Set.of(PostChain.MAIN_TARGET_ID, VOXEL_GRID_ID));
        if (postChain == null) {
            lastError = "PostChain null (shader compile fail?)";
            long now = System.currentTimeMillis();
            if (now - lastLogTimeMs > 5000) {
                lastLogTimeMs = now;
                Leklai.LOGGER.warn("[LightRenderer] PostChain '{}' returned null", POST_CHAIN_ID);
            }
            return;
        }

        // Ensure GPU buffer is bound to all passes
        ensureBuffer(postChain);
        if (configBuffer == null) {
            lastError = "configBuffer null";
            return;
        }
        // lastError is cleared only after both the chain and the config buffer exist.
        lastError = "";

        long t0 = System.nanoTime();

        int maxLights = LeklaiClientConfig.getInstance().maxLights;
        List<ResolvedLight> lights = collectLights(camPos, entities, partialTick, maxLights);
        lastLightCount = lights.size();

        // The voxel grid is only needed when at least one light is occluded.
        boolean needsVoxelGrid = hasOccludedLights(lights);
        VoxelShadowGrid.update(camPos, needsVoxelGrid);

        long t1 = System.nanoTime();
        lastVoxelUpdateTimeNs = t1 - t0;

        // Write ALL lights to SSBO
        writeLightSsbo(lights);

        // Write dynamic uniforms (per-frame)
        writeUniforms(lights, mc, cameraState, renderMatrices);

        // Bind the light SSBO to binding point 12 while the post chain runs.
        instanceBuffer.bind(12);

        // If the voxel target is missing this draws nothing, but the SSBO and uniforms have
        // already been written.
        executePostEffect(postChain, mainTarget);

        // Binding point 12 is bound and unbound together, so both calls must use the same index.
        instanceBuffer.unbind(12);

        long t2 = System.nanoTime();
        lastPostChainTimeNs = t2 - t1;
        lastTotalTimeNs = t2 - t0;
    }

    /**
     * Rewrites only the slots whose light changed since the last write. Per-slot comparison is
     * meaningful only while the order is unchanged: a recreated buffer (fresh memory) or any
     * change in the slot->identity assignment forces a rewrite of every slot.
     */
    private static void writeLightSsbo(List<ResolvedLight> lights) {
        long t0 = System.nanoTime();
        int dirty = 0;
        boolean recreated = instanceBuffer.ensureCapacity(lights.size());
        ByteBuffer buf = instanceBuffer.mapped();
        // With no mapping nothing is written, and lastIdentities/lastRevisions stay as before, so
        // the next successful write still compares against the last real contents.
        if (buf == null) {
            lastLightWriteTimeNs = System.nanoTime() - t0;
            lastDirtyLightCount = 0;
            return;
        }

        // A new buffer has unwritten memory, and a count change moves slots, so either case makes
        // every slot dirty.
        boolean orderChanged = recreated || lights.size() != lastIdentities.length;
        if (!orderChanged) {
            for (int i = 0; i < lights.size(); i++) {
                if (!Objects.equals(lights.get(i).identity(), lastIdentities[i])) {
                    orderChanged = true;
                    break;
                }
            }
        }

        Object[] newIdentities = new Object[lights.size()];
        int[] newRevisions = new int[lights.size()];
        for (int i = 0; i < lights.size(); i++) {
            ResolvedLight l = lights.get(i);
            newIdentities[i] = l.identity();
            newRevisions[i] = l.revision();
            // Entities and flashes carry ALWAYS_DIRTY and are rewritten every frame. A persistent
            // light is skipped only when it holds the same slot and the same revision.
            boolean changed = orderChanged
                    || l.revision() == ResolvedLight.ALWAYS_DIRTY
                    || l.revision() != lastRevisions[i];
            if (!changed) continue;
            dirty++;
            // For example, slot 3 starts at byte 3 * 48 = 144.
            int off = i * LightInstanceBuffer.BYTES_PER_LIGHT;
            buf.putFloat(off, l.worldX()).putFloat(off + 4, l.worldY())
                    .putFloat(off + 8, l.worldZ()).putFloat(off + 12, l.radius());
            buf.putFloat(off + 16, l.r()).putFloat(off + 20, l.g())
                    .putFloat(off + 24, l.b()).putFloat(off + 28, l.intensity());
            // 0.0 marks an occluded light and -1.0 a light that passes through blocks.
            buf.putFloat(off + 32, l.occlusionEnabled() ? 0.0f : -1.0f);
        }
        // History is replaced only after all slots are written, and it reflects this frame's
        // order.
        lastIdentities = newIdentities;
        lastRevisions = newRevisions;
        lastDirtyLightCount = dirty;
        lastLightWriteTimeNs = System.nanoTime() - t0;
    }

    /** True when ANY of the given lights casts occlusion — gates the voxel grid entirely. */
    private static boolean hasOccludedLights(List<ResolvedLight> lights) {
        for (ResolvedLight l : lights) {
            if (l.occlusionEnabled()) return true;
        }
        return false;
    }

    // ── Light Collection ──────────────────────────────────────────

    /**
     * A light resolved from any source (entity / persistent / flash) for this frame.
     *
     * @param identity  the source object (entity / persistent light / flash) — compared in deltas
     * @param revision  data revision for change detection, or {@link #ALWAYS_DIRTY}
     */
    public record ResolvedLight(float worldX, float worldY, float worldZ, float radius,
                                float r, float g, float b, float intensity, boolean occlusionEnabled,
                                Object identity, int revision) {
        static final int ALWAYS_DIRTY = -1;
    }

    /**
     * Resolves all light sources into a single list, capped to maxLights by proximity.
     */
    private static List<ResolvedLight> collectLights(Vec3 camPos, List<Entity> entities, float partialTick, int maxLights) {
        // Candidate order is entities, then persistent lights in insertion order, then flashes.
        // When no cap applies, this is the SSBO slot order.
        List<ResolvedLight> candidates = new ArrayList<>();

        // 1. Entity lights + 2. persistent lights + 3. transient flashes.
        for (Entity entity : entities) {
            GlowSource source = (GlowSource) entity;
            Vec3 pos = source.getGlowPosition(partialTick);
            int color = source.getGlowColor();
            // Unpacking example: 0xFF8000 gives r = 1.0, g = 128/255 ≈ 0.502 and b = 0.
            candidates.add(new ResolvedLight((float) pos.x, (float) pos.y, (float) pos.z,
                    source.getGlowRadius(),
                    ((color >> 16) & 0xFF) / 255f,
                    ((color >> 8) & 0xFF) / 255f,
                    (color & 0xFF) / 255f,
                    source.getGlowIntensity(),
                    source.isOcclusionEnabled(),
                    entity, ResolvedLight.ALWAYS_DIRTY));
        }

        for (var entry : persistentLights.entrySet()) {
            PointLightData light = entry.getValue();
            Vec3 pos = light.getPosition();
            candidates.add(new ResolvedLight((float) pos.x, (float) pos.y, (float) pos.z,
                    light.getRadius(), light.getRed(), light.getGreen(), light.getBlue(),
                    light.getIntensity(), light.isOcclusionEnabled(),
                    light, light.getRevision()));
        }

        for (GlowFlash flash : activeFlashes) {
            Vec3 pos = flash.getPosition();
            int color = flash.getColor();
            candidates.add(new ResolvedLight((float) pos.x, (float) pos.y, (float) pos.z,
                    flash.getRadius(),
                    ((color >> 16) & 0xFF) / 255f,
                    ((color >> 8) & 0xFF) / 255f,
                    (color & 0xFF) / 255f,
                    flash.getIntensity(),
                    flash.isOcclusionEnabled(),
                    flash, ResolvedLight.ALWAYS_DIRTY));
        }

        // Cap: sort by distance, keep the closest maxLights
        if (candidates.size() <= maxLights) return candidates;

        float cx = (float) camPos.x, cy = (float) camPos.y, cz = (float) camPos.z;
        // Squared distance gives the same ordering without a sqrt. List.sort is stable, so ties
        // keep source order.
        candidates.sort(Comparator.comparingDouble(l -> {
            float dx = l.worldX() - cx, dy = l.worldY() - cy, dz = l.worldZ() - cz;
            return dx * dx + dy * dy + dz * dz;
        }));
        // A view over the local list, so nothing else can modify it while it is in use.
        return candidates.subList(0, maxLights);
    }

    // ── Uniform Writing ────────────────────────────────────────────

    private static void writeUniforms(List<ResolvedLight> lights, Minecraft mc, CameraRenderState cameraState, LevelRenderMatrixAccess renderMatrices) {
        // Prefer the captured level projection matrix when available.
        Matrix4fc projectionMatrix = cameraState.projectionMatrix;
        if (mc.gameRenderer instanceof LevelProjectionMatrixAccess a && a.leklai$hasLevelProjectionMatrix()) {
            projectionMatrix = a.leklai$getLevelProjectionMatrix();
        }
        Matrix4fc modelViewMatrix = renderMatrices != null ? renderMatrices.leklai$getLevelModelViewMatrix() : cameraState.viewRotationMatrix;
        // Projection x model-view, so the model-view applies first to a point. invViewProj is its
        // inverse, both are written below, and the order must stay.
        Matrix4f viewProj = new Matrix4f(projectionMatrix).mul(new Matrix4f(modelViewMatrix));
        Matrix4f invViewProj = new Matrix4f(viewProj).invert();

        // Same camera source as render(), so the uniform camera matches the position used to
        // collect and sort lights.
        Vec3 camPos = renderMatrices != null ? renderMatrices.leklai$getLevelCameraPos() : cameraState.pos;
        // Write-only mapping, closed by try-with-resources before the post chain executes.
        try (var view = RenderSystem.getDevice().createCommandEncoder().mapBuffer(configBuffer, false, true)) {
            var std140 = Std140Builder.intoBuffer(view.data());
            // Field order and sizes must match the LightConfig block and total BUFFER_SIZE: two
            // mat4 and three vec4.
            std140.putMat4f(invViewProj);
            std140.putMat4f(viewProj);
            std140.putVec4((float) camPos.x, (float) camPos.y, (float) camPos.z, 0.0F);
            // Voxel grid origin and grid size.
            std140.putVec4(VoxelShadowGrid.getGridOriginX(), VoxelShadowGrid.getGridOriginY(), VoxelShadowGrid.getGridOriginZ(), 64.0F);
            // Number of lights in the SSBO, and the debug view (0 = off).
            std140.putVec4(lights.size(), 0.0f, (float) debugMode, 0.0f);
        }
    }

    // ── Buffer Management ──────────────────────────────────────────

    /**
     * Ensures the 176-byte config buffer is bound to every postchain pass that has a LightConfig
     * uniform. The buffer is shared — every pass reads the same projection matrices.
     */
    private static void ensureBuffer(PostChain postChain) {
        // A pass holding some other LightConfig buffer means the chain created fresh per-pass
        // buffers, so a new shared buffer is made.
        boolean needsRecreate = configBuffer == null;
        if (!needsRecreate) {
            // Check if any pass holds a different LightConfig buffer (e.g. chain was recreated)
            for (PostPass pass : ((PostChainAccessor) postChain).getPasses()) {
                Map<String, GpuBuffer> uniforms = ((PostPassAccessor) pass).getCustomUniforms();
                GpuBuffer existing = uniforms.get("LightConfig");
                if (existing != null && existing != configBuffer) {
                    needsRecreate = true;
                    break;
                }
            }
        }

        if (needsRecreate) {
            configBuffer = RenderSystem.getDevice().createBuffer(() -> "leklai_light_config", 130, BUFFER_SIZE);
        }

        // Replace each pass's own LightConfig buffer with the shared one
        for (PostPass pass : ((PostChainAccessor) postChain).getPasses()) {
            Map<String, GpuBuffer> uniforms = ((PostPassAccessor) pass).getCustomUniforms();
            GpuBuffer existing = uniforms.get("LightConfig");
            // The pass-owned buffer is closed before it is swapped out. Passes without a
            // LightConfig uniform are left untouched.
            if (existing != null && existing != configBuffer) {
                existing.close();
                uniforms.put("LightConfig", configBuffer);
            }
        }
    }

    // ── Post Effect Execution ──────────────────────────────────────

    private static void executePostEffect(PostChain postChain, RenderTarget mainTarget) {
        // The chain reads both the main target and the voxel grid target.
        RenderTarget voxelTarget = VoxelShadowGrid.getGridTarget();
        if (voxelTarget == null) return;

        FrameGraphBuilder frameGraphBuilder = new FrameGraphBuilder();
        ResourceHandle<RenderTarget> mainHandle = frameGraphBuilder.importExternal("main", mainTarget);
        ResourceHandle<RenderTarget> voxelHandle = frameGraphBuilder.importExternal("voxel_grid", voxelTarget);

        // The chain may replace() handles for the main or voxel target while building the graph.
        // get() returns the latest handle and null for any other id.
        PostChain.TargetBundle targetBundle = new PostChain.TargetBundle() {
            private ResourceHandle<RenderTarget> main = mainHandle;
            private ResourceHandle<RenderTarget> voxel = voxelHandle;

            @Override
            public void replace(Identifier id, @NonNull ResourceHandle<RenderTarget> handle) {
                if (id.equals(PostChain.MAIN_TARGET_ID)) {
                    this.main = handle;
                } else if (id.equals(VOXEL_GRID_ID)) {
                    this.voxel = handle;
                }
            }

            @Override
            public ResourceHandle<RenderTarget> get(Identifier id) {
                if (id.equals(PostChain.MAIN_TARGET_ID)) return this.main;
                if (id.equals(VOXEL_GRID_ID)) return this.voxel;
                return null;
            }
        };

        postChain.addToFrame(frameGraphBuilder, mainTarget.width, mainTarget.height, targetBundle);
        frameGraphBuilder.execute(GraphicsResourceAllocator.UNPOOLED);
    }

    // ── Cleanup ────────────────────────────────────────────────────

    public static void close() {
        // GL buffer calls must run on the render thread.
        RenderSystem.assertOnRenderThread();

        instanceBuffer.close();
        // Empty history makes the first write after reopening treat every slot as changed.
        lastIdentities = new Object[0];
        lastRevisions = new int[0];
        if (configBuffer != null) {
            configBuffer.close();
            configBuffer = null;
        }
    }
}
