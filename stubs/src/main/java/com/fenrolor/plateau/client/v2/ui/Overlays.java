// Stand-in for Plateau's Overlays (com.fenrolor.plateau.client.v2.ui.Overlays): factories for dialogs and window layers.
package com.fenrolor.plateau.client.v2.ui;

import com.fenrolor.plateau.client.v2.ui.overlay.DialogComponent;
import com.fenrolor.plateau.client.v2.ui.overlay.WindowLayer;

public final class Overlays {
    private Overlays() {
    }

    public static DialogComponent dialog(String title) {
        return new DialogComponent(title);
    }

    public static WindowLayer windowLayer() {
        return new WindowLayer();
    }
}
