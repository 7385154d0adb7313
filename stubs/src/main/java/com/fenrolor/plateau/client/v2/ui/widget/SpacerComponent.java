// Part of the Plateau stand-in (com.fenrolor.plateau.client.v2.ui): empty space.
package com.fenrolor.plateau.client.v2.ui.widget;

import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;

public class SpacerComponent extends BaseComponent<SpacerComponent> {
    public SpacerComponent(Sizing horizontalSizing, Sizing verticalSizing) {
        this.horizontalSizing = horizontalSizing;
        this.verticalSizing = verticalSizing;
    }
}
