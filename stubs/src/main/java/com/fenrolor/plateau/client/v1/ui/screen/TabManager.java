// Stand-in for Plateau's TabManager (com.fenrolor.plateau.client.v1.ui.screen.TabManager): a screen's tabs and the active one.
package com.fenrolor.plateau.client.v1.ui.screen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.Identifier;

public class TabManager {
    private final PlateauScreen screen;
    private final List<Tab> tabs = new ArrayList<>();
    private Tab activeTab;

    public TabManager(PlateauScreen screen) {
        this.screen = screen;
    }

    /** Adds a tab; the first one added is active. */
    public void registerTab(Tab tab) {
        tab.parentScreen = screen;
        tabs.add(tab);
        if (activeTab == null) activeTab = tab;
    }

    public List<Tab> getTabs() {
        return Collections.unmodifiableList(tabs);
    }

    public Tab getActiveTab() {
        return activeTab;
    }

    /** Shows the tab with this id (its widgets are built again); false if there is none. */
    public boolean activateTab(Identifier id) {
        for (Tab tab : tabs) {
            if (tab.getId().equals(id)) {
                if (tab != activeTab) {
                    if (activeTab != null) activeTab.onDeactivate();
                    activeTab = tab;
                    tab.onActivate();
                }
                screen.rebuildActiveTab();
                return true;
            }
        }
        return false;
    }
}
