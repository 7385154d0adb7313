// Stand-in for Plateau's StackLayout (com.fenrolor.plateau.client.v2.ui.layout.StackLayout): children on top of each other.
package com.fenrolor.plateau.client.v2.ui.layout;

import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.BaseContainerComponent;
import com.fenrolor.plateau.client.v2.ui.core.Insets;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;

/** Each child is sized by its own sizing inside the inner area and placed at its top left; the last child is on top. */
public class StackLayout extends BaseContainerComponent<StackLayout> {
    public StackLayout(Sizing horizontalSizing, Sizing verticalSizing) {
        this.horizontalSizing = horizontalSizing;
        this.verticalSizing = verticalSizing;
    }

    @Override
    protected void onMounted() {
        for (BaseComponent<?> child : children) {
            Insets m = child.margins();
            int availableWidth = Math.max(0, innerWidth() - m.horizontal());
            int availableHeight = Math.max(0, innerHeight() - m.vertical());
            int w = switch (child.horizontalSizing()) {
                case Sizing.Fixed fixed -> fixed.value();
                case Sizing.Content ignored -> Math.min(availableWidth, child.determineHorizontalContentSize(availableWidth));
                case Sizing.Fill ignored -> availableWidth;
            };
            int h = switch (child.verticalSizing()) {
                case Sizing.Fixed fixed -> fixed.value();
                case Sizing.Content ignored -> Math.min(availableHeight, child.determineVerticalContentSize(w));
                case Sizing.Fill ignored -> availableHeight;
            };
            child.mount(innerX() + m.left(), innerY() + m.top(), w, h);
        }
    }
}
