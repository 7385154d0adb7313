// Stand-in for Blaze3D's RenderTarget (com.mojang.blaze3d.pipeline.RenderTarget): a named target with a size and texture objects from the GpuDevice stand-in; draws nothing.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

public abstract class RenderTarget {
    public int width;
    public int height;
    protected final String label;
    public final boolean useDepth;
    protected GpuTexture colorTexture;
    protected GpuTextureView colorTextureView;
    protected GpuTexture depthTexture;
    protected GpuTextureView depthTextureView;

    public RenderTarget(String label, boolean useDepth) {
        this.label = label;
        this.useDepth = useDepth;
    }

    public void resize(int width, int height) {
        destroyBuffers();
        createBuffers(width, height);
    }

    public void destroyBuffers() {
        if (colorTextureView != null) colorTextureView.close();
        if (colorTexture != null) colorTexture.close();
        if (depthTextureView != null) depthTextureView.close();
        if (depthTexture != null) depthTexture.close();
        colorTexture = null;
        colorTextureView = null;
        depthTexture = null;
        depthTextureView = null;
    }

    public void createBuffers(int width, int height) {
        // Width and height are not checked here; Blaze3D's RenderTarget throws
        // IllegalArgumentException for sizes that are zero, negative or above the device's maximum
        // texture size.
        GpuDevice device = RenderSystem.getDevice();
        this.width = width;
        this.height = height;
        this.colorTexture = device.createTexture(() -> label + " / Color", 15, TextureFormat.RGBA8, width, height, 1, 1);
        this.colorTextureView = device.createTextureView(colorTexture);
        if (useDepth) {
            this.depthTexture = device.createTexture(() -> label + " / Depth", 15, TextureFormat.DEPTH32, width, height, 1, 1);
            this.depthTextureView = device.createTextureView(depthTexture);
        }
    }

    public GpuTexture getColorTexture() { return colorTexture; }

    public GpuTextureView getColorTextureView() { return colorTextureView; }
}
