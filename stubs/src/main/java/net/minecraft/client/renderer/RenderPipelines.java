// Stand-in for Minecraft's RenderPipelines (net.minecraft.client.renderer.RenderPipelines): the vanilla pipelines and snippets the project builds on; register keeps every pipeline.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public final class RenderPipelines {
    private static final List<RenderPipeline> PIPELINES = new ArrayList<>();

    /**
     * Unlike Minecraft's, these snippets and pipelines set no vertex format or uniforms.
     */
    public static final RenderPipeline.Snippet ENTITY_SNIPPET = RenderPipeline.builder()
            .withVertexShader("core/entity").withFragmentShader("core/entity")
            .withSampler("Sampler0").withSampler("Sampler2").buildSnippet();
    public static final RenderPipeline.Snippet GUI_SNIPPET = RenderPipeline.builder()
            .withVertexShader("core/gui").withFragmentShader("core/gui")
            .withColorTargetState(new ColorTargetState(Optional.of(BlendFunction.TRANSLUCENT), 15)).buildSnippet();
    public static final RenderPipeline.Snippet GUI_TEXTURED_SNIPPET = RenderPipeline.builder(GUI_SNIPPET)
            .withVertexShader("core/position_tex_color").withFragmentShader("core/position_tex_color")
            .withSampler("Sampler0").buildSnippet();
    public static final RenderPipeline.Snippet PARTICLE_SNIPPET = RenderPipeline.builder()
            .withVertexShader("core/particle").withFragmentShader("core/particle")
            .withSampler("Sampler0").withSampler("Sampler2").buildSnippet();

    public static final RenderPipeline GUI = register(RenderPipeline.builder(GUI_SNIPPET).withLocation("pipeline/gui").build());
    public static final RenderPipeline GUI_TEXTURED = register(RenderPipeline.builder(GUI_TEXTURED_SNIPPET).withLocation("pipeline/gui_textured").build());
    public static final RenderPipeline LIGHTNING = register(RenderPipeline.builder().withLocation("pipeline/lightning")
            .withVertexShader("core/rendertype_lightning").withFragmentShader("core/rendertype_lightning")
            .withColorTargetState(new ColorTargetState(Optional.of(BlendFunction.ADDITIVE), 15)).build());
    public static final RenderPipeline LINES_TRANSLUCENT = register(RenderPipeline.builder().withLocation("pipeline/lines_translucent")
            .withVertexShader("core/rendertype_lines").withFragmentShader("core/rendertype_lines")
            .withColorTargetState(new ColorTargetState(Optional.of(BlendFunction.TRANSLUCENT), 15)).withCull(false).build());
    public static final RenderPipeline ARMOR_CUTOUT_NO_CULL = register(RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation("pipeline/armor_cutout_no_cull").withShaderDefine("ALPHA_CUTOUT", 0.1F).withCull(false).build());
    public static final RenderPipeline ENTITY_CUTOUT_CULL = register(RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation("pipeline/entity_cutout_cull").withShaderDefine("ALPHA_CUTOUT", 0.1F).build());
    public static final RenderPipeline ENTITY_TRANSLUCENT = register(RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation("pipeline/entity_translucent")
            .withColorTargetState(new ColorTargetState(Optional.of(BlendFunction.TRANSLUCENT), 15)).withCull(false).build());

    private RenderPipelines() {
    }

    public static RenderPipeline register(RenderPipeline pipeline) {
        PIPELINES.add(pipeline);
        return pipeline;
    }
}
