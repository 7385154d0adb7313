// Part of the Plateau stand-in (com.fenrolor.plateau.client.v2.ui): two children side by side with a draggable divider.
package com.fenrolor.plateau.client.v2.ui.container;

import com.fenrolor.plateau.client.v2.ui.core.BaseContainerComponent;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;

/** The first child gets {@code ratio} of the width (kept within the limits), the second the rest; others are not shown. */
public class SplitContainer extends BaseContainerComponent<SplitContainer> {
    private static final int DIVIDER = 4;
    private static final int DIVIDER_COLOR = 0xFF30363D;

    private float ratio;
    private float minRatio = 0f;
    private float maxRatio = 1f;
    private boolean draggingDivider;

    public SplitContainer(float ratio) {
        this.ratio = ratio;
        this.horizontalSizing = Sizing.fill();
        this.verticalSizing = Sizing.fill();
    }

    /** Keeps the ratio between {@code min} and {@code max}. */
    public SplitContainer limits(float min, float max) {
        this.minRatio = Math.min(min, max);
        this.maxRatio = Math.max(min, max);
        this.ratio = Math.clamp(ratio, minRatio, maxRatio);
        if (width > 0 || height > 0) onMounted();
        return this;
    }

    private int leftWidth() {
        return Math.round(Math.max(0, innerWidth() - DIVIDER) * ratio);
    }

    @Override
    protected void onMounted() {
        int left = leftWidth();
        if (!children.isEmpty()) children.get(0).mount(innerX(), innerY(), left, innerHeight());
        if (children.size() > 1) {
            children.get(1).mount(innerX() + left + DIVIDER, innerY(), Math.max(0, innerWidth() - left - DIVIDER), innerHeight());
        }
    }

    @Override
    public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        int dividerX = innerX() + leftWidth();
        graphics.fill(dividerX + 1, innerY(), dividerX + DIVIDER - 1, innerY() + innerHeight(), DIVIDER_COLOR);
        extractChildrenInLayerOrder(graphics, mouseX, mouseY, delta);
    }

    private boolean onDivider(double mouseX, double mouseY) {
        int dividerX = innerX() + leftWidth();
        return mouseX >= dividerX && mouseX < dividerX + DIVIDER && mouseY >= innerY() && mouseY < innerY() + innerHeight();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 0 && onDivider(event.x(), event.y())) {
            draggingDivider = true;
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (draggingDivider) {
            int usable = Math.max(1, innerWidth() - DIVIDER);
            ratio = Math.clamp((float) (event.x() - innerX()) / usable, minRatio, maxRatio);
            onMounted();
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (draggingDivider) {
            draggingDivider = false;
            return true;
        }
        return super.mouseReleased(event);
    }
}
