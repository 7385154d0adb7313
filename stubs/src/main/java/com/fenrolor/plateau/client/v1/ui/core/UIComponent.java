// Stand-in for Plateau's UIComponent (com.fenrolor.plateau.client.v1.ui.core.UIComponent): a v1 widget with fixed bounds.
package com.fenrolor.plateau.client.v1.ui.core;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;

public abstract class UIComponent implements GuiEventListener, Renderable {
    protected final Minecraft minecraft;
    protected final Font font;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected boolean visible = true;
    protected boolean hovered;
    private boolean focused;

    protected UIComponent(int x, int y, int width, int height) {
        Minecraft mc = Minecraft.getInstance();
        this.minecraft = mc;
        this.font = mc != null && mc.font != null ? mc.font : new Font();
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        hovered = isMouseOver(mouseX, mouseY);
        renderComponent(graphics, mouseX, mouseY, delta);
    }

    /** Draws the component. */
    protected abstract void renderComponent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta);

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }
}
