// Stand-in for Minecraft's PictureInPictureRenderState (net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState): a GUI area drawn by its own renderer.
package net.minecraft.client.renderer.state.gui.pip;

import net.minecraft.client.gui.navigation.ScreenRectangle;

public interface PictureInPictureRenderState {
    int x0();

    int x1();

    int y0();

    int y1();

    float scale();

    ScreenRectangle scissorArea();

    ScreenRectangle bounds();
}
