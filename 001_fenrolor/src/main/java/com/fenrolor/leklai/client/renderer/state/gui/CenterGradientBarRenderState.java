/*
 * Describes an untextured GUI bar drawn as two quads that meet at the horizontal middle, with
 * edgeColor at both ends and centerColor in the middle. Per-vertex colors blend across each quad,
 * so the bar shades from each edge toward a center peak. The shorter constructor derives clipped
 * screen bounds, and buildVertices emits eight vertices.
 */
package com.fenrolor.leklai.client.renderer.state.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.joml.Matrix3x2f;
import org.jspecify.annotations.Nullable;

@Environment(EnvType.CLIENT)
public record CenterGradientBarRenderState(
        RenderPipeline pipeline,
        TextureSetup textureSetup,
        Matrix3x2f pose,
        int x0, int y0, int x1, int y1,
        int centerColor, int edgeColor,
        @Nullable ScreenRectangle scissorArea,
        @Nullable ScreenRectangle bounds
) implements GuiElementRenderState {

    public CenterGradientBarRenderState(RenderPipeline pipeline,
                                        TextureSetup textureSetup,
                                        Matrix3x2f pose,
                                        int x0, int y0, int x1, int y1,
                                        int centerColor, int edgeColor,
                                        @Nullable ScreenRectangle scissorArea) {
        // Bounds come from the rectangle, pose and scissor area, as in the other GUI bar states.
        this(pipeline, textureSetup, pose, x0, y0, x1, y1, centerColor, edgeColor, scissorArea,
                getBounds(x0, y0, x1, y1, pose, scissorArea));
    }

    /**
     * Transforms the x0..x1 by y0..y1 rectangle by the pose to its enclosing box, then intersects
     * it with the scissor area when one is given.
     */
    private static @Nullable ScreenRectangle getBounds(int x0, int y0, int x1, int y1, Matrix3x2f pose,
                                                       @Nullable ScreenRectangle scissorArea) {
        ScreenRectangle screenRectangle = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0)
                .transformMaxBounds(pose);
        return scissorArea != null ? scissorArea.intersection(screenRectangle) : screenRectangle;
    }

    @Override
    public void buildVertices(VertexConsumer vertexConsumer) {
        // Integer division truncates, so x0 = 0 and x1 = 101 give centerX = 50, which leaves the
        // right half one unit wider than the left.
        int centerX = (this.x0 + this.x1) / 2;

        // Left half: edge (x0) -> center (middle)
        vertexConsumer.addVertexWith2DPose(this.pose, this.x0, this.y0).setColor(this.edgeColor);
        vertexConsumer.addVertexWith2DPose(this.pose, this.x0, this.y1).setColor(this.edgeColor);
        // Both halves use centerColor at centerX, so the two gradients meet with no visible seam.
        vertexConsumer.addVertexWith2DPose(this.pose, centerX, this.y1).setColor(this.centerColor);
        vertexConsumer.addVertexWith2DPose(this.pose, centerX, this.y0).setColor(this.centerColor);

        // Right half: center (middle) -> edge (x1)
        vertexConsumer.addVertexWith2DPose(this.pose, centerX, this.y0).setColor(this.centerColor);
        vertexConsumer.addVertexWith2DPose(this.pose, centerX, this.y1).setColor(this.centerColor);
        vertexConsumer.addVertexWith2DPose(this.pose, this.x1, this.y1).setColor(this.edgeColor);
        vertexConsumer.addVertexWith2DPose(this.pose, this.x1, this.y0).setColor(this.edgeColor);
    }
}
