// Stand-in for Plateau's ScrollBehavior (com.fenrolor.plateau.client.v1.ui.behavior.ScrollBehavior): scroll offset and scrollbar of a scrolling area.
package com.fenrolor.plateau.client.v1.ui.behavior;

import com.fenrolor.plateau.client.v1.ui.theme.UITheme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * The owner tells it its bounds and content height every frame; it keeps the offset within
 * [0, contentHeight - height], moves it toward the wheel/drag target in {@link #update}, and handles the scrollbar
 * on the right edge.
 */
public class ScrollBehavior {
    private static final float SCROLL_STEP = 20f;
    private static final float SMOOTHING = 0.5f;

    private int x;
    private int y;
    private int width;
    private int height;
    private int contentHeight;
    private int scrollbarWidth = 4;
    private int scrollbarPadding = 2;
    private int minHandleSize = 10;

    private float offset;
    private float target;
    private boolean dragging;
    private double dragStartY;
    private float dragStartOffset;

    public ScrollBehavior setScrollbarWidth(int scrollbarWidth) {
        this.scrollbarWidth = scrollbarWidth;
        return this;
    }

    public ScrollBehavior setScrollbarPadding(int scrollbarPadding) {
        this.scrollbarPadding = scrollbarPadding;
        return this;
    }

    public ScrollBehavior setMinHandleSize(int minHandleSize) {
        this.minHandleSize = minHandleSize;
        return this;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        clamp();
    }

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
        clamp();
    }

    private int maxScroll() {
        return Math.max(0, contentHeight - height);
    }

    private void clamp() {
        target = Math.clamp(target, 0f, maxScroll());
        offset = Math.clamp(offset, 0f, maxScroll());
    }

    /** Moves the offset toward the target (half the distance per call, snapping when under a pixel). */
    public void update(float delta) {
        clamp();
        float diff = target - offset;
        offset = Math.abs(diff) < 1f ? target : offset + diff * SMOOTHING;
    }

    public int getScrollOffset() {
        return Math.round(offset);
    }

    public void resetScroll() {
        offset = 0f;
        target = 0f;
        dragging = false;
    }

    private int trackX() {
        return x + width - scrollbarWidth - scrollbarPadding;
    }

    private int trackTop() {
        return y + scrollbarPadding;
    }

    private int trackHeight() {
        return Math.max(0, height - scrollbarPadding * 2);
    }

    private int handleHeight() {
        if (contentHeight <= 0) return trackHeight();
        return Math.min(trackHeight(), Math.max(minHandleSize, trackHeight() * height / contentHeight));
    }

    private int handleY() {
        int max = maxScroll();
        return trackTop() + (max == 0 ? 0 : Math.round((trackHeight() - handleHeight()) * offset / max));
    }

    /** Draws the track and handle when the content is taller than the area. */
    public void renderScrollbar(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (maxScroll() <= 0) return;
        UITheme theme = UITheme.current();
        int tx = trackX();
        graphics.fill(tx, trackTop(), tx + scrollbarWidth, trackTop() + trackHeight(), theme.progress().bg());
        boolean hot = dragging || isOnScrollbar(mouseX, mouseY);
        int hy = handleY();
        graphics.fill(tx, hy, tx + scrollbarWidth, hy + handleHeight(), hot ? theme.panel().borderHover() : theme.panel().border());
    }

    private boolean isOnScrollbar(double mouseX, double mouseY) {
        return maxScroll() > 0 && mouseX >= trackX() && mouseX < trackX() + scrollbarWidth
                && mouseY >= trackTop() && mouseY < trackTop() + trackHeight();
    }

    /** Starts dragging when the scrollbar is clicked (clicking the track off the handle jumps there first). */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0 || !isOnScrollbar(event.x(), event.y())) return false;
        int hy = handleY();
        if (event.y() < hy || event.y() >= hy + handleHeight()) {
            float travel = Math.max(1, trackHeight() - handleHeight());
            target = offset = Math.clamp((float) (event.y() - trackTop() - handleHeight() / 2.0) / travel * maxScroll(), 0f, maxScroll());
        }
        dragging = true;
        dragStartY = event.y();
        dragStartOffset = offset;
        return true;
    }

    public boolean mouseDragged(MouseButtonEvent event) {
        if (!dragging) return false;
        float travel = Math.max(1, trackHeight() - handleHeight());
        target = offset = Math.clamp(dragStartOffset + (float) (event.y() - dragStartY) / travel * maxScroll(), 0f, maxScroll());
        return true;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        if (!dragging) return false;
        dragging = false;
        return true;
    }

    /** Scrolls when the mouse is over the area and there is something to scroll. */
    public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
        if (maxScroll() <= 0 || mouseX < x || mouseX >= x + width || mouseY < y || mouseY >= y + height) return false;
        target = Math.clamp(target - (float) amount * SCROLL_STEP, 0f, maxScroll());
        return true;
    }
}
