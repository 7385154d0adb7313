// Stand-in for Minecraft's PostChain (net.minecraft.client.renderer.PostChain): a post effect's passes and external targets; adding it to a frame draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.framegraph.FrameGraphBuilder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.ResourceHandle;

import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;

public class PostChain implements AutoCloseable {
    public static final Identifier MAIN_TARGET_ID = Identifier.withDefaultNamespace("main");
    private final List<PostPass> passes;
    private final Set<Identifier> externalTargets;

    public PostChain(List<PostPass> passes, Set<Identifier> externalTargets) {
        this.passes = passes;
        this.externalTargets = externalTargets;
    }

    public Set<Identifier> externalTargets() { return externalTargets; }

    /** Checks that every external target the chain reads is in the bundle; adds no GPU work. */
    public void addToFrame(FrameGraphBuilder builder, int width, int height, TargetBundle targets) {
        for (Identifier id : externalTargets) {
            if (targets.get(id) == null) throw new IllegalStateException("Missing target " + id);
        }
    }

    @Override
    public void close() {
        passes.forEach(PostPass::close);
    }

    public interface TargetBundle {
        void replace(Identifier id, ResourceHandle<RenderTarget> handle);

        ResourceHandle<RenderTarget> get(Identifier id);
    }
}
