// Stand-in for Minecraft's DebugScreenOverlay (net.minecraft.client.gui.components.DebugScreenOverlay): whether the F3 screen is shown.
package net.minecraft.client.gui.components;

public class DebugScreenOverlay {
    private boolean shown;

    /**
     * Always false: nothing here sets it.
     */
    public boolean showDebugScreen() { return shown; }
}
