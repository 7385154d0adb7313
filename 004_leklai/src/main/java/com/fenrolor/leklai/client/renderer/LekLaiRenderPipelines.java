/*
 * Builds seven client-only render pipelines and stores each in a static final field when the class
 * is first used. Every pipeline starts from one of two base snippets on class_10799 and is passed
 * through class_10799.method_67887. The four GUI pipelines differ only in their blend function.
 * The three world pipelines all disable culling, skip depth writes and keep a less-than depth
 * test, so translucent geometry is hidden by nearer objects but never hides what lies behind it.
 * LeklaiRenderTypes wraps PARTICLE_ADDITIVE, SWORD_TRAIL and SWORD_TRAIL_EMISSIVE into render
 * types.
 */
package com.fenrolor.leklai.client.renderer;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.platform.DestFactor;
import com.mojang.blaze3d.platform.SourceFactor;
import com.fenrolor.leklai.Leklai;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;

@Environment(EnvType.CLIENT)
public final class LekLaiRenderPipelines {

    /**
     * Colour and alpha are both multiplied by what is already in the target, and the destination
     * term is dropped (factor ZERO). For example, a source channel of 0.5 over a destination of
     * 0.8 gives 0.4.
     */
    public static final RenderPipeline GUI_MULTIPLY = class_10799.method_67887(
            RenderPipeline.builder(class_10799.field_56864)
                    .withLocation("pipeline/gui_multiply")
                    .withBlend(new BlendFunction(SourceFactor.DST_COLOR, DestFactor.ZERO, SourceFactor.DST_ALPHA, DestFactor.ZERO))
                    .build()
    );

    /**
     * Each colour channel becomes src + dst × (1 − src), so 0.5 over 0.8 gives 0.5 + 0.8 × 0.5 =
     * 0.9. Alpha uses the source alpha as its factor instead of the source colour.
     */
    public static final RenderPipeline GUI_SCREEN = class_10799.method_67887(
            RenderPipeline.builder(class_10799.field_56864)
                    .withLocation("pipeline/gui_screen")
                    .withBlend(new BlendFunction(SourceFactor.ONE, DestFactor.ONE_MINUS_SRC_COLOR, SourceFactor.ONE, DestFactor.ONE_MINUS_SRC_ALPHA))
                    .build()
    );

    /**
     * Colour is src × dst + dst × (1 − srcAlpha), and alpha is src + dst × (1 − srcAlpha). At
     * srcAlpha 1 this reduces to a plain multiply; at srcAlpha 0 the destination stays and src ×
     * dst is added on top.
     */
    public static final RenderPipeline GUI_MULTIPLY_SCREEN_HYBRID = class_10799.method_67887(
            RenderPipeline.builder(class_10799.field_56864)
                    .withLocation("pipeline/gui_multiply_screen_hybrid")
                    .withBlend(new BlendFunction(SourceFactor.DST_COLOR, DestFactor.ONE_MINUS_SRC_ALPHA, SourceFactor.ONE, DestFactor.ONE_MINUS_SRC_ALPHA))
                    .build()
    );

    /**
     * Source colour is weighted by its alpha and added without dimming the destination, so 0.6 at
     * alpha 0.5 raises a channel by 0.3; alpha values simply sum.
     */
    public static final RenderPipeline GUI_ADDITIVE = class_10799.method_67887(
            RenderPipeline.builder(class_10799.field_56864)
                    .withLocation("pipeline/gui_additive")
                    .withBlend(new BlendFunction(SourceFactor.SRC_ALPHA, DestFactor.ONE, SourceFactor.ONE, DestFactor.ONE))
                    .build()
    );

    /**
     * Starts from class_10799.field_56861 instead of the GUI base and sets no fragment shader of
     * its own. Because depth is tested but not written, overlapping additive quads all contribute
     * whatever order they are drawn in.
     */
    public static final RenderPipeline PARTICLE_ADDITIVE = class_10799.method_67887(
            RenderPipeline.builder(class_10799.field_56861)
                    .withLocation(Leklai.id("pipeline/particle_additive"))
                    .withBlend(BlendFunction.ADDITIVE)
                    .withCull(false)
                    .withDepthWrite(false)
                    .withDepthTestFunction(DepthTestFunction.LESS_DEPTH_TEST)
                    .build()
    );

    /**
     * Replaces the fragment shader with core/sword_trail and blends translucently;
     * SwordTrailRenderer uses this pipeline when a trail's config is not emissive.
     */
    public static final RenderPipeline SWORD_TRAIL = class_10799.method_67887(
            RenderPipeline.builder(class_10799.field_56861)
                    .withLocation(Leklai.id("pipeline/sword_trail"))
                    .withFragmentShader(Leklai.id("core/sword_trail"))
                    .withBlend(BlendFunction.TRANSLUCENT)
                    .withCull(false)
                    .withDepthWrite(false)
                    .withDepthTestFunction(DepthTestFunction.LESS_DEPTH_TEST)
                    .build()
    );

    /**
     * Uses the same shader and depth settings as SWORD_TRAIL, with additive blending only, so
     * overlapping segments brighten each other instead of covering one another.
     */
    public static final RenderPipeline SWORD_TRAIL_EMISSIVE = class_10799.method_67887(
            RenderPipeline.builder(class_10799.field_56861)
                    .withLocation(Leklai.id("pipeline/sword_trail_emissive"))
                    .withFragmentShader(Leklai.id("core/sword_trail"))
                    .withBlend(BlendFunction.ADDITIVE)
                    .withCull(false)
                    .withDepthWrite(false)
                    .withDepthTestFunction(DepthTestFunction.LESS_DEPTH_TEST)
                    .build()
    );
}
