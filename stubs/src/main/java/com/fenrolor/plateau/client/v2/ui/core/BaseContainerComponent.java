// Stand-in for Plateau's BaseContainerComponent (com.fenrolor.plateau.client.v2.ui.core.BaseContainerComponent): a component holding children.
package com.fenrolor.plateau.client.v2.ui.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Keeps its children in order. By default every child is mounted over the inner area (bounds minus padding)
 * and drawn in order; a click goes to the topmost child under the mouse, which then gets the drag and
 * release; keys go to the focused child.
 */
public abstract class BaseContainerComponent<T extends BaseContainerComponent<T>> extends BaseComponent<T> {
    protected final List<BaseComponent<?>> children = new ArrayList<>();
    protected int gap;
    private GuiEventListener focusedChild;
    private BaseComponent<?> pressedChild;

    protected BaseContainerComponent() {
    }

    public T child(BaseComponent<?> child) {
        children.add(child);
        child.parent = this;
        if (width > 0 || height > 0) onMounted();
        return self();
    }

    /** The live list of children. */
    public List<BaseComponent<?>> getChildren() {
        return children;
    }

    /** Space between children. */
    public T gap(int gap) {
        this.gap = gap;
        if (width > 0 || height > 0) onMounted();
        return self();
    }

    public int innerX() {
        return x + padding.left();
    }

    public int innerY() {
        return y + padding.top();
    }

    public int innerWidth() {
        return Math.max(0, width - padding.horizontal());
    }

    public int innerHeight() {
        return Math.max(0, height - padding.vertical());
    }

    @Override
    protected void onMounted() {
        for (BaseComponent<?> child : children) {
            Insets m = child.margins();
            child.mount(innerX() + m.left(), innerY() + m.top(),
                    Math.max(0, innerWidth() - m.horizontal()), Math.max(0, innerHeight() - m.vertical()));
        }
    }

    @Override
    public int determineHorizontalContentSize(int availableWidth) {
        return padding.horizontal() + LinearLayout.contentCross(children, true, Math.max(0, availableWidth - padding.horizontal()));
    }

    @Override
    public int determineVerticalContentSize(int availableWidth) {
        return padding.vertical() + LinearLayout.contentCross(children, false, Math.max(0, availableWidth - padding.horizontal()));
    }

    @Override
    public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        extractChildrenInLayerOrder(graphics, mouseX, mouseY, delta);
    }

    /** Draws the visible children, first child first (the last one ends up on top). */
    protected void extractChildrenInLayerOrder(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        for (BaseComponent<?> child : List.copyOf(children)) {
            if (child.isVisible()) child.extractRenderState(graphics, mouseX, mouseY, delta);
        }
    }

    // ---- focus ----

    public GuiEventListener getFocused() {
        return focusedChild;
    }

    public void setFocused(GuiEventListener child) {
        if (focusedChild == child) return;
        if (focusedChild != null) focusedChild.setFocused(false);
        focusedChild = child;
        if (child != null) child.setFocused(true);
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        if (!focused) setFocused((GuiEventListener) null);
    }

    // ---- input ----

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (int i = children.size() - 1; i >= 0; i--) {
            BaseComponent<?> child = children.get(i);
            if (!child.isVisible() || !child.isMouseOver(event.x(), event.y())) continue;
            if (child.mouseClicked(event, doubleClick)) {
                pressedChild = child;
                setFocused(child.isFocusable() || child instanceof BaseContainerComponent<?> ? child : null);
                return true;
            }
        }
        setFocused((GuiEventListener) null);
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return pressedChild != null && pressedChild.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        BaseComponent<?> pressed = pressedChild;
        pressedChild = null;
        return pressed != null && pressed.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (int i = children.size() - 1; i >= 0; i--) {
            BaseComponent<?> child = children.get(i);
            if (child.isVisible() && child.isMouseOver(mouseX, mouseY)
                    && child.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount)) return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        return focusedChild != null && focusedChild.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return focusedChild != null && focusedChild.charTyped(event);
    }
}
