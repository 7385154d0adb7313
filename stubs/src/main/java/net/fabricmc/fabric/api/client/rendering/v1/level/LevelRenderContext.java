// Stand-in for Fabric API's LevelRenderContext (net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext): what level render hooks get from the level renderer.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeCollector;

public interface LevelRenderContext {
    GameRenderer gameRenderer();

    PoseStack poseStack();

    MultiBufferSource.BufferSource bufferSource();

    SubmitNodeCollector submitNodeCollector();
}
