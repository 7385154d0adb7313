/*
 * Builds and registers the custom render pipelines used by the dissolve, GUI blending and particle
 * or trail render types. Each one starts from a vanilla snippet and overrides shader, samplers,
 * blending, culling or depth as needed, and RenderPipelines.register runs during static
 * initialization. The particle pipelines draw both faces. They test depth without writing it, the
 * additive one with less-or-equal and the two trail ones with strict less-than. The translucent
 * and glow trail pipelines share one fragment shader and noise sampler and differ only in
 * blending.
 */
package com.fenrolor.leklai.client.renderer;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.platform.DestFactor;
import com.mojang.blaze3d.platform.SourceFactor;
import com.fenrolor.leklai.Leklai;

import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.RenderPipelines;

@Environment(EnvType.CLIENT)
public final class LekLaiRenderPipelines {
	/**
	 * Entity pipeline with the dissolve fragment shader, an alpha cutout threshold of 0.1 and an
	 * extra NoiseSampler, drawn with culling off so back faces show.
	 */
	public static final RenderPipeline ENTITY_DISSOLVE = RenderPipelines.register(
			RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
					.withLocation(Leklai.id("pipeline/entity_dissolve"))
					.withFragmentShader(Leklai.id("core/entity_dissolve"))
					.withShaderDefine("ALPHA_CUTOUT", 0.1f)
					.withShaderDefine("PER_FACE_LIGHTING")
					.withSampler("Sampler1")
					.withSampler("NoiseSampler")
					.withCull(false)
					.build());
	/**
	 * Used as the write mask of every colour target state in this class.
	 */
	private static final int WRITE_RGBA = 15;
	/**
	 * Colour blends as src + dst × (1 − src), a screen blend: white source stays white, and black
	 * source leaves the destination unchanged.
	 */
	public static final RenderPipeline GUI_SCREEN = RenderPipelines.register(
			RenderPipeline.builder(RenderPipelines.GUI_TEXTURED_SNIPPET)
					.withLocation("pipeline/gui_screen")
					.withColorTargetState(new ColorTargetState(
							Optional.of(new BlendFunction(
									SourceFactor.ONE,
									DestFactor.ONE_MINUS_SRC_COLOR,
									SourceFactor.ONE,
									DestFactor.ONE_MINUS_SRC_ALPHA)),
							WRITE_RGBA))
					.build());

	/**
	 * Colour blends as src × dst + dst × (1 − srcAlpha), multiplying the destination by the
	 * source.
	 */
	public static final RenderPipeline GUI_MULTIPLY_TINT = RenderPipelines.register(
			RenderPipeline.builder(RenderPipelines.GUI_TEXTURED_SNIPPET)
					.withLocation("pipeline/gui_multiply_screen_hybrid")
					.withColorTargetState(new ColorTargetState(
							Optional.of(new BlendFunction(
									SourceFactor.DST_COLOR,
									DestFactor.ONE_MINUS_SRC_ALPHA,
									SourceFactor.ONE,
									DestFactor.ONE_MINUS_SRC_ALPHA)),
							WRITE_RGBA))
					.build());

	/**
	 * Colour blends as src × srcAlpha + dst, so drawing only brightens; zero source alpha leaves
	 * the destination unchanged.
	 */
	public static final RenderPipeline GUI_ADDITIVE_GLOW = RenderPipelines.register(
			RenderPipeline.builder(RenderPipelines.GUI_TEXTURED_SNIPPET)
					.withLocation("pipeline/gui_additive")
					.withColorTargetState(new ColorTargetState(
							Optional.of(new BlendFunction(
									SourceFactor.SRC_ALPHA,
									DestFactor.ONE,
									SourceFactor.ONE,
									DestFactor.ONE)),
							WRITE_RGBA))
					.build());

	// Additive particle pipeline — depth-tested but without depth writes,
	// used by the distortion mask render types.
	public static final RenderPipeline PARTICLE_LIGHT_ADD = RenderPipelines.register(
			RenderPipeline.builder(RenderPipelines.PARTICLE_SNIPPET)
					.withLocation(Leklai.id("pipeline/particle_additive"))
					.withColorTargetState(new ColorTargetState(
							Optional.of(BlendFunction.ADDITIVE),
							WRITE_RGBA))
					.withCull(false)
					.withDepthStencilState(new DepthStencilState(
							CompareOp.LESS_THAN_OR_EQUAL, false, 0f, 0f))
					.build());

	// Translucent sword-trail pipeline using the sword_trail fragment shader
	// with a noise sampler.
	public static final RenderPipeline SWORD_TRAIL_TRANSLUCENT = RenderPipelines.register(
			RenderPipeline.builder(RenderPipelines.PARTICLE_SNIPPET)
					.withLocation(Leklai.id("pipeline/sword_trail"))
					.withFragmentShader(Leklai.id("core/sword_trail"))
					.withSampler("NoiseSampler")
					.withColorTargetState(new ColorTargetState(
							Optional.of(BlendFunction.TRANSLUCENT),
							WRITE_RGBA))
					.withCull(false)
					.withDepthStencilState(new DepthStencilState(
							CompareOp.LESS_THAN, false, 0f, 0f))
					.build());

	// Emissive pass for the trail — same shader with additive blending.
	public static final RenderPipeline SWORD_TRAIL_GLOW = RenderPipelines.register(
			RenderPipeline.builder(RenderPipelines.PARTICLE_SNIPPET)
					.withLocation(Leklai.id("pipeline/sword_trail_emissive"))
					.withFragmentShader(Leklai.id("core/sword_trail"))
					.withSampler("NoiseSampler")
					.withColorTargetState(new ColorTargetState(
							Optional.of(BlendFunction.ADDITIVE),
							WRITE_RGBA))
					.withCull(false)
					.withDepthStencilState(new DepthStencilState(
							CompareOp.LESS_THAN, false, 0f, 0f))
					.build());
}
