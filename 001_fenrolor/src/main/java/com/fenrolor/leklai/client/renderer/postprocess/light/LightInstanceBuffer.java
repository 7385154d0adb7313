package com.fenrolor.leklai.client.renderer.postprocess.light;

import java.nio.ByteBuffer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.lwjgl.opengl.GL44C;

@Environment(EnvType.CLIENT)
final class LightInstanceBuffer {
    /**
     * One slot is three vec4s. Eight floats (position, radius, rgb, intensity) sit at 0-28, the
     * occlusion flag at 32, and 36-47 are never written.
     */
    static final int BYTES_PER_LIGHT = 48;
    /**
     * With a persistent, coherent mapping, writes through mapped() reach the GPU without flushing
     * or remapping, and the mapping stays valid across frames.
     */
    private static final int MAP_FLAGS =
            GL44C.GL_MAP_WRITE_BIT | GL44C.GL_MAP_PERSISTENT_BIT | GL44C.GL_MAP_COHERENT_BIT;

    private int handle;
    private int capacityBytes;
    private ByteBuffer mapped;

    /**
     * Ensures the SSBO can hold {@code lightCount} lights; recreates it when it grows, destroying
     * the old handle. Returns {@code true} when the buffer was recreated this call, so the caller
     * must rewrite every slot.
     */
    boolean ensureCapacity(int lightCount) {
        int needed = Math.max(lightCount * BYTES_PER_LIGHT, 16); // never zero-sized
        if (handle != 0 && needed <= capacityBytes) {
            return false; // same object kept — NOT recreated
        }
        // Grow by doubling to avoid recreating every frame as lightCount creeps up.
        int newCapacity = Math.max(needed, capacityBytes * 2);

        // glBufferStorage makes the size immutable, so growing needs a new buffer. The old
        // contents are not copied.
        if (handle != 0) {
            destroy();
        }
        handle = GL44C.glGenBuffers();
        GL44C.glBindBuffer(GL44C.GL_SHADER_STORAGE_BUFFER, handle);
        GL44C.glBufferStorage(GL44C.GL_SHADER_STORAGE_BUFFER, newCapacity, MAP_FLAGS);
        mapped = GL44C.glMapBufferRange(GL44C.GL_SHADER_STORAGE_BUFFER, 0, newCapacity, MAP_FLAGS);
        GL44C.glBindBuffer(GL44C.GL_SHADER_STORAGE_BUFFER, 0);
        capacityBytes = newCapacity;
        return true;
    }

    ByteBuffer mapped() {
        return mapped;
    }

    void bind(int bindingPoint) {
        GL44C.glBindBufferBase(GL44C.GL_SHADER_STORAGE_BUFFER, bindingPoint, handle);
    }

    void unbind(int bindingPoint) {
        GL44C.glBindBufferBase(GL44C.GL_SHADER_STORAGE_BUFFER, bindingPoint, 0);
    }

    private void destroy() {
        // Unmap before deleting the persistent mapping.
        GL44C.glBindBuffer(GL44C.GL_SHADER_STORAGE_BUFFER, handle);
        GL44C.glUnmapBuffer(GL44C.GL_SHADER_STORAGE_BUFFER);
        GL44C.glBindBuffer(GL44C.GL_SHADER_STORAGE_BUFFER, 0);
        GL44C.glDeleteBuffers(handle);
        handle = 0;
        mapped = null;
        capacityBytes = 0;
    }

    void close() {
        if (handle != 0) {
            destroy();
        }
    }
}
