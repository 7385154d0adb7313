// Stand-in for Blaze3D's GpuDevice (com.mojang.blaze3d.systems.GpuDevice): makes the buffer/texture stand-ins; no GL device is opened.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

public class GpuDevice {
    private final int maxTextureSize;
    private final CommandEncoder encoder = new CommandEncoder();

    public GpuDevice(int maxTextureSize) {
        this.maxTextureSize = maxTextureSize;
    }

    public CommandEncoder createCommandEncoder() { return encoder; }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) {
        return new GpuBuffer(label.get(), usage, size);
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        GpuBuffer buffer = new GpuBuffer(label.get(), usage, data.remaining());
        buffer.contents().put(data.duplicate()).clear();
        return buffer;
    }

    public GpuTexture createTexture(Supplier<String> label, int usage, TextureFormat format, int width, int height, int depthOrLayers, int mipLevels) {
        return new GpuTexture(label.get(), usage, format, width, height, depthOrLayers, mipLevels);
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        return new GpuTextureView(texture, 0, texture.getMipLevels());
    }

    /**
     * Returns whatever the constructor got, where Blaze3D's device reports the limit its graphics
     * driver gives.
     */
    public int getMaxTextureSize() { return maxTextureSize; }
}
