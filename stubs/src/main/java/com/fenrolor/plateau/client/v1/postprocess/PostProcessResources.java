// Stand-in for Plateau's PostProcessResources (com.fenrolor.plateau.client.v1.postprocess.PostProcessResources): a post effect's mask target and uniform buffer.
package com.fenrolor.plateau.client.v1.postprocess;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.Identifier;

/**
 * Holds the names of an effect's mask target and uniform block. There is no GPU here, so no mask target or
 * uniform buffer is ever made: {@link #getMaskTarget()} and {@link #getUniformBuffer()} stay null and the
 * drawing calls do nothing.
 */
public final class PostProcessResources {
    private final String maskName;
    private final Identifier maskTargetId;
    private final String uniformBlockName;
    private final int uniformSize;
    private RenderTarget maskTarget;
    private GpuBuffer uniformBuffer;

    public PostProcessResources(String maskName, Identifier maskTargetId, String uniformBlockName, int uniformSize) {
        this.maskName = maskName;
        this.maskTargetId = maskTargetId;
        this.uniformBlockName = uniformBlockName;
        this.uniformSize = uniformSize;
    }

    /** Would size the mask target to the main target; no GPU here, so nothing is made. */
    public void ensureMask(Minecraft minecraft) {
    }

    /** Would clear the mask target; drawing does nothing here. */
    public void clearMask() {
    }

    public RenderTarget getMaskTarget() {
        return maskTarget;
    }

    public GpuBuffer getUniformBuffer() {
        return uniformBuffer;
    }

    /** Would bind the uniform buffer to the chain's passes that read the uniform block; nothing to bind here. */
    public void patchUniforms(PostChain postChain) {
    }

    /** Would run {@code postChain} with the mask bound as {@code maskTargetId}; drawing does nothing here. */
    public void executePostChain(PostChain postChain, Identifier maskTargetId, GraphicsResourceAllocator allocator) {
    }

    public void close() {
        maskTarget = null;
        uniformBuffer = null;
    }
}
