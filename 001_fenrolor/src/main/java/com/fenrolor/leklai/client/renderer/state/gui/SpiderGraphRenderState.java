/*
 * Draws a six-axis radar chart as one GUI element with no texture: a filled stat polygon, three
 * concentric grid hexagons, six axis lines and an outline around the stat polygon. Each stat value
 * is clamped to 0..1 and scales the distance from the center of its vertex. Every shape is emitted
 * as four-vertex quads, with thin lines built as narrow rectangles by lineQuad.
 */
package com.fenrolor.leklai.client.renderer.state.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.joml.Matrix3x2f;
import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public record SpiderGraphRenderState(
        Matrix3x2f pose,
        float cx, float cy, float radius,
        float[] values,     // 0..1 per stat
        int fillColor,
        int borderColor,
        int gridColor,
        @Nullable ScreenRectangle scissorArea,
        @Nullable ScreenRectangle bounds
) implements GuiElementRenderState {

    /**
     * Starting at -π/2 places the first axis straight above the center, because GUI y grows
     * downward.
     */
    private static final double START = -Math.PI / 2;
    /**
     * Only the first six values are read; missing entries count as zero.
     */
    private static final int SIDES = 6;
    /**
     * Rings are drawn at 1/3, 2/3 and the full radius.
     */
    private static final int GRID_LEVELS = 3;

    public SpiderGraphRenderState(Matrix3x2f pose, float cx, float cy, float radius,
                                  float[] values,
                                  int fillColor, int borderColor, int gridColor,
                                  @Nullable ScreenRectangle scissorArea) {
        this(pose, cx, cy, radius, values, fillColor, borderColor, gridColor, scissorArea,
                getBounds(cx, cy, radius, pose, scissorArea));
    }

    /**
     * Example: -0.2 becomes 0 and 1.5 becomes 1, so a stat point never goes past the outer ring or
     * flips to the opposite side.
     */
    private static float clamp01(float value) {
        if (value < 0.0f) return 0.0f;
        return Math.min(value, 1.0f);
    }
    private static @Nullable ScreenRectangle getBounds(float cx, float cy, float radius,
                                                       Matrix3x2f pose, @Nullable ScreenRectangle scissorArea) {
        // The padding adds room around the outer hexagon; with cx = cy = 50 and radius 30 the box
        // starts at 10, 10 and is 80 wide and high before the pose is applied.
        int pad = 10;
        int x = (int) Math.floor(cx - radius - pad);
        int y = (int) Math.floor(cy - radius - pad);
        int size = (int) Math.ceil((radius * 2.0f) + (pad * 2.0f));
        ScreenRectangle screenRectangle = new ScreenRectangle(x, y, size, size).transformMaxBounds(pose);
        return scissorArea != null ? scissorArea.intersection(screenRectangle) : screenRectangle;
    }

    @Override
    public @NonNull RenderPipeline pipeline() {
        return RenderPipelines.GUI;
    }

    @Override
    public @NonNull TextureSetup textureSetup() {
        return TextureSetup.noTexture();
    }

    @Override
    public void buildVertices(@NonNull VertexConsumer out) {
        // precompute hexagon vertex positions at r=radius
        float[] hx = new float[SIDES], hy = new float[SIDES];
        float[] sx = new float[SIDES], sy = new float[SIDES];

        for (int i = 0; i < SIDES; i++) {
            // Axis i sits at START plus i sixths of a turn, so axis 1 is at -π/6, up and to the
            // right.
            double a = START + 2.0 * Math.PI * i / SIDES;
            float cosA = (float) Math.cos(a);
            float sinA = (float) Math.sin(a);
            hx[i] = cx + cosA * radius;
            hy[i] = cy + sinA * radius;

            // A missing or zero value puts the stat vertex on the center.
            float v = i < values.length ? clamp01(values[i]) : 0f;
            float sr = radius * v;
            sx[i] = cx + cosA * sr;
            sy[i] = cy + sinA * sr;
        }

        // triangle fan fill (center, v_i, v_{i+1})
        for (int i = 0; i < SIDES; i++) {
            // The modulo wraps the last wedge back to vertex 0, closing the polygon; each wedge is
            // a quad of center, next point, current point, and the current point again.
            int i2 = (i + 1) % SIDES;
            out.addVertexWith2DPose(pose, cx, cy).setColor(fillColor);
            out.addVertexWith2DPose(pose, sx[i2], sy[i2]).setColor(fillColor);
            out.addVertexWith2DPose(pose, sx[i], sy[i]).setColor(fillColor);
            // degenerate triangle closes the quad for the fan
            out.addVertexWith2DPose(pose, sx[i], sy[i]).setColor(fillColor);
        }

        // grid rings — connect hex points at GRID_LEVELS fractions of radius
        for (int level = 1; level <= GRID_LEVELS; level++) {
            // tt scales each outer vertex toward the center, so level 1 puts ring points a third
            // of the way out.
            float tt = (float) level / GRID_LEVELS;
            for (int i = 0; i < SIDES; i++) {
                int j = (i + 1) % SIDES;
                float ax = cx + (hx[i] - cx) * tt, ay = cy + (hy[i] - cy) * tt;
                float bx = cx + (hx[j] - cx) * tt, by = cy + (hy[j] - cy) * tt;
                lineQuad(out, ax, ay, bx, by, gridColor);
            }
        }

        // axis lines (center to each vertex)
        for (int i = 0; i < SIDES; i++) {
            // Every axis runs from the center to the full-radius vertex, whatever the stat values
            // are.
            lineQuad(out, cx, cy, hx[i], hy[i], gridColor);
        }

        // stat polygon outline
        for (int i = 0; i < SIDES; i++) {
            // The outline follows the clamped stat points, so it lines up with the fill edges.
            int j = (i + 1) % SIDES;
            lineQuad(out, sx[i], sy[i], sx[j], sy[j], borderColor);
        }
    }

    /**
     * Offsets both endpoints by ±0.65 along the unit normal, making a rectangle about 1.3 units
     * wide. Example: a = (0,0), b = (10,0) gives a normal of (0, 0.65) and corners (0,-0.65),
     * (0,0.65), (10,0.65), (10,-0.65).
     */
    private void lineQuad(VertexConsumer out, float ax, float ay, float bx, float by, int color) {
        float dx = bx - ax, dy = by - ay;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // Segments shorter than half a unit are skipped, which also prevents dividing by a length
        // near zero, for example when two adjacent stat values are both 0.
        if (len < 0.5f) return;
        float half = 0.65f;
        float nx = -dy / len * half, ny = dx / len * half;
        out.addVertexWith2DPose(pose, ax - nx, ay - ny).setColor(color);
        out.addVertexWith2DPose(pose, ax + nx, ay + ny).setColor(color);
        out.addVertexWith2DPose(pose, bx + nx, by + ny).setColor(color);
        out.addVertexWith2DPose(pose, bx - nx, by - ny).setColor(color);
    }
}
