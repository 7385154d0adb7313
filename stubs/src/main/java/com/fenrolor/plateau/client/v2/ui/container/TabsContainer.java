// Part of the Plateau stand-in (com.fenrolor.plateau.client.v2.ui): named pages with a row of tab buttons, one page shown.
package com.fenrolor.plateau.client.v2.ui.container;

import com.fenrolor.plateau.client.v1.ui.theme.UITheme;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.BaseContainerComponent;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;

public class TabsContainer extends BaseContainerComponent<TabsContainer> {
    private static final int HEADER_HEIGHT = 16;

    private final List<String> titles = new ArrayList<>();
    private int selected;

    public TabsContainer() {
        this.horizontalSizing = Sizing.fill();
        this.verticalSizing = Sizing.fill();
    }

    /** Adds a page; the first page added is shown first. */
    public TabsContainer tab(String title, BaseComponent<?> content) {
        titles.add(title);
        content.visible(children.size() == selected);
        return child(content);
    }

    private void selectTab(int index) {
        if (index < 0 || index >= children.size()) return;
        selected = index;
        for (int i = 0; i < children.size(); i++) children.get(i).visible(i == selected);
        setFocused((GuiEventListener) null);
        onMounted();
    }

    @Override
    protected void onMounted() {
        if (selected < children.size()) {
            children.get(selected).mount(innerX(), innerY() + HEADER_HEIGHT, innerWidth(), Math.max(0, innerHeight() - HEADER_HEIGHT));
        }
    }

    private int tabWidth() {
        return titles.isEmpty() ? 0 : innerWidth() / titles.size();
    }

    @Override
    public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        UITheme theme = UITheme.current();
        int tabWidth = tabWidth();
        for (int i = 0; i < titles.size(); i++) {
            int tx = innerX() + i * tabWidth;
            boolean hovered = mouseX >= tx && mouseX < tx + tabWidth && mouseY >= innerY() && mouseY < innerY() + HEADER_HEIGHT;
            int bg = i == selected ? theme.panel().bgHover() : hovered ? theme.panel().headerBg() : theme.panel().bg();
            graphics.fill(tx, innerY(), tx + tabWidth - 1, innerY() + HEADER_HEIGHT, bg);
            int color = i == selected ? theme.text().accent() : theme.text().secondary();
            graphics.centeredText(font, titles.get(i), tx + tabWidth / 2, innerY() + (HEADER_HEIGHT - font.lineHeight) / 2 + 1, color);
        }
        extractChildrenInLayerOrder(graphics, mouseX, mouseY, delta);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.y() >= innerY() && event.y() < innerY() + HEADER_HEIGHT && event.x() >= innerX() && tabWidth() > 0) {
            int index = (int) ((event.x() - innerX()) / tabWidth());
            if (index < titles.size()) {
                selectTab(index);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }
}
