package com.fenrolor.leklai.client.renderer.postprocess.light;

import com.mojang.blaze3d.textures.GpuTexture;
import com.fenrolor.leklai.Leklai;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10868;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_6367;
import net.minecraft.class_638;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

import static org.lwjgl.opengl.GL30.*;

/**
 * Renders point-light shadow cubemaps into a flat RGBA8 texture atlas.
 *
 * <p>Layout: {@value #ATLAS_WIDTH}×(maxShadowLights×{@value #FACE_SIZE}).
 * Slot N, face F → pixel offset ({@code F×FACE_SIZE}, {@code N×FACE_SIZE}) in the atlas.
 *
 * <h3>Depth encoding (no DEPTH_COMPONENT24 needed)</h3>
 * Each atlas pixel stores the fragment distance normalised to {@link #SHADOW_RANGE}
 * as two bytes in a split encoding:
 * <pre>
 *   R = floor(dist/SHADOW_RANGE × 255) / 255   // high 8 bits
 *   G = fract(dist/SHADOW_RANGE × 255)          // low fractional part
 * </pre>
 *
 * <h3>Rendering pipeline</h3>
 * The first time the atlas is needed it is lazily initialized. Then, each frame:
 * <ol>
 *   <li>A dynamic VBO is built from blocks near each dirty shadow-casting
 *       light (up to {@value #SHADOW_RANGE} blocks, solid-block faces only).</li>
 *   <li>A compact vertex+fragment GLSL program renders the geometry for each of the
 *       six faces into a scratch FBO at 256×256, encoding distance as described above.</li>
 *   <li>{@code glCopyTexSubImage2D} copies the scratch into the shared atlas
 *       (staying on GPU throughout).</li>
 * </ol>
 */
@Environment(EnvType.CLIENT)
public final class ShadowAtlas {


    /** Cube-face resolution in pixels. */
    public static final int FACE_SIZE = 256;

    /** Cube faces per light. */
    public static final int FACES = 6;

    /** Texture width = FACES × FACE_SIZE. */
    public static final int ATLAS_WIDTH = FACES * FACE_SIZE; // 1536

    /** Default maximum shadow-casting lights (fallback if config not loaded). */
    private static int maxShadowLights = 8;

    /** Returns the configured max shadow-casting lights (or default if not initialized). */
    public static int getMaxShadowLights() { return maxShadowLights; }

    /** Shadow range in blocks; also the far plane of the shadow projection. */
    public static final float SHADOW_RANGE = 16.0f;

    /** Near plane of the shadow cubemap projection (avoids a degenerate zero-range frustum). */
    private static final float NEAR_PLANE = 0.05f;

    // ── Atlas render target ────────────────────────────────────────────────────
    private static class_6367 atlasTarget;  // 1536×(N×256) RGBA8

    // ── Scratch FBO (256×256, reused for each face) ────────────────────────────
    private static int     scratchFbo      = 0;
    private static int     scratchColorTex = 0;   // GL_TEXTURE_2D RGBA8
    private static int     scratchDepthRbo = 0;   // GL_RENDERBUFFER DEPTH_COMPONENT24

    // ── GLSL raster shader program ─────────────────────────────────────────────
    private static int rasterProgram    = 0;
    private static int projMatLoc;
    private static int modelViewMatLoc;

    // ── GPU geometry (dynamic, rebuilt per light before each burst) ────────────
    private static int vao = 0;
    private static int vbo = 0;

    private static boolean initialized = false;

    // ── Pre-computed projection + face view matrices ──────────────────────────
    private static final Matrix4f PERSPECTIVE = new Matrix4f();
    /** 6 face view matrices, one per cube face (+X,-X,+Y,-Y,+Z,-Z). */
    private static final Matrix4f[] FACE_VIEWS = new Matrix4f[FACES];

    // ── Reusable JOML matrix buffer (avoids per-uniform heap allocation) ──────
    private static FloatBuffer            matBuf;

    // ── Reusable vertex building buffer (avoids per-light heap allocation) ────
    private static ByteBuffer             vertexBuf;
    private static int                    vertexCount;

    private static final int VERTEX_STRIDE = 3 * Float.BYTES;

    static {
        // Perspective: 90° vFOV, 1:1 aspect, cubemap-correct
        PERSPECTIVE.perspective((float) Math.toRadians(90.0), 1.0f, NEAR_PLANE, SHADOW_RANGE);

        // Six cubemap-face view matrices (identity translation — light is at world origin
        // in the shadow render's relative-position space)
        //   {forward.x, forward.y, forward.z, up.x, up.y, up.z}
        float[][] faceDirections = {
                {  1,  0,  0,  0, -1,  0 },   // +X  right   (up = -Y in GL cubemap convention)
                { -1,  0,  0,  0, -1,  0 },   // -X  left
                {  0,  1,  0,  0,  0,  1 },   // +Y  top     (up = +Z)
                {  0, -1,  0,  0,  0, -1 },   // -Y  bottom  (up = -Z)
                {  0,  0,  1,  0, -1,  0 },   // +Z  front   (up = -Y)
                {  0,  0, -1,  0, -1,  0 }    // -Z  back    (up = -Y)
        };
        // Face index f selects atlas column f×256. This order and these up vectors must match
        // whatever samples the atlas.
        for (int f = 0; f < FACES; f++) {
            float[] d = faceDirections[f];
            FACE_VIEWS[f] = new Matrix4f().lookAt(
                    0, 0, 0,
                    d[0], d[1], d[2],
                    d[3], d[4], d[5]);
        }
    }

    // ── Slot dirty tracking ────────────────────────────────────────────────────
    private static boolean[]              dirty         = new boolean[8];
    private static class_243[]    lastSlotWorldPos = new class_243[8];
    /** Count of shadow slots currently in use; updated during rendering. */
    private static int activeShadowSlotCount = 0;

    private ShadowAtlas() {}

    // ── Accessors ──────────────────────────────────────────────────────────────

    public static class_6367 getAtlasTarget() { return atlasTarget; }

    /** True after {@link #init()} has been called and before {@link #close()}. */
    public static boolean isReady() { return initialized && atlasTarget != null; }

    /**
     * Returns the underlying OpenGL texture object ID for debug purposes.
     * Returns -1 if not initialized or GPU handle unavailable.
     */
    public static int getDebugGlId() {
        return getAtlasGlId();
    }

    // ── Dirty / lifecycle ──────────────────────────────────────────────────────

    public static void markAllDirty() {
        // This covers all allocated slots, including any beyond activeShadowSlotCount.
        Arrays.fill(dirty, true);
    }

    /**
     * Marks all shadow slots dirty whose cached light position is within
     * their radius-squared (17²=289 blocks squared) of {@code changedBlock}.
     */
    public static void markDirtyNear(class_2338 changedBlock) {
        double bx = changedBlock.method_10263() + 0.5;
        double by = changedBlock.method_10264() + 0.5;
        double bz = changedBlock.method_10260() + 0.5;
        // 17² = 289. That is one block beyond the 16-block sphere that buildGeometry culls
        // against, also measured from block centres.
        double radiusSq = 17.0 * 17.0; // SHADOW_RANGE + 1 buffer
        for (int i = 0; i < activeShadowSlotCount; i++) {
            var lp = lastSlotWorldPos[i];
            // Null for slots that have never been rendered.
            if (lp == null) continue;
            double ddx = bx - lp.field_1352;
            double ddy = by - lp.field_1351;
            double ddz = bz - lp.field_1350;
            if (ddx*ddx + ddy*ddy + ddz*ddz <= radiusSq) {
                dirty[i] = true;
            }
        }
    }

    /** Convenience overload using {@link #DEFAULT_MAX_SHADOW_LIGHTS} slots. */
    public static void init() { init(DEFAULT_MAX_SHADOW_LIGHTS); }

    /** Number of shadow atlas slots allocated by {@link #init()}. */
    private static final int DEFAULT_MAX_SHADOW_LIGHTS = 8;
    public static void init(int configMaxShadowLights) {
        // Only the first call takes effect. A different configMaxShadowLights has no effect until
        // close() resets initialized.
        if (initialized) return;
        maxShadowLights = configMaxShadowLights;
        // Resize dirty tracking arrays to match the configured max
        dirty = new boolean[maxShadowLights];
        lastSlotWorldPos = new class_243[maxShadowLights];

        // Each slot is one 256-pixel row of faces. The default 8 slots give a 1536×2048 atlas.
        int atlasHeight = FACE_SIZE * maxShadowLights;

        // Atlas RGBA8 render target for final cubemap output
        atlasTarget = new class_6367("leklai_shadow_atlas", ATLAS_WIDTH, atlasHeight, false);

        // Scratch FBO
        scratchColorTex = GL30.glGenTextures();
        GL30.glBindTexture(GL_TEXTURE_2D, scratchColorTex);
        GL30.glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA8,
                FACE_SIZE, FACE_SIZE, 0, GL_RGBA, GL_UNSIGNED_BYTE, (ByteBuffer) null);
        GL30.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        GL30.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
        scratchDepthRbo = GL30.glGenRenderbuffers();
        GL30.glBindRenderbuffer(GL_RENDERBUFFER, scratchDepthRbo);
        // This depth buffer serves only the depth test. The atlas itself stores the colour-encoded
        // distance.
        GL30.glRenderbufferStorage(GL_RENDERBUFFER, GL_DEPTH_COMPONENT24, FACE_SIZE, FACE_SIZE);
        scratchFbo = GL30.glGenFramebuffers();
        GL30.glBindFramebuffer(GL_FRAMEBUFFER, scratchFbo);
        GL30.glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0,
                GL_TEXTURE_2D, scratchColorTex, 0);
        GL30.glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT,
                GL_RENDERBUFFER, scratchDepthRbo);
        // Failure is only logged. Init still finishes and marks itself initialized.
        if (GL30.glCheckFramebufferStatus(GL_FRAMEBUFFER) != GL_FRAMEBUFFER_COMPLETE)
            Leklai.LOGGER.error("[ShadowAtlas] Scratch FBO incomplete!");
        GL30.glBindFramebuffer(GL_FRAMEBUFFER, 0);

        // GLSL raster shader: geometry → distance → RGBA8
        rasterProgram   = createRasterShaderProgram();
        projMatLoc      = GL30.glGetUniformLocation(rasterProgram, "ProjMat");
        modelViewMatLoc = GL30.glGetUniformLocation(rasterProgram, "ModelViewMat");

        // Pre-allocate dynamic VAO/VBO for geometry submission
        vao = GL30.glGenVertexArrays();
        GL30.glBindVertexArray(vao);
        vbo = GL30.glGenBuffers();
        GL30.glBindBuffer(GL_ARRAY_BUFFER, vbo);
        // Attribute 0 is three floats with a 12-byte stride. The VAO records this with vbo bound.
        GL30.glVertexAttribPointer(0, 3, GL_FLOAT, false, VERTEX_STRIDE, 0L);
        GL30.glEnableVertexAttribArray(0);
        // VBO is filled dynamically per light at submission time via glBufferData.

        GL30.glBindVertexArray(0);

        // Allocate reusable off-heap buffers shared by all lights.
        matBuf = MemoryUtil.memAllocFloat(16);
        // Room for 65536 vertices × 12 bytes = 786432 bytes, about 10922 quads. ensureCapacity
        // grows it past that.
        vertexBuf = MemoryUtil.memAlloc(VERTEX_STRIDE * 65536); // reused across lights

        initialized = true;
        // Every slot starts dirty, so the first render fills the whole atlas.
        markAllDirty();
        Leklai.LOGGER.info("[ShadowAtlas] Initialized {}x{} atlas ({} shadow slots)",
                ATLAS_WIDTH, atlasHeight, maxShadowLights);
    }

    public static void close() {
        if (!initialized) return;
        if (atlasTarget != null) { atlasTarget.method_1238(); atlasTarget = null; }
        GL30.glDeleteFramebuffers(scratchFbo);
        GL30.glDeleteTextures(scratchColorTex);
        GL30.glDeleteRenderbuffers(scratchDepthRbo);
        GL30.glDeleteProgram(rasterProgram);
        GL30.glDeleteVertexArrays(vao);
        GL30.glDeleteBuffers(vbo);
        if (matBuf != null) { MemoryUtil.memFree(matBuf); matBuf = null; }
        if (vertexBuf != null) { MemoryUtil.memFree(vertexBuf); vertexBuf = null; }
        // After close, init may run again with a new slot count.
        initialized = false;
    }

    // ── Per-frame rendering ────────────────────────────────────────────────────

    /**
     * Renders dirty shadow cubemaps for the lights that were assigned a shadow slot,
     * initializing the atlas with {@code cfgMaxShadow} slots on first use.
     * No-op if there is no client world or the atlas GL handle is unavailable.
     */
    public static void renderDirtyLights(List<LightRenderer.ResolvedLight> lights,
                                         int[] shadowSlots, class_243 camPos, int cfgMaxShadow) {
        if (!initialized) {
            init(cfgMaxShadow);
        }
        class_638 level = class_310.method_1551().field_1687;
        // Init has already run by this point, even when there is no world.
        if (level == null) return;

        int atlasGlId = getAtlasGlId();
        if (atlasGlId < 0) return;

        renderDirtyLightsRaster(lights, shadowSlots, camPos, level, atlasGlId);
    }

    // ── Raster path (GLSL shaders) ─────────────────────────────────────────────

    /**
     * Renders shadow cubemaps via GLSL raster passes at 256×256 per face,
     * storing linear distance in RGBA8 using a high-byte/low-fraction encoding:
     * <pre>
     *   R = floor(dist/RANGE × 255) / 255
     *   G = fract(dist/RANGE × 255)
     * </pre>
     *
     * <p>The shared VBO is refilled for each dirty light via {@link #buildGeometry}.
     * GL state touched here is saved beforehand and restored afterwards.
     */
    private static void renderDirtyLightsRaster(List<LightRenderer.ResolvedLight> lights,
                                                int[] shadowSlots, class_243 camPos,
                                                class_638 level, int atlasGlId) {
        // All state changed below is captured here and put back at the end, so the surrounding
        // render sees no change.
        int prevFbo = GL30.glGetInteger(GL_FRAMEBUFFER_BINDING);
        int[] prevViewport = new int[4];
        GL30.glGetIntegerv(GL_VIEWPORT, prevViewport);
        boolean prevDepthTest = GL30.glIsEnabled(GL_DEPTH_TEST);
        boolean prevCull = GL30.glIsEnabled(GL_CULL_FACE);
        boolean prevBlend = GL30.glIsEnabled(GL_BLEND);
        int prevProgram = GL30.glGetInteger(GL_CURRENT_PROGRAM);
        int prevVao = GL30.glGetInteger(GL_VERTEX_ARRAY_BINDING);
        int prevDepthFunc = GL30.glGetInteger(GL_DEPTH_FUNC);
        int prevTex2D = GL30.glGetInteger(GL_TEXTURE_BINDING_2D);
        float[] prevClearColor = new float[4];
        GL30.glGetFloatv(GL_COLOR_CLEAR_VALUE, prevClearColor);

        GL30.glUseProgram(rasterProgram);
        GL30.glBindVertexArray(vao);
        GL30.glEnable(GL_DEPTH_TEST);
        // With depth cleared to far, GL_LESS keeps the nearest surface, so each texel holds the
        // closest occluder's distance.
        GL30.glDepthFunc(GL_LESS);
        // Culling stays off because the emitted quads have no consistent winding as seen from the
        // light.
        GL30.glDisable(GL_CULL_FACE);
        GL30.glDisable(GL_BLEND);

        // Pre-allocated matrix buffer — reused across all 6 face renders
        PERSPECTIVE.get(matBuf.clear());
        matBuf.rewind();
        GL30.glUniformMatrix4fv(projMatLoc, false, matBuf);

        int maxSlotUsed = 0;
        // Bounded by both lengths, so a shorter shadowSlots array leaves the remaining lights
        // unshadowed.
        for (int i = 0; i < lights.size() && i < shadowSlots.length; i++) {
            int slotIdx = shadowSlots[i];
            // Negative entries mean no shadow slot. Indices past the allocated slot count are also
            // dropped, since dirty and the atlas rows only go that far.
            if (slotIdx < 0 || slotIdx >= maxShadowLights) continue; // no shadow slot
            if (!dirty[slotIdx]) {
                // Clean slots still count toward maxSlotUsed, so markDirtyNear keeps scanning
                // them. Otherwise a block change near an unchanged light would never re-dirty its
                // slot.
                maxSlotUsed = Math.max(maxSlotUsed, slotIdx + 1);
                continue;
            }

            LightRenderer.ResolvedLight light = lights.get(i);
            class_243 lightWorldPos =
                    new class_243(
                            light.relX() + camPos.field_1352,
                            light.relY() + camPos.field_1351,
                            light.relZ() + camPos.field_1350);

            // Recorded only when the slot is re-rendered. markDirtyNear compares block changes
            // against this position.
            lastSlotWorldPos[slotIdx] = lightWorldPos;
            buildGeometry(lightWorldPos, level);

            // Upload geometry once per light — reuse across all 6 face renders.
            if (vertexCount > 0) {
                GL30.glBindBuffer(GL_ARRAY_BUFFER, vbo);
                // Flip before taking the address: memAddress is relative to the buffer's position,
                // so the position must be back at 0. The upload size comes from vertexCount, which
                // matches the flipped limit.
                vertexBuf.flip();
                GL30.nglBufferData(GL_ARRAY_BUFFER, vertexCount * (long) VERTEX_STRIDE,
                        MemoryUtil.memAddress(vertexBuf), GL_DYNAMIC_DRAW);
            }

            for (int face = 0; face < FACES; face++) {
                renderFaceRaster(slotIdx, face, atlasGlId);
            }

            // Cleared only after all six faces are copied.
            dirty[slotIdx] = false;
            maxSlotUsed = Math.max(maxSlotUsed, slotIdx + 1);
        }
        // markDirtyNear scans only slots below this bound: the highest slot seen in this call plus
        // one.
        activeShadowSlotCount = maxSlotUsed;

        GL30.glBindFramebuffer(GL_FRAMEBUFFER, prevFbo);
        GL30.glViewport(prevViewport[0], prevViewport[1], prevViewport[2], prevViewport[3]);
        if (prevDepthTest) GL30.glEnable(GL_DEPTH_TEST);
        else               GL30.glDisable(GL_DEPTH_TEST);
        if (prevCull)      GL30.glEnable(GL_CULL_FACE);
        else               GL30.glDisable(GL_CULL_FACE);
        if (prevBlend)     GL30.glEnable(GL_BLEND);
        else               GL30.glDisable(GL_BLEND);
        GL30.glUseProgram(prevProgram);
        GL30.glBindVertexArray(prevVao);
        GL30.glDepthFunc(prevDepthFunc);
        GL30.glBindTexture(GL_TEXTURE_2D, prevTex2D);
        GL30.glClearColor(prevClearColor[0], prevClearColor[1], prevClearColor[2], prevClearColor[3]);
    }

    /** Renders one face to the scratch FBO then copies it into the atlas (VBO already uploaded). */
    private static void renderFaceRaster(int lightIdx, int face, int atlasGlId) {
        GL30.glBindFramebuffer(GL_FRAMEBUFFER, scratchFbo);
        GL30.glViewport(0, 0, FACE_SIZE, FACE_SIZE);
        // White clears to R=1, G=1, the code for "at or beyond SHADOW_RANGE". A face with no
        // geometry therefore reads as unoccluded. This also covers lights with vertexCount 0,
        // whose VBO still holds an earlier light's data but is never drawn.
        GL30.glClearColor(1f, 1f, 1f, 1f);
        GL30.glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

        // Set the per-face view matrix (pre-computed, just upload to GPU)
        FACE_VIEWS[face].get(matBuf.clear());
        matBuf.rewind();
        GL30.glUniformMatrix4fv(modelViewMatLoc, false, matBuf);

        // Draw the pre-uploaded geometry
        if (vertexCount > 0) {
            GL30.glDrawArrays(GL_TRIANGLES, 0, vertexCount);
        }

        // Copy scratch → atlas at correct slot offset
        GL30.glBindFramebuffer(GL_READ_FRAMEBUFFER, scratchFbo);
        // This changes the TEXTURE_2D binding. renderDirtyLightsRaster restores it afterwards.
        GL30.glBindTexture(GL_TEXTURE_2D, atlasGlId);
        // Face F of slot N lands at (F×256, N×256). For example, face 2 of slot 3 is copied to
        // (512, 768).
        GL30.glCopyTexSubImage2D(GL_TEXTURE_2D, 0,
                face * FACE_SIZE, lightIdx * FACE_SIZE,
                0, 0, FACE_SIZE, FACE_SIZE);
    }

    /**
     * Builds quad geometry (two triangles per face) for all solid block faces
     * near the light into {@link #vertexBuf}, relative to the light position.
     * Only faces whose adjacent neighbour is NOT an opaque full cube are emitted
     * (interior faces are invisible from outside). Also sets {@link #vertexCount}.
     */
    private static void buildGeometry(class_243 lightPos, class_638 level) {
        vertexBuf.clear();
        vertexCount = 0;
        float lx = (float) lightPos.field_1352;
        float ly = (float) lightPos.field_1351;
        float lz = (float) lightPos.field_1350;
        // r = 16, so the scan covers a 33³ cube (35937 blocks), then culls it to a sphere by
        // block-centre distance.
        int   r  = (int) Math.ceil(SHADOW_RANGE);
        // floor rather than a cast, so negative coordinates map to the block that contains them.
        int   cx = (int) Math.floor(lx);
        int   cy = (int) Math.floor(ly);
        int   cz = (int) Math.floor(lz);
        float rangeSq = SHADOW_RANGE * SHADOW_RANGE;

        // Mutable positions are reused across the 35937-block scan.
        class_2338.class_2339 pos = new class_2338.class_2339();
        class_2338.class_2339 nb  = new class_2338.class_2339();

        for (int bz = cz - r; bz <= cz + r; bz++)
        for (int by = cy - r; by <= cy + r; by++)
        for (int bx = cx - r; bx <= cx + r; bx++) {
            float ddx = bx + 0.5f - lx;
            float ddy = by + 0.5f - ly;
            float ddz = bz + 0.5f - lz;
            if (ddx*ddx + ddy*ddy + ddz*ddz > rangeSq) continue;

            pos.method_10103(bx, by, bz);
            class_2680 state = level.method_8320(pos);
            // Uses the same two state checks as isSolid, plus the fluid-state check.
            if (!state.method_26225() || !state.method_26227().method_15769()
                    || !state.method_26216()) continue;

            // Vertices are stored relative to the light, so the light sits at the origin. That is
            // what lets FACE_VIEWS use a zero translation and lets the shader take
            // length(Position) as the distance.
            float rx = bx - lx;
            float ry = by - ly;
            float rz = bz - lz;

            // A face is emitted whenever its neighbour fails isSolid, even if that neighbour lies
            // outside the sphere.
            if (!isSolid(level, nb.method_10103(bx+1, by, bz)))
                emitQuad(rx+1,ry,rz,     rx+1,ry+1,rz,     rx+1,ry+1,rz+1,   rx+1,ry,rz+1);
            if (!isSolid(level, nb.method_10103(bx-1, by, bz)))
                emitQuad(rx,ry,rz+1,     rx,ry+1,rz+1,     rx,ry+1,rz,       rx,ry,rz);
            if (!isSolid(level, nb.method_10103(bx, by+1, bz)))
                emitQuad(rx,ry+1,rz,     rx,ry+1,rz+1,     rx+1,ry+1,rz+1,   rx+1,ry+1,rz);
            if (!isSolid(level, nb.method_10103(bx, by-1, bz)))
                emitQuad(rx,ry,rz+1,     rx,ry,rz,          rx+1,ry,rz,       rx+1,ry,rz+1);
            if (!isSolid(level, nb.method_10103(bx, by, bz+1)))
                emitQuad(rx+1,ry,rz+1,   rx+1,ry+1,rz+1,   rx,ry+1,rz+1,     rx,ry,rz+1);
            if (!isSolid(level, nb.method_10103(bx, by, bz-1)))
                emitQuad(rx,ry,rz,       rx,ry+1,rz,        rx+1,ry+1,rz,     rx+1,ry,rz);
        }
    }

    /** Emits a quad (4 corners → 2 triangles = 6 vertices) into the reusable vertex buffer. */
    private static void emitQuad(float x0,float y0,float z0,
                                  float x1,float y1,float z1,
                                  float x2,float y2,float z2,
                                  float x3,float y3,float z3) {
        // Ensure buffer has room for 6 more vertices
        ensureCapacity(6);
        // Corners 0-1-2 and 0-2-3 form the two triangles.
        putVertex(x0,y0,z0);
        putVertex(x1,y1,z1);
        putVertex(x2,y2,z2);
        putVertex(x0,y0,z0);
        putVertex(x2,y2,z2);
        putVertex(x3,y3,z3);
        // vertexCount tracks vertices written, not bytes; the byte size is vertexCount × 12.
        vertexCount += 6;
    }

    /** Writes a single vertex (3 floats) to the reusable buffer. */
    private static void putVertex(float x, float y, float z) {
        vertexBuf.putFloat(x).putFloat(y).putFloat(z);
    }

    /**
     * Grows {@link #vertexBuf} if adding {@code additionalVerts} vertices would
     * exceed its capacity. Preserves existing vertex data.
     */
    private static void ensureCapacity(int additionalVerts) {
        // Uses vertexCount before this quad's increment, so it reserves room for exactly the next
        // six vertices.
        int neededBytes = (vertexCount + additionalVerts) * VERTEX_STRIDE;
        if (neededBytes > vertexBuf.capacity()) {
            // Doubling keeps regrowth rare. The first growth takes 786432 bytes to 1572864, or to
            // neededBytes if that is larger.
            int newCap = Math.max(vertexBuf.capacity() * 2, neededBytes);
            ByteBuffer newBuf = MemoryUtil.memAlloc(newCap);
            // flip makes the put copy exactly the bytes written so far. It leaves newBuf
            // positioned at their end, so later putFloat calls append after the existing vertices.
            vertexBuf.flip();
            newBuf.put(vertexBuf);
            MemoryUtil.memFree(vertexBuf);
            vertexBuf = newBuf;
        }
    }

    /**
     * Returns {@code true} if the block at {@code pos} is a full solid cube
     * (opaque + full cube outline). Faces next to non-solid neighbours are emitted.
     */
    private static boolean isSolid(class_638 level, class_2338 pos) {
        class_2680 state = level.method_8320(pos);
        return state.method_26225() && state.method_26216();
    }

    // ── Atlas GPU handle ───────────────────────────────────────────────────────

    private static int getAtlasGlId() {
        // Returns -1 when the target is gone or its colour texture is not a class_10868.
        // renderDirtyLightsRaster then skips rendering.
        if (atlasTarget == null) return -1;
        GpuTexture colorTex = atlasTarget.method_30277();
        return (colorTex instanceof class_10868 gl)
                ? gl.method_68427() : -1;
    }

    // ── Raster shader program ──────────────────────────────────────────────────

    private static int createRasterShaderProgram() {
        // Position is already light-relative, so fragPos's length is the distance to the light.
        // For example, 8 blocks gives 8/16×255 = 127.5, so R = 127/255 and G = 0.5. The RGBA8
        // target clamps anything past range to 1.
        String vert = """
            #version 150
            uniform mat4 ProjMat;
            uniform mat4 ModelViewMat;
            in vec3 Position;
            out vec3 fragPos;
            void main() {
                gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
                fragPos = Position;
            }
            """;
        // Encodes linear distance as two 8-bit channels (high byte in R, fractional in G)
        // so that 16-bit depth precision is stored in RGBA8 without DEPTH_COMPONENT24.
        String frag = """
            #version 150
            in vec3 fragPos;
            out vec4 fragColor;
            const float SHADOW_RANGE = 16.0;
            void main() {
                float dist = length(fragPos) / SHADOW_RANGE;
                float v = dist * 255.0;
                float high = floor(v) / 255.0;
                float low = fract(v);
                fragColor = vec4(high, low, 0.0, 1.0);
            }
            """;
        int vs = GL30.glCreateShader(GL_VERTEX_SHADER);
        GL30.glShaderSource(vs, vert);
        GL30.glCompileShader(vs);
        if (GL30.glGetShaderi(vs, GL_COMPILE_STATUS) == GL_FALSE)
            Leklai.LOGGER.error("[ShadowAtlas] VS: {}", GL30.glGetShaderInfoLog(vs));
        int fs = GL30.glCreateShader(GL_FRAGMENT_SHADER);
        GL30.glShaderSource(fs, frag);
        GL30.glCompileShader(fs);
        if (GL30.glGetShaderi(fs, GL_COMPILE_STATUS) == GL_FALSE)
            Leklai.LOGGER.error("[ShadowAtlas] FS: {}", GL30.glGetShaderInfoLog(fs));
        int prog = GL30.glCreateProgram();
        GL30.glAttachShader(prog, vs);
        GL30.glAttachShader(prog, fs);
        // Must be set before linking to take effect. Location 0 matches the
        // glVertexAttribPointer(0, …) call in init.
        GL30.glBindAttribLocation(prog, 0, "Position");
        GL30.glLinkProgram(prog);
        // Compile and link errors are only logged, and the program handle is returned regardless.
        if (GL30.glGetProgrami(prog, GL_LINK_STATUS) == GL_FALSE)
            Leklai.LOGGER.error("[ShadowAtlas] Raster link: {}", GL30.glGetProgramInfoLog(prog));
        // Once linked, the program keeps working; GL frees the shaders with the program.
        GL30.glDeleteShader(vs);
        GL30.glDeleteShader(fs);
        return prog;
    }

}
