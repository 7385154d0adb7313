// Stand-in for Blaze3D's GpuBuffer (com.mojang.blaze3d.buffers.GpuBuffer): a buffer kept in heap memory; nothing reaches a GPU.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GpuBuffer implements AutoCloseable {
    public static final int USAGE_MAP_WRITE = 2;
    public static final int USAGE_UNIFORM = 128;

    private final String label;
    private final int usage;
    private final ByteBuffer data;
    private boolean closed;

    public GpuBuffer(String label, int usage, long size) {
        this.label = label;
        this.usage = usage;
        this.data = ByteBuffer.allocate((int) size).order(ByteOrder.nativeOrder());
    }

    public String label() { return label; }

    public int usage() { return usage; }

    public long size() { return data.capacity(); }

    /** The bytes this buffer holds (what a mapped view writes into). */
    public ByteBuffer contents() { return data; }

    public GpuBufferSlice slice() { return new GpuBufferSlice(this, 0, size()); }

    public GpuBufferSlice slice(long offset, long length) { return new GpuBufferSlice(this, offset, length); }

    public boolean isClosed() { return closed; }

    @Override
    public void close() { closed = true; }

    /** A mapped range of a buffer; closing it unmaps it. */
    public interface MappedView extends AutoCloseable {
        ByteBuffer data();

        @Override
        void close();
    }
}
