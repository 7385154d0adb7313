// Stand-in for Plateau's UITheme (com.fenrolor.plateau.client.v1.ui.theme.UITheme): the colors UI components draw with.
package com.fenrolor.plateau.client.v1.ui.theme;

/** All colors are ARGB. */
public record UITheme(Panel panel, Progress progress, Text text) {
    private static final UITheme DARK = new UITheme(
            new Panel(0xE0101318, 0xE01A1F27, 0xFF30363D, 0xFF58606B, 0xF0161B22),
            new Progress(0xFF21262D, 0xFF3FB950),
            new Text(0xFFE6EDF3, 0xFF8B949E, 0xFF484F58, 0xFFD4B97A));

    /** The theme in use. */
    public static UITheme current() {
        return DARK;
    }

    public record Panel(int bg, int bgHover, int border, int borderHover, int headerBg) {
    }

    public record Progress(int bg, int fill) {
    }

    public record Text(int primary, int secondary, int disabled, int accent) {
    }
}
