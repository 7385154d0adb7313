// Stand-in for Minecraft's BlockModelRenderState (net.minecraft.client.renderer.block.BlockModelRenderState): the block state a model was resolved for; submitting draws nothing.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelRenderState {
    BlockState blockState;

    public boolean isEmpty() { return blockState == null; }

    public BlockState blockState() { return blockState; }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
    }
}
