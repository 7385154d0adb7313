// Stand-in for Minecraft's AbstractTexture (net.minecraft.client.renderer.texture.AbstractTexture): a texture's GPU view and sampler; no pixels are loaded here, so the view is absent.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public abstract class AbstractTexture implements AutoCloseable {
    protected GpuTexture texture;
    protected GpuTextureView textureView;
    protected GpuSampler sampler = new GpuSampler();

    public GpuTextureView getTextureView() { return textureView; }

    public GpuSampler getSampler() { return sampler; }

    @Override
    public void close() {
        if (textureView != null) textureView.close();
        if (texture != null) texture.close();
        textureView = null;
        texture = null;
    }
}
