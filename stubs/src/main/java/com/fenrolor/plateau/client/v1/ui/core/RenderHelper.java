// Stand-in for Plateau's RenderHelper (com.fenrolor.plateau.client.v1.ui.core.RenderHelper): panels, bars and buttons drawn with fills.
package com.fenrolor.plateau.client.v1.ui.core;

import com.fenrolor.plateau.client.v1.ui.theme.UITheme;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class RenderHelper {
    private static final int SHADOW_OFFSET = 2;

    private RenderHelper() {
    }

    public static void rectangle(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color) {
        graphics.fill(x, y, x + width, y + height, color);
    }

    /** A filled panel with a one-pixel border. */
    public static void floatingPanel(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int bg, int border) {
        rectangle(graphics, x, y, width, height, bg);
        graphics.outline(x, y, width, height, border);
    }

    /** A bordered panel over a drop shadow offset down and right. */
    public static void floatingPanel(GuiGraphicsExtractor graphics, int x, int y, int width, int height,
                                     int shadow, int bg, int border) {
        rectangle(graphics, x + SHADOW_OFFSET, y + SHADOW_OFFSET, width, height, shadow);
        floatingPanel(graphics, x, y, width, height, bg, border);
    }

    /** A bar {@code progress} (0..1) filled from the left. */
    public static void progressBar(GuiGraphicsExtractor graphics, int x, int y, int width, int height,
                                   float progress, int fill, int bg) {
        rectangle(graphics, x, y, width, height, bg);
        int filled = Math.round(width * Math.clamp(progress, 0f, 1f));
        if (filled > 0) rectangle(graphics, x, y, filled, height, fill);
    }

    /**
     * A square-cornered button with a centered label.
     *
     * @param hover 0..1, how far the hover highlight is shown
     * @param press 0..1, how far the pressed shade is shown
     * @param ghost no background, only border and label
     */
    public static void squareButton(GuiGraphicsExtractor graphics, Font font, Component label, int x, int y, int width, int height,
                                    boolean enabled, float hover, float press, boolean ghost) {
        UITheme theme = UITheme.current();
        float h = Math.clamp(hover, 0f, 1f);
        float p = Math.clamp(press, 0f, 1f);
        if (!ghost) {
            int bg = enabled ? mix(theme.panel().bg(), theme.panel().bgHover(), h) : theme.panel().bg();
            if (p > 0f) bg = mix(bg, 0xFF000000, p * 0.3f);
            rectangle(graphics, x, y, width, height, bg);
        }
        int border = enabled ? mix(theme.panel().border(), theme.panel().borderHover(), h) : theme.panel().border();
        graphics.outline(x, y, width, height, border);
        int textColor = enabled ? theme.text().primary() : theme.text().disabled();
        graphics.centeredText(font, label, x + width / 2, y + (height - font.lineHeight) / 2 + 1, textColor);
    }

    private static int mix(int from, int to, float t) {
        int a = Math.round(((from >>> 24) & 0xFF) + (((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * t);
        int r = Math.round(((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * t);
        int g = Math.round(((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * t);
        int b = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
