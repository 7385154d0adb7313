// Stand-in for Plateau's Panels (com.fenrolor.plateau.client.v2.ui.Panels): factories for panels.
package com.fenrolor.plateau.client.v2.ui;

import com.fenrolor.plateau.client.v2.ui.overlay.DetachablePanel;

public final class Panels {
    private Panels() {
    }

    public static DetachablePanel detachable(String title) {
        return new DetachablePanel(title);
    }
}
