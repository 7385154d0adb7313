// Stand-in for Plateau's BaseComponent (com.fenrolor.plateau.client.v2.ui.core.BaseComponent): a v2 UI component with bounds, sizing, insets and input.
package com.fenrolor.plateau.client.v2.ui.core;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;

/**
 * Bounds are set by {@link #mount}; the parent container reads {@link #horizontalSizing()},
 * {@link #verticalSizing()} and {@link #margins()} to decide them. Drawing goes through {@link #extract}.
 *
 * @param <T> the component's own type, returned by the chained setters
 */
public abstract class BaseComponent<T extends BaseComponent<T>> implements GuiEventListener, Renderable {
    protected final Minecraft minecraft;
    protected final Font font;

    protected int x;
    protected int y;
    protected int width;
    protected int height;

    protected Sizing horizontalSizing = Sizing.content();
    protected Sizing verticalSizing = Sizing.content();
    protected Insets margins = Insets.none();
    protected Insets padding = Insets.none();

    protected boolean focused;
    protected boolean visible = true;
    protected BaseComponent<?> parent;

    protected BaseComponent() {
        Minecraft mc = Minecraft.getInstance();
        this.minecraft = mc;
        this.font = mc != null && mc.font != null ? mc.font : new Font();
    }

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    // ---- bounds and layout ----

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /** Places the component and lets it lay out its content ({@link #onMounted()}). */
    public void mount(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = Math.max(0, width);
        this.height = Math.max(0, height);
        onMounted();
    }

    /** Called after {@link #mount}; containers place their children here. */
    protected void onMounted() {
    }

    public T sizing(Sizing horizontal, Sizing vertical) {
        this.horizontalSizing = horizontal;
        this.verticalSizing = vertical;
        return self();
    }

    public Sizing horizontalSizing() {
        return horizontalSizing;
    }

    public Sizing verticalSizing() {
        return verticalSizing;
    }

    public T margins(Insets margins) {
        this.margins = margins == null ? Insets.none() : margins;
        return self();
    }

    public Insets margins() {
        return margins;
    }

    public T padding(Insets padding) {
        this.padding = padding == null ? Insets.none() : padding;
        return self();
    }

    /** Width the content needs when {@code availableWidth} is offered (used for {@link Sizing.Content}). */
    public int determineHorizontalContentSize(int availableWidth) {
        return padding.horizontal();
    }

    /** Height the content needs at {@code availableWidth} (used for {@link Sizing.Content}). */
    public int determineVerticalContentSize(int availableWidth) {
        return padding.vertical();
    }

    public boolean isVisible() {
        return visible;
    }

    public T visible(boolean visible) {
        this.visible = visible;
        return self();
    }

    /** The container this component was added to, or null. */
    public BaseComponent<?> parent() {
        return parent;
    }

    // ---- drawing ----

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        extract(graphics, mouseX, mouseY, delta);
    }

    /** Draws the component. */
    public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    }

    /** Moves an animation value toward 1 (target true) or 0 by {@code speed * delta}, clamped to [0, 1]. */
    protected float stepAnimation(float current, boolean target, float speed, float delta) {
        float step = Math.max(0f, speed * delta);
        return target ? Math.min(1f, current + step) : Math.max(0f, current - step);
    }

    // ---- input ----

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /** Whether a click gives this component the keyboard focus. */
    protected boolean isFocusable() {
        return false;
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
