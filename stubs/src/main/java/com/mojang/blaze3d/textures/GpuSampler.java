// Stand-in for Blaze3D's GpuSampler (com.mojang.blaze3d.textures.GpuSampler): how a texture is sampled; no GPU object.
package com.mojang.blaze3d.textures;

public class GpuSampler {
}
