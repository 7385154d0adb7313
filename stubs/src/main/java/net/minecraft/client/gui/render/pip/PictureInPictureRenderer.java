// Stand-in for Minecraft's PictureInPictureRenderer (net.minecraft.client.gui.render.pip.PictureInPictureRenderer): renders a GUI area's scene into its own texture; here the scene's submissions are made and nothing is drawn.
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

public abstract class PictureInPictureRenderer<T extends PictureInPictureRenderState> implements AutoCloseable {
    protected final MultiBufferSource.BufferSource bufferSource;

    protected PictureInPictureRenderer(MultiBufferSource.BufferSource bufferSource) {
        this.bufferSource = bufferSource;
    }

    public abstract Class<T> getRenderStateClass();

    protected abstract void renderToTexture(T state, PoseStack poseStack);

    protected float getTranslateY(int height, int guiScale) {
        return height;
    }

    protected abstract String getTextureLabel();

    /** Runs the scene for the state with a pose translated to the area (as the texture would be drawn). */
    public void prepare(T state, int guiScale) {
        int height = (state.y1() - state.y0()) * guiScale;
        PoseStack poseStack = new PoseStack();
        // Minecraft's also scales the pose by guiScale times the state's scale; here it is only
        // translated.
        poseStack.translate((state.x1() - state.x0()) * guiScale / 2.0F, getTranslateY(height, guiScale), 0.0F);
        renderToTexture(state, poseStack);
        bufferSource.endBatch();
    }

    @Override
    public void close() {
    }
}
