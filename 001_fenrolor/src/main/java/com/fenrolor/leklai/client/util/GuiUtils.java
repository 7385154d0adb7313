/*
 * Draws GUI effects: a sprite strip stretched and rotated between two points, a four-layer
 * scrolling fluid bar and a center-gradient line submitted as render states, and fill-based glow
 * borders. Two pure helpers compute a pulsing glow strength and cubic easing. The render-state
 * methods capture the pose and scissor at call time.
 */
package com.fenrolor.leklai.client.util;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.renderer.LekLaiRenderPipelines;
import com.fenrolor.leklai.client.renderer.state.gui.AnimatedFluidBarRenderState;
import com.fenrolor.leklai.client.renderer.state.gui.CenterGradientBarRenderState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.joml.Matrix3x2f;

public final class GuiUtils {
    public static void renderConnectLine(GuiGraphicsExtractor context, int fromX, int fromY, int toX, int toY, Identifier sprite, byte connect) {
        float dx = toX - fromX;
        float dy = toY - fromY;
        float length = Mth.sqrt(dx * dx + dy * dy);
        // Lines shorter than one pixel, including identical endpoints, are skipped; a zero length
        // would scale the sprite to nothing.
        if (length < 1) return;

        float angleRad = (float) Math.atan2(dy, dx);

        int FRAME_HEIGHT = 7;
        int FRAME_COUNT = 3;
        int TEX_WIDTH = 100;
        int TEX_HEIGHT = 22;

        int frame = Mth.clamp(connect, 0, FRAME_COUNT - 1);
        // Frames are stacked in the 100×22 texture with the last frame on top: connect 0 reads
        // rows 14 to 20, 1 reads rows 7 to 13, and 2 reads rows 0 to 6. Out-of-range values clamp
        // to 0 or 2.
        int vOffset = (FRAME_COUNT - 1 - frame) * FRAME_HEIGHT;

        context.pose().pushMatrix();
        context.pose().translate(fromX, fromY);
        context.pose().rotate(angleRad);
        // Applied as translate, rotate, then scale, so the 100-px strip stretches along the
        // rotated x axis to the line's length; for example, a 50-px line scales x by 0.5. Drawing
        // at y -3 with height 7 centers the strip on the line.
        context.pose().scale(length / (float) TEX_WIDTH, 1.0F);
        context.blitSprite(
                RenderPipelines.GUI_TEXTURED, sprite,
                TEX_WIDTH,
                TEX_HEIGHT,
                0,
                vOffset,
                0,
                -3,
                TEX_WIDTH,
                FRAME_HEIGHT
        );
        // Pairs with the push above, so the caller's pose is left unchanged.
        context.pose().popMatrix();
    }


    //Default base texture to dust_spark
    public static void renderAnimatedFluidBar(GuiGraphicsExtractor context, int x, int y, int width, int height, Identifier overlayTexture, float time, float alpha) {
        renderAnimatedFluidBar(context, x, y, width, height, Leklai.id("textures/vfx/dust_spark.png"), overlayTexture, time, alpha);
    }
    /**
     * Two-texture fluid bar: baseTexture provides water/background scrolling,
     * overlayTexture provides highlight/corner-fill scrolling. Caller picks both.
     */
    public static void renderAnimatedFluidBar(GuiGraphicsExtractor context, int x, int y, int width, int height, Identifier baseTexture, Identifier overlayTexture, float time, float alpha) {
        // Copied so that later changes to the context's pose cannot alter the matrix stored in the
        // submitted states.
        Matrix3x2f pose = new Matrix3x2f(context.pose());
        ScreenRectangle scissor = context.scissorStack.peek();

        TextureManager texManager = Minecraft.getInstance().getTextureManager();
        AbstractTexture baseTex = texManager.getTexture(baseTexture);
        AbstractTexture overlayTex = texManager.getTexture(overlayTexture);

        // Each layer below gets its own scroll speed and direction from time, and a scale from the
        // bar size; a 100×20 bar gives the first layer 2.0 by 0.4. Alpha is meant as 0 to 1, since
        // the last layer multiplies it by 255.
        int x1 = x + width;
        int y1 = y + height;

        // Layer 1: Base water — screen-blended, untinted
        submitAnimatedLayer(context, LekLaiRenderPipelines.GUI_SCREEN, baseTex, pose,
                x, y, x1, y1, time * 0.15f, time * 0.10f, width / 50f, height / 50f,
                alpha * 180, 0xFFFFFF, scissor);

        // Layer 2: Water fills corners — subtle, multiply-tinted
        submitAnimatedLayer(context, LekLaiRenderPipelines.GUI_MULTIPLY_TINT, overlayTex, pose,
                x, y, x1, y1, time * -0.25f, time * 0.20f, width / 35f, height / 35f,
                alpha * 120, 0xAABBFF, scissor);

        // Layer 3: Blue accent, multiply-tinted
        submitAnimatedLayer(context, LekLaiRenderPipelines.GUI_MULTIPLY_TINT, overlayTex, pose,
                x, y, x1, y1, time * 0.4f, time * -0.3f, width / 25f, height / 25f,
                alpha * 80, 0x6688FF, scissor);

        // Layer 4: Additive blue sparkle
        submitAnimatedLayer(context, LekLaiRenderPipelines.GUI_ADDITIVE_GLOW, overlayTex, pose,
                x, y, x1, y1, time * -0.6f, time * 0.5f, width / 15f, height / 15f,
                alpha * 255, 0x4466FF, scissor);
    }

    private static void submitAnimatedLayer(GuiGraphicsExtractor context, RenderPipeline pipeline, AbstractTexture texture,
                                            Matrix3x2f pose, int x0, int y0, int x1, int y1,
                                            float timeX, float timeY, float scaleX, float scaleY,
                                            float alpha, int rgb, ScreenRectangle scissor) {
        // Packs the truncated alpha into the top byte over a 24-bit rgb: 0.5 × 180 = 90 gives
        // 0x5AFFFFFF. Alpha is not masked, so above 255 only its low 8 bits survive the shift.
        context.guiRenderState.addGuiElement(new AnimatedFluidBarRenderState(
                pipeline,
                TextureSetup.singleTexture(texture.getTextureView(), texture.getSampler()),
                pose, x0, y0, x1, y1, timeX, timeY, scaleX, scaleY,
                (int) alpha << 24 | rgb, scissor
        ));
    }

    public static void renderVerticalGradient(GuiGraphicsExtractor context, int x, int y, int width, int height, int topColor, int bottomColor) {
        context.fillGradient(x, y, x + width, y + height, topColor, bottomColor);
    }

    public static void renderHorizontalLineWithCenterGradient(GuiGraphicsExtractor context, int x, int y, int width, int height, int centerColor, int edgeColor) {
        int x0 = x;
        int y0 = y;
        int x1 = x + width;
        int y1 = y + height;
        // Swapping normalizes negative sizes, so the render state always receives min and max
        // corners; for example, x 10 with width -4 becomes x0 6, x1 10.
        if (x0 > x1) {
            int temp = x0;
            x0 = x1;
            x1 = temp;
        }
        if (y0 > y1) {
            int temp = y0;
            y0 = y1;
            y1 = temp;
        }
        CenterGradientBarRenderState state = new CenterGradientBarRenderState(RenderPipelines.GUI, TextureSetup.noTexture(), new Matrix3x2f(context.pose()), x0, y0, x1, y1, centerColor, edgeColor, context.scissorStack.peek());
        context.guiRenderState.addGuiElement(state);
    }

    /**
     * Render a simple glowing border effect around a rectangle using fills.
     * Emits progressively larger, fading layers of rectangles.
     *
     * @param gui HUD graphics
     * @param x left
     * @param y top
     * @param width width of inner rect
     * @param height height of inner rect
     * @param glowColor RGB color (alpha bits are ignored)
     * @param glowAlpha 0..255 maximum alpha (used to compute alpha steps)
     * @param layers number of glow layers (px)
     */
    public static void glowBorderPulse(GuiGraphicsExtractor gui,
                                       int x, int y, int width, int height,
                                       int glowColor, int glowAlpha,
                                       int layers) {
        // The alpha bits of glowColor are dropped, so the computed per-layer alpha is the only
        // alpha.
        int baseRGB = glowColor & 0x00FFFFFF;
        // The outermost layer is filled first and each smaller one on top, so alpha builds toward
        // the rectangle: glowAlpha 200 with 3 layers gives 50, 66, then 100. Every fill also
        // covers the inner area, and zero or negative layers draw nothing.
        for (int i = layers; i >= 1; i--) {
            // Alpha falls off as 1/(i+1) away from the border
            float alphaScale = 1f / (i + 1);
            int alpha = (int) (glowAlpha * alphaScale);
            if (alpha <= 0) continue;
            int color = (alpha << 24) | baseRGB;

            // Expand rectangle by `i` px in all directions
            gui.fill(x - i, y - i, x + width + i, y + height + i, color);
        }
    }


    /**
     * Calculate enhanced glow strength
     */
    public static int calculateGlowStrength(float glowTimer, float duration) {
        // At glowTimer equal to duration the phase is 0, pulse is 0.8 and the multiplier 0.96, so
        // the result is (int)(0.96 × 220) = 211. Timer values outside 0 to duration are not
        // clamped.
        float glowStrength = glowTimer / duration; // 0.0 to 1.0

        // Add pulsing effect
        float pulseSpeed = 4.0f;
        // The phase grows as glowTimer falls below duration: duration - 0.125 gives phase 0.5,
        // sine 1 and pulse 1.2. The pulse spans 0.4 to 1.2, so 0.8 + 0.2 × pulse stays between
        // 0.88 and 1.04.
        float pulseTime = (duration - glowTimer) * pulseSpeed;
        float pulse = (float) (0.8f + 0.4f * Math.sin(pulseTime * Math.PI)); // 0.8 to 1.2

        // Combine base strength with pulse
        float finalGlow = glowStrength * (0.8f + 0.2f * pulse);

        // Boost brightness for more visible effect
        return (int) (finalGlow * 220);
    }

    /**
     * Smooth cubic ease-in-out function
     */
    public static float enhancedEaseInOut(float t) {
        // Two cubic halves meet at t = 0.5 with value 0.5: t 0.25 gives 0.0625 and t 0.75 gives 1
        // - 0.0625 = 0.9375. Inputs 0 and 1 map to 0 and 1, and t is not clamped.
        if (t < 0.5f) {
            return 4.0f * t * t * t;
        } else {
            float p = 2.0f * t - 2.0f;
            return 1.0f + p * p * p / 2.0f;
        }
    }
}
