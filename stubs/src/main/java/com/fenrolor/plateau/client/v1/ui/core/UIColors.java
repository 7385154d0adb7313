// Stand-in for Plateau's UIColors (com.fenrolor.plateau.client.v1.ui.core.UIColors): ARGB color arithmetic.
package com.fenrolor.plateau.client.v1.ui.core;

public final class UIColors {
    private UIColors() {
    }

    /** Moves each RGB channel {@code amount} (0..1) of the way to 255; alpha is kept. */
    public static int lighten(int argb, float amount) {
        float t = Math.clamp(amount, 0f, 1f);
        int a = argb >>> 24;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        r = Math.round(r + (255 - r) * t);
        g = Math.round(g + (255 - g) * t);
        b = Math.round(b + (255 - b) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
