// Stand-in for Blaze3D's Std140Builder (com.mojang.blaze3d.buffers.Std140Builder): writes values into a ByteBuffer with std140 alignment.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

import org.joml.Matrix4fc;
import org.joml.Vector4fc;

public class Std140Builder {
    private final ByteBuffer buffer;
    private final int start;

    private Std140Builder(ByteBuffer buffer) {
        this.buffer = buffer;
        this.start = buffer.position();
    }

    public static Std140Builder intoBuffer(ByteBuffer buffer) {
        return new Std140Builder(buffer);
    }

    public Std140Builder align(int alignment) {
        int rel = buffer.position() - start;
        int pad = (alignment - rel % alignment) % alignment;
        buffer.position(buffer.position() + pad);
        return this;
    }

    public Std140Builder putFloat(float value) {
        align(4);
        buffer.putFloat(value);
        return this;
    }

    public Std140Builder putInt(int value) {
        align(4);
        buffer.putInt(value);
        return this;
    }

    public Std140Builder putVec4(float x, float y, float z, float w) {
        align(16);
        buffer.putFloat(x).putFloat(y).putFloat(z).putFloat(w);
        return this;
    }

    public Std140Builder putVec4(Vector4fc v) {
        return putVec4(v.x(), v.y(), v.z(), v.w());
    }

    public Std140Builder putMat4f(Matrix4fc m) {
        align(16);
        int pos = buffer.position();
        m.get(pos, buffer);
        buffer.position(pos + 64);
        return this;
    }

    public ByteBuffer get() {
        return buffer.duplicate().flip();
    }
}
