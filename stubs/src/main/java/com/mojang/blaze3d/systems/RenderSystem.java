// Stand-in for Blaze3D's RenderSystem (com.mojang.blaze3d.systems.RenderSystem): the device stand-in and the render state values the project sets; no GL calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.textures.GpuTextureView;

public final class RenderSystem {
    /** Largest texture side the stand-in device accepts (the common GL minimum for desktop drivers). */
    private static final GpuDevice DEVICE = new GpuDevice(16384);
    public static GpuTextureView outputColorTextureOverride;
    private static GpuBufferSlice projectionMatrixBuffer;
    private static ProjectionType projectionType = ProjectionType.PERSPECTIVE;

    private RenderSystem() {
    }

    public static GpuDevice getDevice() { return DEVICE; }

    /** Nothing checks threads here: every thread counts as the render thread. */
    public static void assertOnRenderThread() {
    }

    public static void setProjectionMatrix(GpuBufferSlice buffer, ProjectionType type) {
        projectionMatrixBuffer = buffer;
        projectionType = type;
    }
}
