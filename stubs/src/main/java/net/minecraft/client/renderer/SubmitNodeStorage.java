// Stand-in for Minecraft's SubmitNodeStorage (net.minecraft.client.renderer.SubmitNodeStorage): keeps what was submitted until the features are rendered.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.FormattedCharSequence;

public class SubmitNodeStorage implements SubmitNodeCollector {
    public record CustomGeometrySubmit(PoseStack.Pose pose, RenderType renderType, CustomGeometryRenderer renderer) {
    }

    public record ModelSubmit(Model<?> model, Object state, PoseStack.Pose pose, RenderType renderType, int lightCoords,
                              int overlayCoords, int outlineColor) {
    }

    public record TextSubmit(PoseStack.Pose pose, float x, float y, FormattedCharSequence text, boolean dropShadow,
                             Font.DisplayMode displayMode, int lightCoords, int color, int backgroundColor, int outlineColor) {
    }

    private final List<CustomGeometrySubmit> customGeometry = new ArrayList<>();
    private final List<TextSubmit> texts = new ArrayList<>();
    private final List<ModelSubmit> models = new ArrayList<>();

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        customGeometry.add(new CustomGeometrySubmit(poseStack.last().copy(), renderType, renderer));
    }

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int lightCoords,
                                int overlayCoords, int outlineColor, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        // The crumbling overlay is dropped here, so a stored model keeps no break-progress
        // overlay, unlike the game's storage.
        models.add(new ModelSubmit(model, state, poseStack.last().copy(), renderType, lightCoords, overlayCoords, outlineColor));
    }

    @Override
    public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
                           Font.DisplayMode displayMode, int lightCoords, int color, int backgroundColor, int outlineColor) {
        texts.add(new TextSubmit(poseStack.last().copy(), x, y, text, dropShadow, displayMode, lightCoords, color, backgroundColor, outlineColor));
    }

    public List<CustomGeometrySubmit> customGeometry() { return customGeometry; }

    public List<TextSubmit> texts() { return texts; }

    public List<ModelSubmit> models() { return models; }

    public void clear() {
        customGeometry.clear();
        models.clear();
        texts.clear();
    }
}
