// Stand-in for Blaze3D's GpuTexture (com.mojang.blaze3d.textures.GpuTexture): a texture's label, usage, format and size; no GPU memory.
package com.mojang.blaze3d.textures;

public class GpuTexture implements AutoCloseable {
    private final String label;
    private final int usage;
    private final TextureFormat format;
    private final int width;
    private final int height;
    private final int depthOrLayers;
    private final int mipLevels;
    private boolean closed;

    public GpuTexture(String label, int usage, TextureFormat format, int width, int height, int depthOrLayers, int mipLevels) {
        this.label = label;
        this.usage = usage;
        this.format = format;
        this.width = width;
        this.height = height;
        this.depthOrLayers = depthOrLayers;
        this.mipLevels = mipLevels;
    }

    public int usage() { return usage; }

    public int getWidth(int mipLevel) { return width >> mipLevel; }

    public int getHeight(int mipLevel) { return height >> mipLevel; }

    public int getMipLevels() { return mipLevels; }

    public boolean isClosed() { return closed; }

    /**
     * Only sets the flag, where Blaze3D's GL texture also frees its GPU storage.
     */
    @Override
    public void close() { closed = true; }
}
