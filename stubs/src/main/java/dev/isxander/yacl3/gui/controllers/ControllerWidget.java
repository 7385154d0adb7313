// Stand-in for YACL's ControllerWidget (dev.isxander.yacl3.gui.controllers.ControllerWidget): the widget of one option's controller.
package dev.isxander.yacl3.gui.controllers;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class ControllerWidget<T extends Controller<?>> extends AbstractWidget {
    private static final int AVAILABLE_COLOR = 0xFFFFFFFF;
    private static final int UNAVAILABLE_COLOR = 0xFFA0A0A0;

    protected final T control;
    protected final YACLScreen screen;
    protected boolean hovered;

    public ControllerWidget(T control, YACLScreen screen, Dimension<Integer> dim) {
        super(dim);
        this.control = control;
        this.screen = screen;
    }

    /**
     * Only the value text is drawn here, while YACL's widget also draws the button background, the
     * option name and the hovered control.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        hovered = isMouseOver(mouseX, mouseY);
        extractValueText(graphics, mouseX, mouseY, delta);
    }

    /** Draws the value text right-aligned in the widget. */
    protected void extractValueText(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.text(textRenderer, getValueText(), getDimension().xLimit() - getControlWidth(), getTextY(), getValueColor(), false);
    }

    protected Component getValueText() {
        return control.formatValue();
    }

    /** Width of the value area: wider while hovered. */
    protected int getControlWidth() {
        return hovered ? getHoveredControlWidth() : getUnhoveredControlWidth();
    }

    /**
     * Here this falls back to the unhovered width, while in YACL the method is abstract and each
     * controller widget supplies its own.
     */
    protected int getHoveredControlWidth() {
        return getUnhoveredControlWidth();
    }

    protected int getUnhoveredControlWidth() {
        return textRenderer.width(getValueText());
    }

    protected int getTextY() {
        Dimension<Integer> dim = getDimension();
        return dim.y() + dim.height() / 2 - textRenderer.lineHeight / 2;
    }

    protected int getValueColor() {
        return isAvailable() ? AVAILABLE_COLOR : UNAVAILABLE_COLOR;
    }

    protected boolean isAvailable() {
        return control.option().available();
    }
}
