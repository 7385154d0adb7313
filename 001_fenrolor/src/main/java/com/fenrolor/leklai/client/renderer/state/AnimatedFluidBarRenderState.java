/*
 * Immutable description of one tinted, textured GUI rectangle drawn through a given pipeline and
 * texture setup. The short constructor derives the clip bounds from the corners, pose and optional
 * scissor. method_70917 then writes the four corners with a UV window given as offset plus scale,
 * so two states that differ only in uOffset or vOffset sample shifted parts of the same texture.
 */
package com.fenrolor.leklai.client.renderer.state;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11231;
import net.minecraft.class_11244;
import net.minecraft.class_4588;
import net.minecraft.class_8030;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;

@Environment(EnvType.CLIENT)
public record AnimatedFluidBarRenderState(
        RenderPipeline pipeline, class_11231 textureSetup, Matrix3x2f pose,
        int x0, int y0, int x1, int y1,
        float uOffset, float vOffset, float uScale, float vScale,
        int color, @Nullable class_8030 scissorArea,
        @Nullable class_8030 bounds
) implements class_11244 {

    /**
     * Bounds are derived rather than passed: corners (10,20)-(110,28) become
     * class_8030(10,20,100,8), mapped through pose.
     */
    public AnimatedFluidBarRenderState(
            RenderPipeline pipeline, class_11231 textureSetup, Matrix3x2f pose,
            int x0, int y0, int x1, int y1,
            float uOffset, float vOffset, float uScale, float vScale,
            int color, @Nullable class_8030 scissorArea
    ) {
        this(pipeline, textureSetup, pose, x0, y0, x1, y1, uOffset, vOffset, uScale, vScale, color, scissorArea,
                getBounds(x0, y0, x1, y1, pose, scissorArea));
    }

    @Override
    public void method_70917(class_4588 consumer) {
        // The UV window runs from offset to offset plus scale; uOffset 0.25 with uScale 0.5
        // samples 0.25 to 0.75.
        float u0 = uOffset, v0 = vOffset;
        float u1 = uOffset + uScale, v1 = vOffset + vScale;

        // Corners go x0y0, x0y1, x1y1, x1y0, each paired with its matching UV corner; moving a
        // vertex without its UVs would mirror or twist the quad.
        consumer.method_70815(pose, x0, y0).method_39415(color).method_22913(u0, v0);
        consumer.method_70815(pose, x0, y1).method_39415(color).method_22913(u0, v1);
        consumer.method_70815(pose, x1, y1).method_39415(color).method_22913(u1, v1);
        consumer.method_70815(pose, x1, y0).method_39415(color).method_22913(u1, v0);
    }

    @Nullable
    private static class_8030 getBounds(int x0, int y0, int x1, int y1, Matrix3x2f pose, @Nullable class_8030 scissorArea) {
        class_8030 bounds = new class_8030(x0, y0, x1 - x0, y1 - y0).method_71523(pose);
        // With a scissor the result is scissorArea.method_49701(bounds), which the @Nullable
        // return allows to be null; without one the mapped rectangle is used as is.
        return scissorArea != null ? scissorArea.method_49701(bounds) : bounds;
    }

    @Override
    public RenderPipeline comp_4055() {
        return pipeline;
    }

    @Override
    public class_11231 comp_4056() {
        return textureSetup;
    }

    @Override
    @Nullable
    public class_8030 comp_4069() {
        return scissorArea;
    }

    @Override
    @Nullable
    public class_8030 comp_4274() {
        return bounds;
    }
}
