// Stand-in for Plateau's SliderButtonComponent (com.fenrolor.plateau.client.v2.ui.widget.SliderButtonComponent): a labelled slider over a number range.
package com.fenrolor.plateau.client.v2.ui.widget;

import com.fenrolor.plateau.client.v1.ui.theme.UITheme;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;

import java.util.Locale;
import java.util.function.DoubleConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;

/** Clicking or dragging sets the value from the mouse position; every change is passed to the listener. */
public class SliderButtonComponent extends BaseComponent<SliderButtonComponent> {
    private final String label;
    private final double min;
    private final double max;
    private double value;
    private boolean dragging;
    private DoubleConsumer onValueChange = v -> { };

    public SliderButtonComponent(String label, double min, double max, double value) {
        this.label = label;
        this.min = Math.min(min, max);
        this.max = Math.max(min, max);
        this.value = Math.clamp(value, this.min, this.max);
        this.horizontalSizing = Sizing.fill();
        this.verticalSizing = Sizing.fixed(20);
    }

    public double value() {
        return value;
    }

    /** Sets the value (kept within the range); the listener hears of it when it changed. */
    public SliderButtonComponent value(double value) {
        double clamped = Math.clamp(value, min, max);
        if (clamped != this.value) {
            this.value = clamped;
            onValueChange.accept(clamped);
        }
        return this;
    }

    public SliderButtonComponent onValueChange(DoubleConsumer onValueChange) {
        this.onValueChange = onValueChange;
        return this;
    }

    private float fraction() {
        return max == min ? 0f : (float) ((value - min) / (max - min));
    }

    private void setFromMouse(double mouseX) {
        double t = width <= 0 ? 0 : Math.clamp((mouseX - x) / width, 0.0, 1.0);
        value(min + t * (max - min));
    }

    @Override
    public int determineVerticalContentSize(int availableWidth) {
        return 20 + padding.vertical();
    }

    @Override
    public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        UITheme theme = UITheme.current();
        boolean hovered = isMouseOver(mouseX, mouseY);
        graphics.fill(x, y, x + width, y + height, theme.panel().bg());
        graphics.fill(x, y, x + Math.round(width * fraction()), y + height, theme.progress().fill() & 0x80FFFFFF);
        graphics.outline(x, y, width, height, hovered || dragging ? theme.panel().borderHover() : theme.panel().border());
        String text = label + ": " + String.format(Locale.ROOT, "%.2f", value);
        graphics.centeredText(font, text, x + width / 2, y + (height - font.lineHeight) / 2 + 1, theme.text().primary());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0 || !isMouseOver(event.x(), event.y())) return false;
        dragging = true;
        setFromMouse(event.x());
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (!dragging) return false;
        setFromMouse(event.x());
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        boolean was = dragging;
        dragging = false;
        return was;
    }
}
