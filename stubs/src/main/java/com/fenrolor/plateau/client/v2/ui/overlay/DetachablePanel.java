// Stand-in for Plateau's DetachablePanel (com.fenrolor.plateau.client.v2.ui.overlay.DetachablePanel): a titled panel whose content can open in a floating window.
package com.fenrolor.plateau.client.v2.ui.overlay;

import com.fenrolor.plateau.client.v1.ui.theme.UITheme;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.BaseContainerComponent;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Shows the preview if one is set, else the content. The trigger (the icon at the right of the header, or the
 * whole header) opens the content in a window of the nearest enclosing {@link WindowLayer}; while it is open the
 * panel shows only the preview. Closing the window puts the content back.
 */
public class DetachablePanel extends BaseContainerComponent<DetachablePanel> {
    private static final int HEADER_HEIGHT = 20;
    private static final int ICON_SIZE = 10;
    private static final int BODY_INSET = 4;

    private final Component title;
    private BaseComponent<?> content;
    private BaseComponent<?> preview;
    private int windowWidth = 320;
    private int windowHeight = 240;
    private WindowOpenTrigger openTrigger = WindowOpenTrigger.ICON_ONLY;
    private boolean resizable = true;
    private boolean detached;

    public DetachablePanel(String title) {
        this.title = Component.literal(title);
        this.horizontalSizing = Sizing.fill();
        this.verticalSizing = Sizing.fill();
    }

    public DetachablePanel content(BaseComponent<?> content) {
        this.content = content;
        syncBody();
        return this;
    }

    /** Shown in the panel instead of the content. */
    public DetachablePanel preview(BaseComponent<?> preview) {
        this.preview = preview;
        syncBody();
        return this;
    }

    public DetachablePanel windowSize(int width, int height) {
        this.windowWidth = width;
        this.windowHeight = height;
        return this;
    }

    public DetachablePanel openTrigger(WindowOpenTrigger openTrigger) {
        this.openTrigger = openTrigger;
        return this;
    }

    /** Whether the window may be resized (kept; the stand-in's windows keep their size). */
    public DetachablePanel resizable(boolean resizable) {
        this.resizable = resizable;
        return this;
    }

    private BaseComponent<?> body() {
        if (preview != null) return preview;
        return detached ? null : content;
    }

    private void syncBody() {
        children.clear();
        BaseComponent<?> body = body();
        if (body != null) child(body);
        else if (width > 0 || height > 0) onMounted();
    }

    @Override
    protected void onMounted() {
        BaseComponent<?> body = body();
        if (body != null && children.contains(body)) {
            body.mount(x + BODY_INSET, y + HEADER_HEIGHT, Math.max(0, width - BODY_INSET * 2),
                    Math.max(0, height - HEADER_HEIGHT - BODY_INSET));
        }
    }

    @Override
    public int determineVerticalContentSize(int availableWidth) {
        BaseComponent<?> body = body();
        int bodyHeight = 0;
        if (body != null) {
            int bodyWidth = Math.max(0, availableWidth - BODY_INSET * 2);
            bodyHeight = switch (body.verticalSizing()) {
                case Sizing.Fixed fixed -> fixed.value();
                case Sizing.Content ignored -> body.determineVerticalContentSize(bodyWidth);
                case Sizing.Fill ignored -> 0;
            };
        }
        return HEADER_HEIGHT + bodyHeight + BODY_INSET;
    }

    private boolean onTrigger(double mouseX, double mouseY) {
        if (mouseY < y || mouseY >= y + HEADER_HEIGHT || mouseX < x || mouseX >= x + width) return false;
        if (openTrigger == WindowOpenTrigger.HEADER) return true;
        int iconX = x + width - ICON_SIZE - 6;
        int iconY = y + (HEADER_HEIGHT - ICON_SIZE) / 2;
        return mouseX >= iconX && mouseX < iconX + ICON_SIZE && mouseY >= iconY && mouseY < iconY + ICON_SIZE;
    }

    private WindowLayer layer() {
        BaseComponent<?> p = parent();
        while (p != null && !(p instanceof WindowLayer)) p = p.parent();
        return (WindowLayer) p;
    }

    private void toggleWindow() {
        WindowLayer layer = layer();
        if (layer == null || content == null) return;
        if (detached) {
            layer.closeWindow(content);
            return;
        }
        detached = true;
        syncBody();
        layer.openWindow(title, content, windowWidth, windowHeight, () -> {
            detached = false;
            syncBody();
        });
    }

    @Override
    public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        UITheme theme = UITheme.current();
        graphics.fill(x, y, x + width, y + height, theme.panel().bg());
        graphics.fill(x + 1, y + 1, x + width - 1, y + HEADER_HEIGHT - 1, theme.panel().headerBg());
        graphics.outline(x, y, width, height, theme.panel().border());
        graphics.text(font, title, x + 6, y + (HEADER_HEIGHT - font.lineHeight) / 2 + 1, theme.text().accent(), true);
        int iconX = x + width - ICON_SIZE - 6;
        int iconY = y + (HEADER_HEIGHT - ICON_SIZE) / 2;
        int iconColor = onTrigger(mouseX, mouseY) || detached ? theme.text().primary() : theme.text().secondary();
        graphics.outline(iconX, iconY, ICON_SIZE, ICON_SIZE, iconColor);
        graphics.fill(iconX, iconY, iconX + ICON_SIZE, iconY + 2, iconColor);
        graphics.enableScissor(x + 1, y + HEADER_HEIGHT, x + width - 1, y + height - 1);
        extractChildrenInLayerOrder(graphics, mouseX, mouseY, delta);
        graphics.disableScissor();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 0 && onTrigger(event.x(), event.y())) {
            toggleWindow();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    /** What opens the window. */
    public enum WindowOpenTrigger {
        /** The icon at the right of the header. */
        ICON_ONLY,
        /** A click anywhere on the header. */
        HEADER
    }
}
