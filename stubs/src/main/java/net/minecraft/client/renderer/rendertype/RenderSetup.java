// Stand-in for Minecraft's RenderSetup (net.minecraft.client.renderer.rendertype.RenderSetup): a pipeline with its named textures and lightmap/overlay flags.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class RenderSetup {
    private final RenderPipeline pipeline;
    private final Map<String, Identifier> textures;
    private final boolean useLightmap;
    private final boolean useOverlay;

    private RenderSetup(RenderPipeline pipeline, Map<String, Identifier> textures, boolean useLightmap, boolean useOverlay) {
        this.pipeline = pipeline;
        this.textures = Map.copyOf(textures);
        this.useLightmap = useLightmap;
        this.useOverlay = useOverlay;
    }

    public static Builder builder(RenderPipeline pipeline) {
        return new Builder(pipeline);
    }

    public RenderPipeline pipeline() { return pipeline; }

    public Map<String, Identifier> textures() { return textures; }

    public boolean useLightmap() { return useLightmap; }

    public boolean useOverlay() { return useOverlay; }

    public static final class Builder {
        private final RenderPipeline pipeline;
        private final Map<String, Identifier> textures = new LinkedHashMap<>();
        private boolean useLightmap;
        private boolean useOverlay;

        private Builder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public Builder withTexture(String sampler, Identifier texture) {
            textures.put(sampler, texture);
            return this;
        }

        public Builder useLightmap() {
            this.useLightmap = true;
            return this;
        }

        public Builder useOverlay() {
            this.useOverlay = true;
            return this;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(pipeline, textures, useLightmap, useOverlay);
        }
    }
}
