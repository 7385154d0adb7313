// Stand-in for Blaze3D's CommandEncoder (com.mojang.blaze3d.systems.CommandEncoder): buffer maps give the buffer's heap bytes; texture writes draw nothing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.textures.GpuTexture;

import java.nio.ByteBuffer;

public class CommandEncoder {
    public GpuBuffer.MappedView mapBuffer(GpuBuffer buffer, boolean read, boolean write) {
        return mapBuffer(buffer.slice(), read, write);
    }

    public GpuBuffer.MappedView mapBuffer(GpuBufferSlice slice, boolean read, boolean write) {
        if (slice.buffer().isClosed()) throw new IllegalStateException("Buffer already closed");
        ByteBuffer whole = slice.buffer().contents().duplicate().order(slice.buffer().contents().order());
        whole.position((int) slice.offset());
        whole.limit((int) (slice.offset() + slice.length()));
        ByteBuffer view = whole.slice().order(whole.order());
        return new GpuBuffer.MappedView() {
            @Override
            public ByteBuffer data() { return view; }

            @Override
            public void close() {
            }
        };
    }

    public void writeToTexture(GpuTexture texture, ByteBuffer data, NativeImage.Format format, int mipLevel, int depthOrLayer,
                               int destX, int destY, int width, int height) {
        // Only the closed check is done and the bytes are never stored, unlike Blaze3D, which
        // uploads them into the texture.
        if (texture.isClosed()) throw new IllegalStateException("Destination texture is closed");
    }
}
