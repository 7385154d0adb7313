// Part of the Plateau stand-in (com.fenrolor.plateau.client.v2.ui): picks one value from a list that opens below it.
package com.fenrolor.plateau.client.v2.ui.widget;

import com.fenrolor.plateau.client.v1.ui.theme.UITheme;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Clicking opens the list; clicking an entry selects it and passes it to the listener. */
public class DropdownComponent<T> extends BaseComponent<DropdownComponent<T>> {
    static final int ITEM_HEIGHT = 14;
    static final int MAX_VISIBLE = 8;

    private final List<T> values;
    private final Function<T, Component> namer;
    private T value;
    private boolean open;
    private int listOffset;
    private Consumer<T> onChanged = v -> { };

    public DropdownComponent(List<T> values, Function<T, Component> namer) {
        this.values = List.copyOf(values);
        this.namer = namer;
        this.value = values.isEmpty() ? null : values.getFirst();
        this.horizontalSizing = Sizing.fill();
        this.verticalSizing = Sizing.fixed(20);
    }

    public T value() {
        return value;
    }

    /** Selects {@code value}; the listener hears of it when it changed. */
    public DropdownComponent<T> value(T value) {
        if (!Objects.equals(this.value, value)) {
            this.value = value;
            onChanged.accept(value);
        }
        return this;
    }

    public DropdownComponent<T> onChanged(Consumer<T> onChanged) {
        this.onChanged = onChanged;
        return this;
    }

    private int visibleCount() {
        return Math.min(MAX_VISIBLE, values.size());
    }

    private boolean inList(double mouseX, double mouseY) {
        return open && mouseX >= x && mouseX < x + width && mouseY >= y + height && mouseY < y + height + visibleCount() * ITEM_HEIGHT;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return super.isMouseOver(mouseX, mouseY) || inList(mouseX, mouseY);
    }

    @Override
    public int determineVerticalContentSize(int availableWidth) {
        return 20 + padding.vertical();
    }

    @Override
    public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        UITheme theme = UITheme.current();
        boolean hovered = super.isMouseOver(mouseX, mouseY);
        graphics.fill(x, y, x + width, y + height, theme.panel().bg());
        graphics.outline(x, y, width, height, hovered || open ? theme.panel().borderHover() : theme.panel().border());
        int textY = y + (height - font.lineHeight) / 2 + 1;
        if (value != null) graphics.text(font, namer.apply(value), x + 4, textY, theme.text().primary(), false);
        graphics.text(font, open ? "\u25b2" : "\u25bc", x + width - 10, textY, theme.text().secondary(), false);
        if (!open) return;
        int listY = y + height;
        graphics.fill(x, listY, x + width, listY + visibleCount() * ITEM_HEIGHT, theme.panel().headerBg());
        for (int i = 0; i < visibleCount(); i++) {
            T item = values.get(i + listOffset);
            int iy = listY + i * ITEM_HEIGHT;
            boolean itemHovered = mouseX >= x && mouseX < x + width && mouseY >= iy && mouseY < iy + ITEM_HEIGHT;
            if (itemHovered || Objects.equals(item, value)) graphics.fill(x, iy, x + width, iy + ITEM_HEIGHT, theme.panel().bgHover());
            graphics.text(font, namer.apply(item), x + 4, iy + (ITEM_HEIGHT - font.lineHeight) / 2 + 1, theme.text().primary(), false);
        }
        graphics.outline(x, listY, width, visibleCount() * ITEM_HEIGHT, theme.panel().border());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0) return false;
        if (inList(event.x(), event.y())) {
            int index = (int) ((event.y() - (y + height)) / ITEM_HEIGHT) + listOffset;
            open = false;
            if (index >= 0 && index < values.size()) value(values.get(index));
            return true;
        }
        if (super.isMouseOver(event.x(), event.y())) {
            open = !open;
            listOffset = 0;
            return true;
        }
        open = false;
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (!inList(mouseX, mouseY)) return false;
        listOffset = Math.clamp(listOffset - (int) Math.signum(verticalAmount), 0, Math.max(0, values.size() - visibleCount()));
        return true;
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        if (!focused) open = false;
    }

    @Override
    protected boolean isFocusable() {
        return true;
    }
}
