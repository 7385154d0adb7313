/*
 * Pairs pipelines from LekLaiRenderPipelines with a texture bound to Sampler0 to make four named
 * render types, held as static final fields. Every type follows the texture binding with the same
 * chain of class_12247 builder calls, so they differ only in name, pipeline and texture.
 * SwordTrailRenderer draws with the two sword-trail types, and HeatDistortionRenderer draws its
 * mask with DISTORTION_MASK.
 */
package com.fenrolor.leklai.client.renderer;

import com.fenrolor.leklai.Leklai;

import net.minecraft.class_12247;
import net.minecraft.class_1921;
import net.minecraft.class_2960;

public final class LeklaiRenderTypes {
    /**
     * The texture ids go through Leklai.id, so they resolve inside the mod's own namespace under
     * textures/vfx.
     */
    private static final class_2960 DISTORTION_MASK_TEXTURE = Leklai.id("textures/vfx/distortion_mask.png");
    private static final class_2960 NOISE_MASK_TEXTURE = Leklai.id("textures/vfx/noise_wf.png");
    private static final class_2960 SWORD_TRAIL_TEXTURE = Leklai.id("textures/vfx/sword_trail.png");

    /**
     * HeatDistortionRenderer draws this into its off-screen mask target. It reuses the additive
     * particle pipeline, so where distortion sources overlap on screen their contributions
     * accumulate.
     */
    public static final class_1921 DISTORTION_MASK = class_1921.method_75940(
            "knella_distortion_mask",
            class_12247.method_75927(LekLaiRenderPipelines.PARTICLE_ADDITIVE)
                    .method_75934("Sampler0", DISTORTION_MASK_TEXTURE)
                    .method_75928()
                    .method_75935()
                    .method_75938()
    );

    /**
     * The plain and emissive trail types bind the same texture; only the pipeline, and therefore
     * the blend, differs between them.
     */
    public static final class_1921 SWORD_TRAIL = class_1921.method_75940(
            "leklai_sword_trail",
            class_12247.method_75927(LekLaiRenderPipelines.SWORD_TRAIL)
                    .method_75934("Sampler0", SWORD_TRAIL_TEXTURE)
                    .method_75928()
                    .method_75935()
                    .method_75938()
    );

    public static final class_1921 SWORD_TRAIL_EMISSIVE = class_1921.method_75940(
            "leklai_sword_trail_emissive",
            class_12247.method_75927(LekLaiRenderPipelines.SWORD_TRAIL_EMISSIVE)
                    .method_75934("Sampler0", SWORD_TRAIL_TEXTURE)
                    .method_75928()
                    .method_75935()
                    .method_75938()
    );

    /**
     * Shares DISTORTION_MASK's pipeline but samples the noise texture instead of the distortion
     * mask.
     */
    public static final class_1921 SWORD_TRAIL_DISTORTION_MASK = class_1921.method_75940(
            "leklai_sword_trail_distortion_mask",
            class_12247.method_75927(LekLaiRenderPipelines.PARTICLE_ADDITIVE)
                    .method_75934("Sampler0", NOISE_MASK_TEXTURE)
                    .method_75928()
                    .method_75935()
                    .method_75938()
    );
}
