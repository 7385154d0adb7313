// Stand-in for Minecraft's GuiRenderState (net.minecraft.client.renderer.state.gui.GuiRenderState): keeps the elements a frame extracted; nothing draws them.
package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

public class GuiRenderState {
    private final List<GuiElementRenderState> guiElements = new ArrayList<>();
    private final List<PictureInPictureRenderState> picturesInPicture = new ArrayList<>();

    public void addGuiElement(GuiElementRenderState element) {
        guiElements.add(element);
    }

    public void addPicturesInPictureState(PictureInPictureRenderState state) {
        picturesInPicture.add(state);
    }

    public List<GuiElementRenderState> guiElements() { return guiElements; }

    public List<PictureInPictureRenderState> picturesInPicture() { return picturesInPicture; }

    public void reset() {
        guiElements.clear();
        picturesInPicture.clear();
    }
}
