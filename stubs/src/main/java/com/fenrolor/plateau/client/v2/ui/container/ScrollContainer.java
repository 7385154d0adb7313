// Stand-in for Plateau's ScrollContainer (com.fenrolor.plateau.client.v2.ui.container.ScrollContainer): a vertically scrolling column.
package com.fenrolor.plateau.client.v2.ui.container;

import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.BaseContainerComponent;
import com.fenrolor.plateau.client.v2.ui.core.LinearLayout;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Children are laid out in a column in content space; the view shows the part starting at the scroll offset.
 * Children are drawn and receive mouse input with the mouse y moved into content space (y + offset).
 */
public class ScrollContainer extends BaseContainerComponent<ScrollContainer> {
    private static final int SCROLLBAR_WIDTH = 4;
    private static final int SCROLL_STEP = 16;
    private static final int MIN_HANDLE = 10;
    private static final int TRACK_COLOR = 0x40000000;
    private static final int HANDLE_COLOR = 0xFF8B949E;

    private int scrollOffset;
    private int contentHeight;
    private boolean draggingBar;
    private double dragStartY;
    private int dragStartOffset;

    public ScrollContainer(Sizing horizontalSizing, Sizing verticalSizing) {
        this.horizontalSizing = horizontalSizing;
        this.verticalSizing = verticalSizing;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void resetScroll() {
        scrollOffset = 0;
    }

    private int maxScroll() {
        return Math.max(0, contentHeight - innerHeight());
    }

    @Override
    protected void onMounted() {
        int fullWidth = innerWidth();
        int needed = LinearLayout.contentMain(children, true, fullWidth, gap);
        int columnWidth = needed > innerHeight() ? Math.max(0, fullWidth - SCROLLBAR_WIDTH - 1) : fullWidth;
        needed = LinearLayout.contentMain(children, true, columnWidth, gap);
        LinearLayout.mount(children, true, innerX(), innerY(), columnWidth, Math.max(innerHeight(), needed), gap, 0f);
        int bottom = innerY();
        for (BaseComponent<?> child : LinearLayout.visible(children)) {
            bottom = Math.max(bottom, child.y() + child.height() + child.margins().bottom());
        }
        contentHeight = bottom - innerY();
        scrollOffset = Math.clamp(scrollOffset, 0, maxScroll());
    }

    @Override
    public int determineVerticalContentSize(int availableWidth) {
        return padding.vertical() + LinearLayout.contentMain(children, true, Math.max(0, availableWidth - padding.horizontal()), gap);
    }

    @Override
    public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.enableScissor(x, y, x + width, y + height);
        graphics.pose().pushMatrix();
        graphics.pose().translate(0f, -scrollOffset);
        extractChildrenInLayerOrder(graphics, mouseX, mouseY + scrollOffset, delta);
        graphics.pose().popMatrix();
        graphics.disableScissor();
        if (maxScroll() > 0) {
            int trackX = x + width - SCROLLBAR_WIDTH;
            graphics.fill(trackX, y, x + width, y + height, TRACK_COLOR);
            int handleH = handleHeight();
            int handleY = y + Math.round((height - handleH) * (float) scrollOffset / maxScroll());
            graphics.fill(trackX, handleY, x + width, handleY + handleH, HANDLE_COLOR);
        }
    }

    private int handleHeight() {
        if (contentHeight <= 0) return height;
        return Math.min(height, Math.max(MIN_HANDLE, height * innerHeight() / contentHeight));
    }

    private boolean onScrollbar(double mouseX, double mouseY) {
        return maxScroll() > 0 && mouseX >= x + width - SCROLLBAR_WIDTH && mouseX < x + width
                && mouseY >= y && mouseY < y + height;
    }

    private MouseButtonEvent toContent(MouseButtonEvent event) {
        return new MouseButtonEvent(event.x(), event.y() + scrollOffset, event.buttonInfo());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!isMouseOver(event.x(), event.y())) return false;
        if (event.button() == 0 && onScrollbar(event.x(), event.y())) {
            draggingBar = true;
            dragStartY = event.y();
            dragStartOffset = scrollOffset;
            return true;
        }
        return super.mouseClicked(toContent(event), doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (draggingBar) {
            int travel = Math.max(1, height - handleHeight());
            int offset = dragStartOffset + (int) Math.round((event.y() - dragStartY) * maxScroll() / travel);
            scrollOffset = Math.clamp(offset, 0, maxScroll());
            return true;
        }
        return super.mouseDragged(toContent(event), dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (draggingBar) {
            draggingBar = false;
            return true;
        }
        return super.mouseReleased(toContent(event));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (!isMouseOver(mouseX, mouseY)) return false;
        if (super.mouseScrolled(mouseX, mouseY + scrollOffset, horizontalAmount, verticalAmount)) return true;
        if (maxScroll() <= 0) return false;
        scrollOffset = Math.clamp(scrollOffset - Math.round(verticalAmount * SCROLL_STEP), 0, maxScroll());
        return true;
    }
}
