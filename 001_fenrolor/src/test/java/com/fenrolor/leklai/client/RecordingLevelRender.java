/*
 * Acts as the level renderer's per-frame context and is also its own submit collector, so hooks
 * that submit through submitNodeCollector() reach the recording methods below. Custom geometry is
 * rendered at once into a throwaway BufferBuilder, and only its vertex count is kept. Models are
 * kept as the model object and texts as plain strings. Vertices written straight into
 * bufferSource() are counted per render type across batch ends, so bufferedVertices reports the
 * total whether or not a hook flushed its batch.
 */
package com.fenrolor.leklai.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.FormattedCharSequence;

/** For tests: the level renderer's context for one frame, keeping what the level render hooks submit and the vertices they write. */
public final class RecordingLevelRender implements LevelRenderContext, SubmitNodeCollector {
    /** One custom-geometry submission with the vertices its renderer wrote. */
    public record Geometry(RenderType renderType, int vertices) {
    }

    /**
     * One entry per submitCustomGeometry call, in submission order.
     */
    public final List<Geometry> geometry = new ArrayList<>();
    public final List<Model<?>> models = new ArrayList<>();
    public final List<String> texts = new ArrayList<>();
    private final PoseStack poseStack = new PoseStack();
    /**
     * Vertex counts of batches already ended, per render type. The no-argument endBatch adds to it
     * and bufferedVertices reads it.
     */
    private final java.util.Map<RenderType, Integer> drawnVertices = new java.util.HashMap<>();
    /** Keeps the vertex count of each batch the hooks end (draw). */
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource() {
        @Override
        public void endBatch() {
            // Counted before the superclass ends the batch, while the pending builders still hold
            // their vertices. Merging with Integer::sum lets several flushes in one frame
            // accumulate.
            pending().forEach((type, builder) -> drawnVertices.merge(type, builder.vertexCount(), Integer::sum));
            super.endBatch();
        }
    };

    /** Vertices written to the buffer source for this render type this frame, drawn or still pending. */
    public int bufferedVertices(RenderType type) {
        // Example: a hook writes 4 vertices, ends the batch, then writes 6 more. drawnVertices
        // holds 4 and the pending builder 6, giving 10. A type never written gives 0 + 0.
        BufferBuilder builder = bufferSource.pending().get(type);
        return (builder == null ? 0 : builder.vertexCount()) + drawnVertices.getOrDefault(type, 0);
    }

    @Override
    public GameRenderer gameRenderer() {
        return Minecraft.getInstance().gameRenderer;
    }

    @Override
    public PoseStack poseStack() {
        return poseStack;
    }

    @Override
    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    @Override
    public SubmitNodeCollector submitNodeCollector() {
        return this;
    }

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        // A fresh builder per submission, so each Geometry counts only that renderer's vertices.
        BufferBuilder buffer = new BufferBuilder();
        renderer.render(poseStack.last(), buffer);
        geometry.add(new Geometry(renderType, buffer.vertexCount()));
    }

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int lightCoords,
                                int overlayCoords, int outlineColor, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        models.add(model);
    }

    @Override
    public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
                           Font.DisplayMode displayMode, int lightCoords, int color, int backgroundColor, int outlineColor) {
        texts.add(FormattedCharSequence.toPlainString(text));
    }
}
