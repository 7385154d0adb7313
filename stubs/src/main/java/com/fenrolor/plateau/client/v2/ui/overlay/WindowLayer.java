// Stand-in for Plateau's WindowLayer (com.fenrolor.plateau.client.v2.ui.overlay.WindowLayer): content with floating windows above it.
package com.fenrolor.plateau.client.v2.ui.overlay;

import com.fenrolor.plateau.client.v1.ui.theme.UITheme;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.BaseContainerComponent;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The content fills the layer; windows opened in it (by {@link DetachablePanel}) float above, centered at their
 * size, take input first, can be dragged by their title bar and closed with the x in it.
 */
public class WindowLayer extends BaseContainerComponent<WindowLayer> {
    private BaseComponent<?> content;
    private final List<Window> windows = new ArrayList<>();

    public WindowLayer() {
        this.horizontalSizing = Sizing.fill();
        this.verticalSizing = Sizing.fill();
    }

    public WindowLayer content(BaseComponent<?> content) {
        if (this.content != null) children.remove(this.content);
        this.content = content;
        child(content);
        children.remove(content);
        children.addFirst(content);
        return this;
    }

    /** Opens a window showing {@code body}; {@code onClose} runs when it is closed. */
    void openWindow(Component title, BaseComponent<?> body, int windowWidth, int windowHeight, Runnable onClose) {
        Window window = new Window(title, body, windowWidth, windowHeight, onClose);
        windows.add(window);
        child(window);
    }

    void closeWindow(BaseComponent<?> body) {
        for (Window window : List.copyOf(windows)) {
            if (window.body == body) window.close();
        }
    }

    @Override
    protected void onMounted() {
        if (content != null) content.mount(innerX(), innerY(), innerWidth(), innerHeight());
        for (Window window : windows) window.place(this);
    }

    @Override
    public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        extractChildrenInLayerOrder(graphics, mouseX, mouseY, delta);
    }

    /** A floating window: title bar, close box, body. */
    private final class Window extends BaseContainerComponent<Window> {
        private static final int TITLE_HEIGHT = 16;

        private final Component title;
        private final BaseComponent<?> body;
        private final int windowWidth;
        private final int windowHeight;
        private final Runnable onClose;
        private int offsetX;
        private int offsetY;
        private boolean draggingTitle;
        private double dragStartX;
        private double dragStartY;
        private int dragStartOffsetX;
        private int dragStartOffsetY;

        private Window(Component title, BaseComponent<?> body, int windowWidth, int windowHeight, Runnable onClose) {
            this.title = title;
            this.body = body;
            this.windowWidth = windowWidth;
            this.windowHeight = windowHeight;
            this.onClose = onClose;
            this.horizontalSizing = Sizing.fixed(windowWidth);
            this.verticalSizing = Sizing.fixed(windowHeight);
            child(body);
        }

        private void place(WindowLayer layer) {
            int w = Math.min(windowWidth, layer.innerWidth());
            int h = Math.min(windowHeight, layer.innerHeight());
            int wx = layer.innerX() + (layer.innerWidth() - w) / 2 + offsetX;
            int wy = layer.innerY() + (layer.innerHeight() - h) / 2 + offsetY;
            mount(wx, wy, w, h);
        }

        @Override
        protected void onMounted() {
            body.mount(x + 1, y + TITLE_HEIGHT, Math.max(0, width - 2), Math.max(0, height - TITLE_HEIGHT - 1));
        }

        private void close() {
            windows.remove(this);
            WindowLayer.this.children.remove(this);
            if (WindowLayer.this.getFocused() == this) WindowLayer.this.setFocused((GuiEventListener) null);
            onClose.run();
        }

        private boolean onCloseBox(double mouseX, double mouseY) {
            return mouseX >= x + width - TITLE_HEIGHT && mouseX < x + width && mouseY >= y && mouseY < y + TITLE_HEIGHT;
        }

        @Override
        public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            UITheme theme = UITheme.current();
            graphics.fill(x + 2, y + 2, x + width + 2, y + height + 2, 0x66000000);
            graphics.fill(x, y, x + width, y + height, theme.panel().bg());
            graphics.fill(x, y, x + width, y + TITLE_HEIGHT, theme.panel().headerBg());
            graphics.outline(x, y, width, height, theme.panel().border());
            graphics.text(font, title, x + 5, y + (TITLE_HEIGHT - font.lineHeight) / 2 + 1, theme.text().accent(), false);
            graphics.text(font, "x", x + width - TITLE_HEIGHT + 5, y + (TITLE_HEIGHT - font.lineHeight) / 2 + 1,
                    onCloseBox(mouseX, mouseY) ? theme.text().primary() : theme.text().secondary(), false);
            graphics.enableScissor(x + 1, y + TITLE_HEIGHT, x + width - 1, y + height - 1);
            extractChildrenInLayerOrder(graphics, mouseX, mouseY, delta);
            graphics.disableScissor();
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            if (!isMouseOver(event.x(), event.y())) return false;
            if (event.button() == 0 && onCloseBox(event.x(), event.y())) {
                close();
                return true;
            }
            if (event.button() == 0 && event.y() < y + TITLE_HEIGHT) {
                draggingTitle = true;
                dragStartX = event.x();
                dragStartY = event.y();
                dragStartOffsetX = offsetX;
                dragStartOffsetY = offsetY;
                return true;
            }
            super.mouseClicked(event, doubleClick);
            return true;
        }

        @Override
        public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
            if (draggingTitle) {
                offsetX = dragStartOffsetX + (int) Math.round(event.x() - dragStartX);
                offsetY = dragStartOffsetY + (int) Math.round(event.y() - dragStartY);
                place(WindowLayer.this);
                return true;
            }
            return super.mouseDragged(event, dragX, dragY);
        }

        @Override
        public boolean mouseReleased(MouseButtonEvent event) {
            if (draggingTitle) {
                draggingTitle = false;
                return true;
            }
            return super.mouseReleased(event);
        }
    }
}
