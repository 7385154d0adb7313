// Stand-in for Plateau's SearchableDropdownComponent (com.fenrolor.plateau.client.v2.ui.widget.SearchableDropdownComponent): a text field listing the values that match it.
package com.fenrolor.plateau.client.v2.ui.widget;

import com.fenrolor.plateau.client.v1.ui.theme.UITheme;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Typing into the field opens the list of values the filter accepts for the typed query (by default: the
 * value's name contains the query, ignoring case). Clicking an entry, or Enter for the first one, selects it:
 * the field shows its name and the listener gets the value.
 */
public class SearchableDropdownComponent<T> extends BaseComponent<SearchableDropdownComponent<T>> {
    private static final int ITEM_HEIGHT = DropdownComponent.ITEM_HEIGHT;
    private static final int MAX_VISIBLE = DropdownComponent.MAX_VISIBLE;

    private final List<T> values;
    private final Function<T, String> namer;
    private final StringComponent field = new StringComponent(Component.literal("Search..."));
    private BiPredicate<T, String> filter;
    private Consumer<T> onChanged = v -> { };
    private T value;
    private boolean open;
    private boolean settingText;
    private int listOffset;

    public SearchableDropdownComponent(List<T> values, Function<T, String> namer) {
        this.values = List.copyOf(values);
        this.namer = namer;
        this.filter = (entry, query) -> namer.apply(entry).toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
        this.horizontalSizing = Sizing.fill();
        this.verticalSizing = Sizing.fixed(20);
        field.onChanged(query -> {
            if (settingText) return;
            open = true;
            listOffset = 0;
        });
    }

    /** Which values are listed for a query: {@code (value, query) -> shown}. */
    public SearchableDropdownComponent<T> filterPredicate(BiPredicate<T, String> filter) {
        this.filter = filter;
        return this;
    }

    public SearchableDropdownComponent<T> onChanged(Consumer<T> onChanged) {
        this.onChanged = onChanged;
        return this;
    }

    public T value() {
        return value;
    }

    /** Selects {@code value} and shows its name; the listener hears of it when it changed. */
    public SearchableDropdownComponent<T> value(T value) {
        boolean changed = !Objects.equals(this.value, value);
        this.value = value;
        settingText = true;
        field.value(value == null ? "" : namer.apply(value));
        settingText = false;
        if (changed) onChanged.accept(value);
        return this;
    }

    /** The values the filter accepts for the current text. */
    private List<T> matches() {
        List<T> matches = new ArrayList<>();
        String query = field.value();
        for (T entry : values) if (filter.test(entry, query)) matches.add(entry);
        return matches;
    }

    @Override
    protected void onMounted() {
        field.mount(x, y, width, height);
    }

    private int listHeight(List<T> matches) {
        return Math.min(MAX_VISIBLE, matches.size()) * ITEM_HEIGHT;
    }

    private boolean inList(double mouseX, double mouseY) {
        return open && mouseX >= x && mouseX < x + width && mouseY >= y + height && mouseY < y + height + listHeight(matches());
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
        field.extractRenderState(graphics, mouseX, mouseY, delta);
        if (!open) return;
        List<T> matches = matches();
        if (matches.isEmpty()) return;
        UITheme theme = UITheme.current();
        int listY = y + height;
        int count = Math.min(MAX_VISIBLE, matches.size() - listOffset);
        graphics.fill(x, listY, x + width, listY + count * ITEM_HEIGHT, theme.panel().headerBg());
        for (int i = 0; i < count; i++) {
            T item = matches.get(i + listOffset);
            int iy = listY + i * ITEM_HEIGHT;
            boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= iy && mouseY < iy + ITEM_HEIGHT;
            if (hovered) graphics.fill(x, iy, x + width, iy + ITEM_HEIGHT, theme.panel().bgHover());
            graphics.text(font, namer.apply(item), x + 4, iy + (ITEM_HEIGHT - font.lineHeight) / 2 + 1, theme.text().primary(), false);
        }
        graphics.outline(x, listY, width, count * ITEM_HEIGHT, theme.panel().border());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0) return false;
        if (inList(event.x(), event.y())) {
            List<T> matches = matches();
            int index = (int) ((event.y() - (y + height)) / ITEM_HEIGHT) + listOffset;
            open = false;
            if (index >= 0 && index < matches.size()) value(matches.get(index));
            return true;
        }
        if (field.mouseClicked(event, doubleClick)) {
            setFocused(true);
            open = true;
            return true;
        }
        open = false;
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (!inList(mouseX, mouseY)) return false;
        int max = Math.max(0, matches().size() - MAX_VISIBLE);
        listOffset = Math.clamp(listOffset - (int) Math.signum(verticalAmount), 0, max);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!focused) return false;
        if (event.key() == GLFW.GLFW_KEY_ENTER || event.key() == GLFW.GLFW_KEY_KP_ENTER) {
            List<T> matches = matches();
            if (open && !matches.isEmpty()) {
                open = false;
                value(matches.getFirst());
                return true;
            }
            return false;
        }
        if (event.key() == GLFW.GLFW_KEY_ESCAPE && open) {
            open = false;
            return true;
        }
        return field.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return focused && field.charTyped(event);
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        field.setFocused(focused);
        if (!focused) open = false;
    }

    @Override
    protected boolean isFocusable() {
        return true;
    }
}
