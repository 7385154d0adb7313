// Stand-in for YACL's AbstractWidget (dev.isxander.yacl3.gui.AbstractWidget): base of the widgets in a YACL screen.
package dev.isxander.yacl3.gui;

import dev.isxander.yacl3.api.utils.Dimension;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;

public abstract class AbstractWidget {
    protected final Font textRenderer;
    private final Dimension<Integer> dim;

    protected AbstractWidget(Dimension<Integer> dim) {
        this.dim = dim;
        Minecraft minecraft = Minecraft.getInstance();
        // Null when no client exists, unlike YACL, which always takes the client's font.
        this.textRenderer = minecraft != null ? minecraft.font : null;
    }

    public Dimension<Integer> getDimension() {
        return dim;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return dim.isPointInside((int) mouseX, (int) mouseY);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return false;
    }

    /** Would play the click sound; sound does nothing here. */
    protected void playDownSound() {
    }
}
