// Stand-in for Plateau's StringComponent (com.fenrolor.plateau.client.v2.ui.widget.StringComponent): a one-line text field.
package com.fenrolor.plateau.client.v2.ui.widget;

import com.fenrolor.plateau.client.v1.ui.theme.UITheme;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Click to focus; while focused, typed characters are inserted at the cursor and Backspace, Delete, arrows,
 * Home and End edit and move. Every change of the value is passed to the change listener.
 * The padding is kept free around the text (e.g. for an icon on the left).
 */
public class StringComponent extends BaseComponent<StringComponent> {
    private static final int TEXT_INSET = 4;

    private final Component placeholder;
    private String value = "";
    private int cursor;
    private int maxLength = 256;
    private Consumer<String> onChanged = v -> { };

    public StringComponent(Component placeholder) {
        this.placeholder = placeholder;
        this.horizontalSizing = Sizing.fill();
        this.verticalSizing = Sizing.fixed(20);
    }

    public String value() {
        return value;
    }

    /** Sets the text (cut to the maximum length); listeners hear of it when it changed. */
    public StringComponent value(String value) {
        setValue(value == null ? "" : value);
        cursor = this.value.length();
        return this;
    }

    public StringComponent maxLength(int maxLength) {
        this.maxLength = Math.max(0, maxLength);
        if (value.length() > this.maxLength) value(value.substring(0, this.maxLength));
        return this;
    }

    public StringComponent onChanged(Consumer<String> onChanged) {
        this.onChanged = onChanged;
        return this;
    }

    private void setValue(String newValue) {
        if (newValue.length() > maxLength) newValue = newValue.substring(0, maxLength);
        if (newValue.equals(value)) return;
        value = newValue;
        cursor = Math.min(cursor, value.length());
        onChanged.accept(value);
    }

    @Override
    public int determineVerticalContentSize(int availableWidth) {
        return 20 + padding.vertical();
    }

    @Override
    public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        UITheme theme = UITheme.current();
        graphics.fill(x, y, x + width, y + height, 0xFF0D1117);
        graphics.outline(x, y, width, height, focused ? theme.panel().borderHover() : theme.panel().border());
        int textX = x + padding.left() + TEXT_INSET;
        int textY = y + (height - font.lineHeight) / 2 + 1;
        graphics.enableScissor(x + 1, y + 1, x + width - 1, y + height - 1);
        if (value.isEmpty() && !focused) {
            graphics.text(font, placeholder, textX, textY, theme.text().disabled(), false);
        } else {
            graphics.text(font, value, textX, textY, theme.text().primary(), false);
            if (focused) {
                int caretX = textX + font.width(value.substring(0, cursor));
                graphics.fill(caretX, textY - 1, caretX + 1, textY + font.lineHeight, theme.text().primary());
            }
        }
        graphics.disableScissor();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0 || !isMouseOver(event.x(), event.y())) return false;
        setFocused(true);
        int relative = (int) event.x() - (x + padding.left() + TEXT_INSET);
        cursor = value.length();
        for (int i = 0; i <= value.length(); i++) {
            if (font.width(value.substring(0, i)) >= relative) {
                cursor = i;
                break;
            }
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!focused) return false;
        switch (event.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor > 0) {
                    int at = cursor - 1;
                    cursor = at;
                    setValue(value.substring(0, at) + value.substring(at + 1));
                }
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (cursor < value.length()) setValue(value.substring(0, cursor) + value.substring(cursor + 1));
            }
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!focused) return false;
        int cp = event.codepoint();
        if (cp < 32 || cp == 127) return false;
        String typed = event.codepointAsString();
        if (value.length() + typed.length() > maxLength) return true;
        String newValue = value.substring(0, cursor) + typed + value.substring(cursor);
        cursor += typed.length();
        setValue(newValue);
        return true;
    }

    @Override
    protected boolean isFocusable() {
        return true;
    }
}
