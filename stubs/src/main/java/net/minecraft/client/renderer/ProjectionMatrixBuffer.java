// Stand-in for Minecraft's ProjectionMatrixBuffer (net.minecraft.client.renderer.ProjectionMatrixBuffer): writes a projection matrix into its buffer stand-in and hands out the slice.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;

import org.joml.Matrix4f;

public class ProjectionMatrixBuffer implements AutoCloseable {
    private final GpuBuffer buffer;

    public ProjectionMatrixBuffer(String name) {
        this.buffer = RenderSystem.getDevice().createBuffer(() -> "Projection matrix UBO " + name,
                GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_MAP_WRITE, 64);
    }

    public GpuBufferSlice getBuffer(Matrix4f projectionMatrix) {
        try (GpuBuffer.MappedView view = RenderSystem.getDevice().createCommandEncoder().mapBuffer(buffer, false, true)) {
            Std140Builder.intoBuffer(view.data()).putMat4f(projectionMatrix);
        }
        return buffer.slice();
    }

    public GpuBufferSlice getBuffer(Projection projection) {
        return getBuffer(projection.getMatrix(new Matrix4f()));
    }

    @Override
    public void close() {
        buffer.close();
    }
}
