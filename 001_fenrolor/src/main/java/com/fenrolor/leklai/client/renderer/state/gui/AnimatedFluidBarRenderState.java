/*
 * Describes one tinted, textured GUI quad whose texture window is shifted by an offset and sized
 * by a scale, which lets a fluid texture slide across a bar as the offsets change. The shorter
 * constructor derives the screen bounds, and buildVertices emits the four corners for the GUI
 * renderer's chosen pipeline.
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
public record AnimatedFluidBarRenderState(
        RenderPipeline pipeline,
        TextureSetup textureSetup,
        Matrix3x2f pose,
        int x0, int y0, int x1, int y1,
        float uOffset, float vOffset,
        float uScale, float vScale,
        int color,
        @Nullable ScreenRectangle scissorArea,
        @Nullable ScreenRectangle bounds) implements GuiElementRenderState {

    /**
     * Computes bounds from the rectangle, pose and scissor area so callers never pass them in by
     * hand.
     */
    public AnimatedFluidBarRenderState(RenderPipeline pipeline,
                                       TextureSetup textureSetup,
                                       Matrix3x2f pose,
                                       int x0, int y0, int x1, int y1,
                                       float uOffset, float vOffset,
                                       float uScale, float vScale,
                                       int color,
                                       @Nullable ScreenRectangle scissorArea) {
        this(pipeline, textureSetup, pose, x0, y0, x1, y1, uOffset, vOffset, uScale, vScale, color, scissorArea,
                getBounds(x0, y0, x1, y1, pose, scissorArea));
    }

    /**
     * Builds a rectangle from the corners, with width x1 - x0 and height y1 - y0, so x0 = 10 and
     * x1 = 110 give width 100, expands it to the axis-aligned box of the posed quad, then clips it
     * to the scissor area if there is one; the result is declared nullable.
     */
    private static @Nullable ScreenRectangle getBounds(int x0, int y0, int x1, int y1, Matrix3x2f pose,
                                                       @Nullable ScreenRectangle scissorArea) {
        ScreenRectangle screenRectangle = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0)
                .transformMaxBounds(pose);
        return scissorArea != null ? scissorArea.intersection(screenRectangle) : screenRectangle;
    }

    @Override
    public void buildVertices(VertexConsumer vertexConsumer) {
        // The UV window starts at the offsets and spans the scales, so uOffset 0.25 with uScale
        // 0.5 samples u from 0.25 to 0.75.
        float uMin = this.uOffset;
        float vMin = this.vOffset;
        float uMax = this.uOffset + this.uScale;
        float vMax = this.vOffset + this.vScale;

        // Add vertices with UV coordinates
        vertexConsumer.addVertexWith2DPose(this.pose, this.x0, this.y0).setColor(this.color).setUv(uMin, vMin);
        // Corners run top-left, bottom-left, bottom-right, top-right, so u goes from uMin at x0 to
        // uMax at x1 and v from vMin at y0 to vMax at y1.
        vertexConsumer.addVertexWith2DPose(this.pose, this.x0, this.y1).setColor(this.color).setUv(uMin, vMax);
        vertexConsumer.addVertexWith2DPose(this.pose, this.x1, this.y1).setColor(this.color).setUv(uMax, vMax);
        vertexConsumer.addVertexWith2DPose(this.pose, this.x1, this.y0).setColor(this.color).setUv(uMax, vMin);
    }
}
