/*
 * Draws the animation preview viewport's gradient background and border, then passes the actual
 * entity drawing to an owned AnimPreviewEntityScene. Ticking, the avatar state post-process hook,
 * stopping, mannequin ticks and closing are all forwarded unchanged to that scene, so this class
 * holds no preview state of its own.
 */
package com.fenrolor.leklai.client.screen.component.animprev;

import com.fenrolor.leklai.client.animprev.AnimPreviewEntityScene;
import com.fenrolor.leklai.client.animprev.AnimPreviewRuntime;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.jspecify.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class AnimPreviewSceneRenderer {
    private static final int VIEWPORT_BG_TOP    = 0xFF111923;
    private static final int VIEWPORT_BG_BOTTOM = 0xFF080B10;
    private static final int VIEWPORT_BORDER = 0xFF30363D;

    private final AnimPreviewEntityScene entityScene = new AnimPreviewEntityScene();

    public void tick(final AnimPreviewRuntime runtime) {
        entityScene.tick(runtime);
    }

    public void render(final GuiGraphicsExtractor g, final AnimPreviewViewport viewport, final AnimPreviewRuntime runtime, final AnimPreviewCameraController cameraController, final float delta) {
        // A hidden viewport skips the background and the entity render alike.
        if (!viewport.isVisible()) return;
        // Background first, then outline, then the entity scene, so the model draws over both.
        g.fillGradient(viewport.x(), viewport.y(), viewport.right(), viewport.bottom(), VIEWPORT_BG_TOP, VIEWPORT_BG_BOTTOM);
        g.outline(viewport.x(), viewport.y(), viewport.width(), viewport.height(), VIEWPORT_BORDER);
        entityScene.render(g, viewport, runtime, cameraController, delta);
    }

    /**
     * Passes the hook straight to the entity scene; null is accepted.
     */
    public void setAvatarStatePostProcess(final @Nullable Consumer<AvatarRenderState> consumer) {
        entityScene.setAvatarStatePostProcess(consumer);
    }

    public void stopAnimation() {
        entityScene.stopAnimation();
    }

    public void tickMannequin() {
        entityScene.tickMannequin();
    }

    public void close() {
        entityScene.close();
    }
}
