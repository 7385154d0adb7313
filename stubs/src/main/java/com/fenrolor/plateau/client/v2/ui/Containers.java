// Stand-in for Plateau's Containers (com.fenrolor.plateau.client.v2.ui.Containers): factories for layouts and containers.
package com.fenrolor.plateau.client.v2.ui;

import com.fenrolor.plateau.client.v2.ui.container.ScrollContainer;
import com.fenrolor.plateau.client.v2.ui.container.SplitContainer;
import com.fenrolor.plateau.client.v2.ui.container.TabsContainer;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;
import com.fenrolor.plateau.client.v2.ui.layout.FlowLayout;
import com.fenrolor.plateau.client.v2.ui.layout.StackLayout;

public final class Containers {
    private Containers() {
    }

    /** A column. */
    public static FlowLayout vertical(Sizing horizontal, Sizing vertical) {
        return new FlowLayout(true, horizontal, vertical);
    }

    /** A row. */
    public static FlowLayout horizontal(Sizing horizontal, Sizing vertical) {
        return new FlowLayout(false, horizontal, vertical);
    }

    /** A column filling its space. */
    public static FlowLayout verticalFill() {
        return vertical(Sizing.fill(), Sizing.fill());
    }

    /** A row filling its space. */
    public static FlowLayout horizontalFill() {
        return horizontal(Sizing.fill(), Sizing.fill());
    }

    /** A scrolling column. */
    public static ScrollContainer scrollable(Sizing horizontal, Sizing vertical) {
        return new ScrollContainer(horizontal, vertical);
    }

    /** Children on top of each other, filling its space. */
    public static StackLayout stackFill() {
        return new StackLayout(Sizing.fill(), Sizing.fill());
    }

    /** Two children (of type C) side by side, the first taking {@code ratio} of the width. */
    public static <C extends BaseComponent<?>> SplitContainer horizontalSplit(float ratio) {
        return new SplitContainer(ratio);
    }

    /** Named pages with a row of tab buttons. */
    public static TabsContainer tabs() {
        return new TabsContainer();
    }
}
