// Stand-in for Blaze3D's RenderPipeline (com.mojang.blaze3d.pipeline.RenderPipeline): keeps the settings a builder was given; no shader is compiled.
package com.mojang.blaze3d.pipeline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public class RenderPipeline {
    private final Identifier location;
    private final Identifier vertexShader;
    private final Identifier fragmentShader;
    private final Map<String, Object> shaderDefines;
    private final List<String> samplers;
    private final boolean cull;
    private final Optional<ColorTargetState> colorTargetState;
    private final Optional<DepthStencilState> depthStencilState;

    private RenderPipeline(Builder b) {
        this.location = b.location;
        this.vertexShader = b.vertexShader;
        this.fragmentShader = b.fragmentShader;
        this.shaderDefines = Collections.unmodifiableMap(new LinkedHashMap<>(b.shaderDefines));
        this.samplers = List.copyOf(b.samplers);
        this.cull = b.cull == null || b.cull;
        this.colorTargetState = Optional.ofNullable(b.colorTargetState);
        this.depthStencilState = Optional.ofNullable(b.depthStencilState);
    }

    public static Builder builder(Snippet... snippets) {
        Builder b = new Builder();
        for (Snippet s : snippets) b.apply(s);
        return b;
    }

    public Identifier getLocation() { return location; }

    @Override
    public String toString() { return String.valueOf(location); }

    /** A partial set of pipeline settings that builders start from. */
    public record Snippet(Builder settings) {
    }

    public static class Builder {
        private Identifier location;
        private Identifier vertexShader;
        private Identifier fragmentShader;
        private final Map<String, Object> shaderDefines = new LinkedHashMap<>();
        private final List<String> samplers = new ArrayList<>();
        private Boolean cull;
        private ColorTargetState colorTargetState;
        private DepthStencilState depthStencilState;

        private void apply(Snippet snippet) {
            Builder o = snippet.settings();
            if (o.location != null) location = o.location;
            if (o.vertexShader != null) vertexShader = o.vertexShader;
            if (o.fragmentShader != null) fragmentShader = o.fragmentShader;
            shaderDefines.putAll(o.shaderDefines);
            samplers.addAll(o.samplers);
            if (o.cull != null) cull = o.cull;
            if (o.colorTargetState != null) colorTargetState = o.colorTargetState;
            if (o.depthStencilState != null) depthStencilState = o.depthStencilState;
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withLocation(String location) {
            return withLocation(Identifier.withDefaultNamespace(location));
        }

        public Builder withVertexShader(Identifier shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withVertexShader(String shader) {
            return withVertexShader(Identifier.withDefaultNamespace(shader));
        }

        public Builder withFragmentShader(Identifier shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withFragmentShader(String shader) {
            return withFragmentShader(Identifier.withDefaultNamespace(shader));
        }

        public Builder withShaderDefine(String flag) {
            shaderDefines.put(flag, Boolean.TRUE);
            return this;
        }

        public Builder withShaderDefine(String name, int value) {
            shaderDefines.put(name, value);
            return this;
        }

        public Builder withShaderDefine(String name, float value) {
            shaderDefines.put(name, value);
            return this;
        }

        public Builder withSampler(String sampler) {
            samplers.add(sampler);
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            this.colorTargetState = state;
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            this.depthStencilState = state;
            return this;
        }

        public Snippet buildSnippet() {
            Builder copy = new Builder();
            copy.apply(new Snippet(this));
            return new Snippet(copy);
        }

        public RenderPipeline build() {
            // Only a missing location throws here; Blaze3D's build also throws when the vertex or
            // fragment shader is missing, which this stub accepts.
            if (location == null) throw new IllegalStateException("Missing location");
            return new RenderPipeline(this);
        }
    }
}
