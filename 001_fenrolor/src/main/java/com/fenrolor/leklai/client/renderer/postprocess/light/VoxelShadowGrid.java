/*
 * Keeps a camera-centred cube of block occupancy bytes (0xFF where a block is opaque,
 * solid-rendering and fluid-free, 0 otherwise) in native memory and mirrors it into a GPU texture.
 * A live buffer is what gets uploaded, while a staging buffer is filled a few milliseconds per
 * frame and swapped in whole when a full scan completes. Between full scans, update slides the
 * live cube toward the camera one voxel layer at a time and refills only the exposed layer. Block
 * changes arrive through a locked, de-duplicated queue and are patched into both buffers in
 * bounded batches, with an overflowing queue escalating to a full rebuild.
 */
package com.fenrolor.leklai.client.renderer.postprocess.light;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.TextureFormat;
import com.fenrolor.leklai.Leklai;

import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.nio.ByteBuffer;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.system.MemoryUtil;

/**
 * Dynamic 64³ occupancy texture (1 byte/voxel, RED8) centered on the camera.
 *
 * Packed as a flat 64 x (64²) RED8 texture: the texture X is local X, and the texture row is
 * localZ * 64 + localY, so each 64-row slice holds one Z layer. This stays within 4096px
 * texture limits.
 */
@Environment(EnvType.CLIENT)
public final class VoxelShadowGrid {
    public static final int GRID_DIM = 64;
    private static final int HALF_GRID = GRID_DIM / 2;
    private static final int GRID_AREA = GRID_DIM * GRID_DIM;          // 4096
    private static final int GRID_VOLUME = GRID_AREA * GRID_DIM;       // 262144
    private static final int TEXTURE_HEIGHT = GRID_AREA;               // 4096
    private static final int TEXTURE_WIDTH = GRID_DIM;                 // 64
    private static final byte AIR = 0;
    private static final byte SOLID = (byte) 0xFF;
    /**
     * Upper bound on single-voxel shifts per update, so a camera far from the grid centre is
     * caught up over several frames.
     */
    private static final int MAX_SLICE_STEPS_PER_FRAME = 2;
    /**
     * Cap on queued block changes read per update; the rest wait in the queue for later frames.
     */
    private static final int MAX_DIRTY_BLOCKS_PER_FRAME = 512;
    /**
     * Once the queue holds more than this many distinct positions, it is dropped and a full
     * rebuild is requested instead of patching each block.
     */
    private static final int MAX_DIRTY_BACKLOG = 16_384;
    /**
     * Time budget per update for the incremental full scan, 2 ms.
     */
    private static final long FULL_BUILD_BUDGET_NS = 2_000_000L;
    /**
     * DIRTY_QUEUE and DIRTY_SET are only read or changed while holding this lock; the set mirrors
     * the queue so a position is queued at most once.
     */
    private static final Object DIRTY_LOCK = new Object();
    private static final LongArrayFIFOQueue DIRTY_QUEUE = new LongArrayFIFOQueue();
    private static final LongOpenHashSet DIRTY_SET = new LongOpenHashSet();
    /**
     * Scratch array the drained positions are copied into, so block lookups happen after the lock
     * is released.
     */
    private static final long[] DIRTY_DRAIN = new long[MAX_DIRTY_BLOCKS_PER_FRAME];

    /**
     * Live state: gridBuffer is non-null only after a full scan has finished, and the origin
     * fields hold the world position of local voxel (0,0,0).
     */
    private static RenderTarget gridTarget;
    private static ResourceKey<Level> gridDimension;
    private static ByteBuffer gridBuffer;
    private static int gridOriginX;
    private static int gridOriginY;
    private static int gridOriginZ;

    /**
     * Staging state for a full scan in progress; buildCursor is the next flat index to scan, from
     * 0 up to GRID_VOLUME.
     */
    private static ResourceKey<Level> buildDimension;
    private static ByteBuffer buildBuffer;
    private static int buildOriginX;
    private static int buildOriginY;
    private static int buildOriginZ;
    private static int buildCursor;
    /**
     * Volatile so a request set from markBlockDirty's overflow path or markDirty is seen by the
     * next update.
     */
    private static volatile boolean rebuildRequested;
    private static boolean initialized;

    private VoxelShadowGrid() {
    }

    public static RenderTarget getGridTarget() {
        return gridTarget;
    }

    /**
     * True only once a full scan has been swapped in and until clearLevel frees the live buffer.
     */
    public static boolean isReady() {
        return initialized && gridTarget != null && gridBuffer != null;
    }

    /**
     * Before the first full scan completes, update keeps these origins centred on the camera, so
     * callers get a plausible position before isReady is true.
     */
    public static int getGridOriginX() {
        return gridOriginX;
    }

    public static int getGridOriginY() {
        return gridOriginY;
    }

    public static int getGridOriginZ() {
        return gridOriginZ;
    }

    /**
     * Idempotent; creates the 64x4096 target and clears it so samplers see an empty grid until the
     * first scan lands.
     */
    public static void init() {
        RenderSystem.assertOnRenderThread();
        if (initialized) return;

        gridTarget = new RedGridTarget("leklai_voxel_grid", TEXTURE_WIDTH, TEXTURE_HEIGHT);
        initialized = true;
        uploadZeroTexture();
        Leklai.LOGGER.info("[VoxelShadowGrid] Initialized {}x{} RED8 flat texture ({}^3 grid)", TEXTURE_WIDTH, TEXTURE_HEIGHT, GRID_DIM);
    }

    /**
     * Frees both voxel buffers and the GPU target; a later init or update call can recreate them.
     */
    public static void close() {
        RenderSystem.assertOnRenderThread();
        clearLevel();
        if (gridTarget != null) {
            gridTarget.destroyBuffers();
            gridTarget = null;
        }
        initialized = false;
    }

    /**
     * Drops both buffers and the pending queue, e.g. on a dimension change, and blanks the texture
     * while keeping the target allocated.
     */
    public static void clearLevel() {
        RenderSystem.assertOnRenderThread();
        gridDimension = null;
        if (gridBuffer != null) {
            MemoryUtil.memFree(gridBuffer);
            gridBuffer = null;
        }
        buildDimension = null;
        buildCursor = 0;
        if (buildBuffer != null) {
            MemoryUtil.memFree(buildBuffer);
            buildBuffer = null;
        }
        rebuildRequested = false;
        clearDirtyBlocks();
        if (gridTarget != null) {
            uploadZeroTexture();
        }
    }

    /**
     * Requests a complete rescan on the next building update; queued single-block changes are
     * discarded because the rescan reads every voxel anyway.
     */
    public static void markDirty() {
        rebuildRequested = true;
        clearDirtyBlocks();
    }

    /**
     * Positions are keyed by BlockPos.asLong, and the set rejects repeats, so a block changed many
     * times before the next drain is read once.
     */
    public static void markBlockDirty(BlockPos pos) {
        long packed = pos.asLong();
        synchronized (DIRTY_LOCK) {
            if (!DIRTY_SET.add(packed)) return;
            DIRTY_QUEUE.enqueue(packed);
            // Past the backlog cap, patching one by one would take many frames, so everything
            // queued is thrown away and a full rebuild covers it.
            if (DIRTY_QUEUE.size() > MAX_DIRTY_BACKLOG) {
                DIRTY_QUEUE.clear();
                DIRTY_SET.clear();
                rebuildRequested = true;
            }
        }
    }

    public static void update(Vec3 camPos) {
        update(camPos, true);
    }

    /**
     * Recenters the grid on the camera and advances the incremental 64^3 occupancy build.
     * When shouldBuildGrid is false, only the initial grid origin is set.
     */
    public static void update(Vec3 camPos, boolean shouldBuildGrid) {
        if (!initialized) init();
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;

        // Floor rather than a cast truncates negative coordinates toward minus infinity, so -0.5
        // maps to block -1.
        int cameraX = (int) Math.floor(camPos.x);
        int cameraY = (int) Math.floor(camPos.y);
        int cameraZ = (int) Math.floor(camPos.z);
        // With no live grid yet, the origin tracks the camera so the getters stay meaningful even
        // when building is disabled.
        if (gridBuffer == null) {
            gridOriginX = cameraX - HALF_GRID;
            gridOriginY = cameraY - HALF_GRID;
            gridOriginZ = cameraZ - HALF_GRID;
        }

        if (!shouldBuildGrid) return;

        // A live grid from another dimension is useless, so everything is reset and the branch
        // below starts a fresh scan.
        if (gridDimension != null && !Objects.equals(gridDimension, level.dimension())) {
            clearLevel();
        }

        // Order of checks: an explicit rebuild wins, then an in-progress scan is restarted only if
        // it went stale, and a scan is started from scratch only when there is no live grid.
        if (rebuildRequested) {
            rebuildRequested = false;
            clearDirtyBlocks();
            startFullBuild(level, cameraX, cameraY, cameraZ);
        } else if (buildBuffer != null) {
            int buildCenterX = buildOriginX + HALF_GRID;
            int buildCenterY = buildOriginY + HALF_GRID;
            int buildCenterZ = buildOriginZ + HALF_GRID;
            // A scan is restarted once the camera is 32 or more voxels from its centre on any
            // axis, since by then half its contents would be outside the view region.
            int maxBuildDrift = maxAbs(cameraX - buildCenterX, cameraY - buildCenterY, cameraZ - buildCenterZ);
            if (!Objects.equals(buildDimension, level.dimension()) || maxBuildDrift >= HALF_GRID) {
                startFullBuild(level, cameraX, cameraY, cameraZ);
            }
        } else if (gridBuffer == null) {
            startFullBuild(level, cameraX, cameraY, cameraZ);
        }

        // While a scan is running the live grid is not shifted; it stays at its old origin until
        // the swap.
        if (buildBuffer != null) {
            continueFullBuild(level);
        } else {
            shiftGridToward(level, cameraX, cameraY, cameraZ);
        }

        // Only writes into the live grid need an upload; staging-buffer writes reach the GPU when
        // the scan finishes.
        if (applyDirtyBlocks(level)) {
            uploadGridBuffer();
        }
    }

    private static void clearDirtyBlocks() {
        synchronized (DIRTY_LOCK) {
            DIRTY_QUEUE.clear();
            DIRTY_SET.clear();
        }
    }

    /**
     * Reuses an existing staging buffer and resets the cursor, so restarting a scan mid-way
     * discards the partial work without reallocating.
     */
    private static void startFullBuild(ClientLevel level, int cameraX, int cameraY, int cameraZ) {
        buildDimension = level.dimension();
        buildOriginX = cameraX - HALF_GRID;
        buildOriginY = cameraY - HALF_GRID;
        buildOriginZ = cameraZ - HALF_GRID;
        buildCursor = 0;
        if (buildBuffer == null) {
            buildBuffer = MemoryUtil.memAlloc(GRID_VOLUME);
        }
    }

    /**
     * Scans voxels in flat-index order until the cursor reaches GRID_VOLUME or the time budget
     * runs out, then resumes from the cursor next frame.
     */
    private static void continueFullBuild(ClientLevel level) {
        if (!Objects.equals(buildDimension, level.dimension())) {
            discardBuildBuffer();
            return;
        }

        long deadline = System.nanoTime() + FULL_BUILD_BUDGET_NS;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        while (buildCursor < GRID_VOLUME && System.nanoTime() < deadline) {
            int index = buildCursor;
            // Decodes the flat index using x = bits 0-5, y = bits 6-11, z = bits 12-17; e.g. 4161
            // = 4096 + 64 + 1 gives (1,1,1), matching index().
            int localX = index & 63;
            int localY = (index >> 6) & 63;
            int localZ = index >> 12;
            pos.set(buildOriginX + localX, buildOriginY + localY, buildOriginZ + localZ);
            buildBuffer.put(index, occupancy(level, pos, level.getBlockState(pos)));
            buildCursor++;
        }

        if (buildCursor < GRID_VOLUME) {
            return;
        }

        // On completion the staging buffer becomes the live buffer outright, so no copy is made
        // and the old live memory is freed.
        if (gridBuffer != null) {
            MemoryUtil.memFree(gridBuffer);
        }
        gridBuffer = buildBuffer;
        gridDimension = buildDimension;
        gridOriginX = buildOriginX;
        gridOriginY = buildOriginY;
        gridOriginZ = buildOriginZ;
        buildBuffer = null;
        buildDimension = null;
        buildCursor = 0;
        uploadGridBuffer();
    }

    private static void discardBuildBuffer() {
        if (buildBuffer != null) {
            MemoryUtil.memFree(buildBuffer);
            buildBuffer = null;
        }
        buildDimension = null;
        buildCursor = 0;
    }

    /**
     * Moves the live grid toward the camera by up to MAX_SLICE_STEPS_PER_FRAME single-voxel steps
     * and uploads once if anything moved.
     */
    private static void shiftGridToward(ClientLevel level, int cameraX, int cameraY, int cameraZ) {
        if (gridBuffer == null || !Objects.equals(gridDimension, level.dimension())) return;

        int dx = cameraX - (gridOriginX + HALF_GRID);
        int dy = cameraY - (gridOriginY + HALF_GRID);
        int dz = cameraZ - (gridOriginZ + HALF_GRID);
        // A jump of 32 or more on any axis leaves no overlap worth keeping, so a full scan is
        // started instead.
        if (maxAbs(dx, dy, dz) >= HALF_GRID) {
            startFullBuild(level, cameraX, cameraY, cameraZ);
            return;
        }

        int steps = 0;
        boolean changed = false;
        while (steps < MAX_SLICE_STEPS_PER_FRAME && (dx != 0 || dy != 0 || dz != 0)) {
            int absX = Math.abs(dx);
            int absY = Math.abs(dy);
            int absZ = Math.abs(dz);
            // Each step picks the axis with the largest remaining offset, ties going to X, then Z,
            // then Y; e.g. dx=3, dz=-3 shifts +X first (dx becomes 2), then -Z because |dz|=3 is
            // now larger.
            if (absX >= absY && absX >= absZ && dx != 0) {
                if (dx > 0) {
                    shiftPositiveX(level);
                    dx--;
                } else {
                    shiftNegativeX(level);
                    dx++;
                }
            } else if (absZ >= absY && dz != 0) {
                if (dz > 0) {
                    shiftPositiveZ(level);
                    dz--;
                } else {
                    shiftNegativeZ(level);
                    dz++;
                }
            } else if (dy != 0) {
                if (dy > 0) {
                    shiftPositiveY(level);
                    dy--;
                } else {
                    shiftNegativeY(level);
                    dy++;
                }
            }
            steps++;
            changed = true;
        }
        if (changed) {
            uploadGridBuffer();
        }
    }

    /**
     * Drains up to MAX_DIRTY_BLOCKS_PER_FRAME positions, reads their current block state, and
     * writes the result into whichever buffers contain them.
     */
    private static boolean applyDirtyBlocks(ClientLevel level) {
        // With neither buffer allocated there is nothing to patch, and the next full scan reads
        // fresh state anyway.
        if (gridBuffer == null && buildBuffer == null) {
            clearDirtyBlocks();
            return false;
        }

        int drained;
        synchronized (DIRTY_LOCK) {
            drained = Math.min(DIRTY_QUEUE.size(), MAX_DIRTY_BLOCKS_PER_FRAME);
            for (int i = 0; i < drained; i++) {
                long packed = DIRTY_QUEUE.dequeueLong();
                DIRTY_DRAIN[i] = packed;
                // Removing from the set as each position leaves the queue lets a later change to
                // the same block be queued again.
                DIRTY_SET.remove(packed);
            }
        }

        if (drained == 0) return false;

        boolean touchedLiveGrid = false;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < drained; i++) {
            long packed = DIRTY_DRAIN[i];
            int x = BlockPos.getX(packed);
            int y = BlockPos.getY(packed);
            int z = BlockPos.getZ(packed);
            pos.set(x, y, z);
            byte value = occupancy(level, pos, level.getBlockState(pos));
            // Patching the staging buffer keeps voxels the scan has already passed up to date;
            // voxels not yet reached are overwritten by the scan with the same fresh state.
            if (buildBuffer != null && Objects.equals(buildDimension, level.dimension())) {
                putIfInside(buildBuffer, buildOriginX, buildOriginY, buildOriginZ, x, y, z, value);
            }
            if (gridBuffer != null && Objects.equals(gridDimension, level.dimension())) {
                touchedLiveGrid |= putIfInside(gridBuffer, gridOriginX, gridOriginY, gridOriginZ, x, y, z, value);
            }
        }

        // Reports whether the live grid changed, which is the caller's signal to upload.
        return touchedLiveGrid;
    }

    /**
     * Returns false for positions outside the 64-voxel cube anchored at the given origin.
     */
    private static boolean putIfInside(ByteBuffer buffer, int originX, int originY, int originZ, int worldX, int worldY, int worldZ, byte value) {
        int localX = worldX - originX;
        int localY = worldY - originY;
        int localZ = worldZ - originZ;
        // OR-ing the three offsets yields a negative number if any one of them is negative, so one
        // comparison covers all lower bounds.
        if ((localX | localY | localZ) < 0 || localX >= GRID_DIM || localY >= GRID_DIM || localZ >= GRID_DIM) {
            return false;
        }
        buffer.put(index(localX, localY, localZ), value);
        return true;
    }

    /**
     * Moving the origin +X drops local column 0: each 64-byte X row slides one byte toward its
     * start, then column 63 is refilled from the world.
     */
    private static void shiftPositiveX(ClientLevel level) {
        gridOriginX++;
        long base = MemoryUtil.memAddress(gridBuffer);
        for (int z = 0; z < GRID_DIM; z++) {
            for (int y = 0; y < GRID_DIM; y++) {
                long row = base + rowOffset(y, z);
                // Rows are contiguous in X, so one 63-byte copy per (y,z) pair shifts the whole
                // row; there are 4096 such rows.
                MemoryUtil.memCopy(row + 1L, row, GRID_DIM - 1L);
            }
        }
        // The origin is incremented before the fill so the new column reads world X = gridOriginX
        // + 63; the other shift methods follow the same order.
        fillXSlice(level, GRID_DIM - 1, gridOriginX + GRID_DIM - 1, base);
    }

    private static void shiftNegativeX(ClientLevel level) {
        gridOriginX--;
        long base = MemoryUtil.memAddress(gridBuffer);
        for (int z = 0; z < GRID_DIM; z++) {
            for (int y = 0; y < GRID_DIM; y++) {
                long row = base + rowOffset(y, z);
                MemoryUtil.memCopy(row, row + 1L, GRID_DIM - 1L);
            }
        }
        fillXSlice(level, 0, gridOriginX, base);
    }

    private static void fillXSlice(ClientLevel level, int localX, int worldX, long base) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int z = 0; z < GRID_DIM; z++) {
            int worldZ = gridOriginZ + z;
            for (int y = 0; y < GRID_DIM; y++) {
                pos.set(worldX, gridOriginY + y, worldZ);
                MemoryUtil.memPutByte(base + rowOffset(y, z) + localX, occupancy(level, pos, level.getBlockState(pos)));
            }
        }
    }

    /**
     * Within each Z plane, rows are 64 bytes apart, so shifting Y moves the plane's contents by
     * one row and leaves row 63 to refill.
     */
    private static void shiftPositiveY(ClientLevel level) {
        gridOriginY++;
        long base = MemoryUtil.memAddress(gridBuffer);
        for (int z = 0; z < GRID_DIM; z++) {
            long plane = base + z * (long) GRID_AREA;
            MemoryUtil.memCopy(plane + GRID_DIM, plane, GRID_AREA - (long) GRID_DIM);
        }
        fillYSlice(level, GRID_DIM - 1, gridOriginY + GRID_DIM - 1, base);
    }

    private static void shiftNegativeY(ClientLevel level) {
        gridOriginY--;
        long base = MemoryUtil.memAddress(gridBuffer);
        for (int z = 0; z < GRID_DIM; z++) {
            long plane = base + z * (long) GRID_AREA;
            MemoryUtil.memCopy(plane, plane + GRID_DIM, GRID_AREA - (long) GRID_DIM);
        }
        fillYSlice(level, 0, gridOriginY, base);
    }

    private static void fillYSlice(ClientLevel level, int localY, int worldY, long base) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int z = 0; z < GRID_DIM; z++) {
            long row = base + rowOffset(localY, z);
            int worldZ = gridOriginZ + z;
            for (int x = 0; x < GRID_DIM; x++) {
                pos.set(gridOriginX + x, worldY, worldZ);
                MemoryUtil.memPutByte(row + x, occupancy(level, pos, level.getBlockState(pos)));
            }
        }
    }

    private static void shiftPositiveZ(ClientLevel level) {
        gridOriginZ++;
        long base = MemoryUtil.memAddress(gridBuffer);
        // Z planes are the outermost stride of 4096 bytes, so a Z shift is one copy of 63 planes
        // followed by refilling plane 63.
        MemoryUtil.memCopy(base + GRID_AREA, base, GRID_VOLUME - (long) GRID_AREA);
        fillZSlice(level, GRID_DIM - 1, gridOriginZ + GRID_DIM - 1, base);
    }

    private static void shiftNegativeZ(ClientLevel level) {
        gridOriginZ--;
        long base = MemoryUtil.memAddress(gridBuffer);
        MemoryUtil.memCopy(base, base + GRID_AREA, GRID_VOLUME - (long) GRID_AREA);
        fillZSlice(level, 0, gridOriginZ, base);
    }

    private static void fillZSlice(ClientLevel level, int localZ, int worldZ, long base) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        long plane = base + localZ * (long) GRID_AREA;
        for (int y = 0; y < GRID_DIM; y++) {
            long row = plane + y * (long) GRID_DIM;
            int worldY = gridOriginY + y;
            for (int x = 0; x < GRID_DIM; x++) {
                pos.set(gridOriginX + x, worldY, worldZ);
                MemoryUtil.memPutByte(row + x, occupancy(level, pos, level.getBlockState(pos)));
            }
        }
    }

    /**
     * Solid only if the state can occlude, holds no fluid and renders as a full solid block;
     * glass-like, partial or waterlogged blocks stay AIR.
     */
    private static byte occupancy(ClientLevel level, BlockPos pos, BlockState state) {
        if (!state.canOcclude()) return AIR;
        if (!state.getFluidState().isEmpty()) return AIR;
        return state.isSolidRender() ? SOLID : AIR;
    }

    private static void uploadGridBuffer() {
        uploadBuffer(gridBuffer);
    }

    private static void uploadZeroTexture() {
        ByteBuffer zeros = MemoryUtil.memCalloc(GRID_VOLUME);
        try {
            uploadBuffer(zeros);
        } finally {
            MemoryUtil.memFree(zeros);
        }
    }

    /**
     * Writes the full 64x4096 region of the texture from the given buffer; skipped silently when
     * there is no buffer or no texture.
     */
    private static void uploadBuffer(ByteBuffer source) {
        if (source == null || gridTarget == null || gridTarget.getColorTexture() == null) {
            return;
        }

        // A duplicate is positioned and limited here so the caller's buffer position and limit are
        // left untouched.
        ByteBuffer upload = source.duplicate();
        upload.position(0);
        upload.limit(GRID_VOLUME);
        RenderSystem.getDevice().createCommandEncoder().writeToTexture(
                gridTarget.getColorTexture(),
                upload,
                NativeImage.Format.LUMINANCE,
                0,
                0,
                0,
                0,
                TEXTURE_WIDTH,
                TEXTURE_HEIGHT
        );
    }

    /**
     * Flat index matches the texture layout: x within a row, y selecting one of 64 rows per Z
     * plane, z selecting the plane; e.g. (1,2,3) gives 1 + 128 + 12288 = 12417.
     */
    private static int index(int x, int y, int z) {
        return x + (y * GRID_DIM) + (z * GRID_AREA);
    }

    /**
     * Byte offset of the row start for (y,z), computed in long so it can be added to a native
     * address.
     */
    private static long rowOffset(int y, int z) {
        return z * (long) GRID_AREA + y * (long) GRID_DIM;
    }

    private static int maxAbs(int x, int y, int z) {
        return Math.max(Math.abs(x), Math.max(Math.abs(y), Math.abs(z)));
    }

    /**
     * Render target whose colour texture is a single-channel RED8 texture sized to the flat grid;
     * the constructor sizes it through resize.
     */
    private static final class RedGridTarget extends RenderTarget {
        private RedGridTarget(String label, int width, int height) {
            super(label, false);
            resize(width, height);
        }

        @Override
        public void createBuffers(int width, int height) {
            RenderSystem.assertOnRenderThread();
            GpuDevice device = RenderSystem.getDevice();
            int maxTextureSize = device.getMaxTextureSize();
            // The 4096-row height must not exceed the device's maximum texture size, otherwise
            // setup fails here rather than later on the GPU.
            if (width <= 0 || height <= 0 || width > maxTextureSize || height > maxTextureSize) {
                throw new IllegalArgumentException("Voxel grid texture size out of bounds: " + width + "x" + height);
            }

            this.width = width;
            this.height = height;
            this.colorTexture = device.createTexture(() -> this.label + " / Color", 15, TextureFormat.RED8, width, height, 1, 1);
            this.colorTextureView = device.createTextureView(this.colorTexture);
        }
    }
}
