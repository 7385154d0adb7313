// Stand-in for Minecraft's TextureSetup (net.minecraft.client.gui.render.TextureSetup): the textures and samplers a GUI element binds.
package net.minecraft.client.gui.render;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

public record TextureSetup(GpuTextureView texure0, GpuSampler sampler0, GpuTextureView texure1, GpuSampler sampler1) {
    private static final TextureSetup NO_TEXTURE = new TextureSetup(null, null, null, null);

    public static TextureSetup noTexture() { return NO_TEXTURE; }

    public static TextureSetup singleTexture(GpuTextureView texture, GpuSampler sampler) {
        return new TextureSetup(texture, sampler, null, null);
    }
}
