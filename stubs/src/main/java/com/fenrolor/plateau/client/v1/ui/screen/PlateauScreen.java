// Stand-in for Plateau's PlateauScreen (com.fenrolor.plateau.client.v1.ui.screen.PlateauScreen): a screen built from components, optionally with tabs.
package com.fenrolor.plateau.client.v1.ui.screen;

import com.fenrolor.plateau.client.v1.ui.theme.UITheme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * {@link #init()} calls {@link #initComponents()} and then, when {@link #tabManager} is set, builds the active
 * tab's widgets below a tab bar. Clicking a tab in the bar shows that tab.
 */
public abstract class PlateauScreen extends Screen {
    protected static final int TAB_BAR_HEIGHT = 24;
    private static final int TAB_WIDTH = 80;

    protected TabManager tabManager;
    private final List<GuiEventListener> tabWidgets = new ArrayList<>();

    protected PlateauScreen(Component title) {
        super(title);
    }

    @Override
    protected void init() {
        tabWidgets.clear();
        initComponents();
        if (tabManager != null) buildActiveTab();
    }

    /** Builds the screen's own widgets. */
    protected void initComponents() {
    }

    void rebuildActiveTab() {
        for (GuiEventListener widget : tabWidgets) removeWidget(widget);
        tabWidgets.clear();
        buildActiveTab();
    }

    private void buildActiveTab() {
        Tab tab = tabManager.getActiveTab();
        if (tab != null) tab.buildWidgets(new TabContext(width, height, TAB_BAR_HEIGHT));
    }

    <T extends GuiEventListener & Renderable> T addTabWidget(T widget) {
        tabWidgets.add(widget);
        return addRenderableWidget(widget);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        if (tabManager == null) return;
        UITheme theme = UITheme.current();
        List<Tab> tabs = tabManager.getTabs();
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            int tx = i * TAB_WIDTH;
            boolean active = tab == tabManager.getActiveTab();
            boolean hovered = mouseX >= tx && mouseX < tx + TAB_WIDTH && mouseY >= 0 && mouseY < TAB_BAR_HEIGHT;
            graphics.fill(tx, 0, tx + TAB_WIDTH - 1, TAB_BAR_HEIGHT, active ? theme.panel().bgHover()
                    : hovered ? theme.panel().headerBg() : theme.panel().bg());
            graphics.centeredText(font, tab.getTitle(), tx + TAB_WIDTH / 2, (TAB_BAR_HEIGHT - font.lineHeight) / 2 + 1,
                    active ? theme.text().accent() : theme.text().secondary());
        }
        Tab active = tabManager.getActiveTab();
        if (active != null) active.renderOverlay(graphics, mouseX, mouseY, delta);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (tabManager != null && event.button() == 0 && event.y() >= 0 && event.y() < TAB_BAR_HEIGHT) {
            int index = (int) (event.x() / TAB_WIDTH);
            List<Tab> tabs = tabManager.getTabs();
            if (event.x() >= 0 && index < tabs.size()) {
                tabManager.activateTab(tabs.get(index).getId());
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }
}
