// Part of the Plateau stand-in (com.fenrolor.plateau.client.v2.ui): a labelled check box.
package com.fenrolor.plateau.client.v2.ui.widget;

import com.fenrolor.plateau.client.v1.ui.theme.UITheme;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A left click toggles it and passes the new state to the listener. */
public class CheckboxComponent extends BaseComponent<CheckboxComponent> {
    private static final int BOX = 12;

    private final Component label;
    private boolean checked;
    private Consumer<Boolean> onChanged = v -> { };

    public CheckboxComponent(Component label, boolean checked) {
        this.label = label;
        this.checked = checked;
        this.horizontalSizing = Sizing.content();
        this.verticalSizing = Sizing.fixed(20);
    }

    public boolean checked() {
        return checked;
    }

    public CheckboxComponent onChanged(Consumer<Boolean> onChanged) {
        this.onChanged = onChanged;
        return this;
    }

    @Override
    public int determineHorizontalContentSize(int availableWidth) {
        return BOX + 6 + font.width(label) + padding.horizontal();
    }

    @Override
    public int determineVerticalContentSize(int availableWidth) {
        return Math.max(BOX, font.lineHeight) + padding.vertical();
    }

    @Override
    public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        UITheme theme = UITheme.current();
        int boxY = y + (height - BOX) / 2;
        graphics.fill(x, boxY, x + BOX, boxY + BOX, theme.panel().bg());
        graphics.outline(x, boxY, BOX, BOX, isMouseOver(mouseX, mouseY) ? theme.panel().borderHover() : theme.panel().border());
        if (checked) graphics.fill(x + 3, boxY + 3, x + BOX - 3, boxY + BOX - 3, theme.text().accent());
        graphics.text(font, label, x + BOX + 6, y + (height - font.lineHeight) / 2 + 1, theme.text().primary(), false);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0 || !isMouseOver(event.x(), event.y())) return false;
        checked = !checked;
        onChanged.accept(checked);
        return true;
    }
}
