/*
 * Keeps a 64³ block-occupancy grid centred on the camera's block, packed into a flat 64×4096 image
 * and uploaded to the target the glow chain samples. update initialises lazily and rebuilds only
 * when the camera enters a new block or markDirty was called. The origins it stores are read by
 * LightRenderer when writing uniforms, so they describe the most recent upload. close releases
 * both resources so the next update starts over.
 */
package com.fenrolor.leklai.client.renderer.postprocess.light;

import com.mojang.blaze3d.systems.RenderSystem;
import com.fenrolor.leklai.Leklai;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_6367;

@Environment(EnvType.CLIENT)
public final class VoxelShadowGrid {

    /**
     * Public because LightRenderer sends it to the shader alongside the grid origin.
     */
    public static final int GRID_DIM = 64;
    private static final int GRID_HALF = GRID_DIM / 2;

    private static class_6367 gridTarget;
    private static class_1011 uploadImage;

    /**
     * Integer.MIN_VALUE sentinels make the first camera block compare unequal, forcing an initial
     * rebuild.
     */
    private static int lastCamBx = Integer.MIN_VALUE;
    private static int lastCamBy = Integer.MIN_VALUE;
    private static int lastCamBz = Integer.MIN_VALUE;
    private static boolean needsUpload = true;
    private static boolean initialized;

    // Exposed for rendering stage
    private static int gridOriginX;
    /**
     * The origins stay 0 until the first rebuild runs.
     */
    private static int gridOriginY;
    private static int gridOriginZ;

    private VoxelShadowGrid() {}

    public static class_6367 getGridTarget() {
        return gridTarget;
    }

    /**
     * Reports false until init has run and after close.
     */
    public static boolean isReady() {
        return initialized && gridTarget != null;
    }

    /**
     * Get the grid origin (world position of voxel 0,0,0).
     */
    public static int getGridOriginX() { return gridOriginX; }
    public static int getGridOriginY() { return gridOriginY; }
    public static int getGridOriginZ() { return gridOriginZ; }

    public static void init() {
        if (initialized) return;

        // Flat 2D packing: 64 wide x (64*64=4096) tall
        int texW = GRID_DIM;           // 64
        // Voxel (x, y, z) is stored at pixel (x, z * 64 + y); voxel (3, 10, 2) sits at pixel (3,
        // 138).
        int texH = GRID_DIM * GRID_DIM; // 4096

        gridTarget = new class_6367("leklai_voxel_grid", texW, texH, false);
        uploadImage = new class_1011(texW, texH, false);
        initialized = true;
        needsUpload = true;
        Leklai.LOGGER.info("[VoxelShadowGrid] Initialized {}x{} flat texture ({}^3 grid)", texW, texH, GRID_DIM);
    }

    public static void close() {
        if (!initialized) return;
        if (gridTarget != null) {
            gridTarget.method_1238();
            gridTarget = null;
        }
        if (uploadImage != null) {
            uploadImage.close();
            uploadImage = null;
        }
        initialized = false;
        // Resetting only the x sentinel is enough, since the re-init done by the next update sets
        // needsUpload anyway.
        lastCamBx = Integer.MIN_VALUE;
    }

    public static void markDirty() {
        // Forces a rebuild on the next update even if the camera stays in the same block.
        needsUpload = true;
    }

    /**
     * Update voxel grid centered on camera position.
     */
    public static void update(class_243 camPos) {
        if (!initialized) init();

        class_310 mc = class_310.method_1551();
        // Without a world nothing is rebuilt and the dirty state is left unchanged.
        if (mc.field_1687 == null) return;

        // Flooring keeps negative coordinates in the right block: -0.5 becomes -1, where a plain
        // int cast would give 0.
        int cx = (int) Math.floor(camPos.field_1352);
        int cy = (int) Math.floor(camPos.field_1351);
        int cz = (int) Math.floor(camPos.field_1350);

        if (cx != lastCamBx || cy != lastCamBy || cz != lastCamBz) {
            needsUpload = true;
            lastCamBx = cx;
            lastCamBy = cy;
            lastCamBz = cz;
        }

        if (!needsUpload) return;
        needsUpload = false;

        // The grid spans cx - 32 to cx + 31; for cx = 100 that is blocks 68 to 131.
        gridOriginX = cx - GRID_HALF;
        gridOriginY = cy - GRID_HALF;
        gridOriginZ = cz - GRID_HALF;

        class_2338.class_2339 pos = new class_2338.class_2339();

        // The two values differ only in the red byte, which the shader can test for solidity.
        int SOLID = 0xFF0000FF;  // ABGR: A=255, B=0, G=0, R=255
        int AIR   = 0xFF000000;  // ABGR: A=255, B=0, G=0, R=0

        // A rebuild reads 64 × 64 × 64 = 262144 block states on the CPU.
        for (int z = 0; z < GRID_DIM; z++) {
            int wz = gridOriginZ + z;
            for (int y = 0; y < GRID_DIM; y++) {
                int wy = gridOriginY + y;
                int row = z * GRID_DIM + y;
                for (int x = 0; x < GRID_DIM; x++) {
                    pos.method_10103(gridOriginX + x, wy, wz);
                    var state = mc.field_1687.method_8320(pos);
                    // A voxel is solid only when both state predicates hold; every other state is
                    // stored as AIR.
                    uploadImage.method_4305(x, row,
                            state.method_26225() && state.method_26216() ? SOLID : AIR);
                }
            }
        }

        // Upload CPU image to GPU texture
        RenderSystem.getDevice().createCommandEncoder()
                .writeToTexture(gridTarget.method_30277(), uploadImage);
    }
}
