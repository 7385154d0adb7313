package com.fenrolor.leklai.client.renderer.postprocess;

import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;

/**
 * A single post-effect layer that can be applied to the post chain.
 */
@FunctionalInterface
@Environment(EnvType.CLIENT)
public interface PostEffectLayer {

    /**
     * Applies this layer's post-processing effect.
     *
     * @param mc          the Minecraft instance
     * @param partialTick the partial tick for interpolation
     * @param pool        the shared cross-frame resource pool
     */
    void apply(Minecraft mc, float partialTick, GraphicsResourceAllocator pool);
}
