/*
 * Builds the render types that pair the custom pipelines with textures. The weapon dissolve type
 * depends on the item's atlas, so it is created on demand and cached per atlas identifier. The
 * distortion mask and sword trail types are fixed and built once at class load. The dissolve and
 * both trail types bind the same tiled noise texture as NoiseSampler.
 */
package com.fenrolor.leklai.client.renderer;

import com.fenrolor.leklai.Leklai;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/**
 * Static holders only; the fields are created when the class first loads.
 */
public final class LeklaiRenderTypes {
    // Tiled noise texture bound as NoiseSampler for the dissolve and
    // sword-trail shaders.
    private static final Identifier NOISE_DISSOLVE_TEXTURE =
            Leklai.id("textures/vfx/noise_tiled.png");

    /**
     * One render type per atlas identifier; a plain HashMap, so access must stay on one thread.
     */
    private static final Map<Identifier, RenderType> WEAPON_DISSOLVE_CACHE = new HashMap<>();

    /**
     * First call for an atlas builds a dissolve type sampling that atlas as Sampler0, and later
     * calls return the cached instance.
     */
    public static RenderType weaponDissolve(Identifier atlasTexture) {
        return WEAPON_DISSOLVE_CACHE.computeIfAbsent(atlasTexture, tex ->
                RenderType.create(
                        "leklai_weapon_dissolve_" + tex.hashCode(),
                        RenderSetup.builder(LekLaiRenderPipelines.ENTITY_DISSOLVE)
                                .withTexture("Sampler0", tex)
                                .withTexture("NoiseSampler", NOISE_DISSOLVE_TEXTURE)
                                .useLightmap()
                                .useOverlay()
                                .createRenderSetup()));
    }

    /**
     * Bound as Sampler0 of the sword trail distortion mask.
     */
    private static final Identifier NOISE_MASK_TEXTURE = Leklai.id("textures/vfx/noise_wf.png");
    /**
     * Additive, depth-tested particle type that draws the noise texture as the trail's distortion
     * mask.
     */
    public static final RenderType SWORD_TRAIL_DISTORTION_MASK = RenderType.create(
            "leklai_sword_trail_distortion_mask",
            RenderSetup.builder(LekLaiRenderPipelines.PARTICLE_LIGHT_ADD)
                    .withTexture("Sampler0", NOISE_MASK_TEXTURE)
                    .useLightmap()
                    .useOverlay()
                    .createRenderSetup()
    );

    /**
     * Bound as Sampler0 of the heat distortion mask.
     */
    private static final Identifier DISTORTION_MASK_TEXTURE =
            Leklai.id("textures/vfx/distortion_mask.png");

    // Distortion mask drawn additively with `distortion_mask.png` bound to Sampler0.
    public static final RenderType HEAT_DISTORTION_MASK = RenderType.create(
            "leklai_distortion_mask",
            RenderSetup.builder(LekLaiRenderPipelines.PARTICLE_LIGHT_ADD)
                    .withTexture("Sampler0", DISTORTION_MASK_TEXTURE)
                    .useLightmap()
                    .useOverlay()
                    .createRenderSetup());

    /**
     * Shared by the translucent and glow trail passes, which differ only in pipeline.
     */
    private static final Identifier SWORD_TRAIL_TEXTURE =
            Leklai.id("textures/vfx/sword_trail.png");

    // Translucent body pass of the sword trail.
    public static final RenderType SWORD_TRAIL = RenderType.create(
            "leklai_sword_trail",
            RenderSetup.builder(LekLaiRenderPipelines.SWORD_TRAIL_TRANSLUCENT)
                    .withTexture("Sampler0", SWORD_TRAIL_TEXTURE)
                    .withTexture("NoiseSampler", NOISE_DISSOLVE_TEXTURE)
                    .useLightmap()
                    .useOverlay()
                    .createRenderSetup());

    // Additive emissive pass of the sword trail.
    public static final RenderType SWORD_TRAIL_GLOW = RenderType.create(
            "leklai_sword_trail_emissive",
            RenderSetup.builder(LekLaiRenderPipelines.SWORD_TRAIL_GLOW)
                    .withTexture("Sampler0", SWORD_TRAIL_TEXTURE)
                    .withTexture("NoiseSampler", NOISE_DISSOLVE_TEXTURE)
                    .useLightmap()
                    .useOverlay()
                    .createRenderSetup());
}
