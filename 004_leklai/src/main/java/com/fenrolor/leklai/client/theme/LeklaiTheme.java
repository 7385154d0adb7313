package com.fenrolor.leklai.client.theme;

import com.fenrolor.plateau.client.impl.ui.theme.ModernDarkTheme;
import com.fenrolor.plateau.client.impl.ui.theme.UITheme;

/**
 * Leklai's visual identity — delegates to {@link ModernDarkTheme} for the neutral
 * elements (backgrounds, borders, text, fills) and overrides the accent colors.
 *
 * <p>Change {@link #textAccent()} and {@link #navIndicator()} to swap
 * the entire Leklai UI accent color.</p>
 */
public final class LeklaiTheme implements UITheme {

    /**
     * Only shared instance; the private constructor prevents others.
     */
    public static final LeklaiTheme INSTANCE = new LeklaiTheme();

    /**
     * All neutral colors and hover speeds come from this base theme.
     */
    private static final ModernDarkTheme BASE = ModernDarkTheme.INSTANCE;

    private LeklaiTheme() {}

    // ── The primary accent — change here to retheme all Leklai UI ──
    private static final int ACCENT = 0xFFE3B341;

    /**
     * navIndicator returns the same literal as ACCENT, so both must be edited together to retheme.
     */
    @Override public int textAccent()         { return ACCENT; }

    // Nav indicator matches the text accent.
    public int navIndicator()                 { return 0xFFE3B341; }

    // Every other method delegates to the base dark theme
    public int screenBackground()             { return BASE.screenBackground(); }
    /**
     * Each remaining getter returns the base theme's value unchanged.
     */
    @Override public int panelBg()            { return BASE.panelBg(); }
    @Override public int panelBgHover()       { return BASE.panelBgHover(); }
    @Override public int panelBorder()        { return BASE.panelBorder(); }
    @Override public int panelBorderHover()   { return BASE.panelBorderHover(); }
    public int panelHeaderBg()                { return BASE.panelHeaderBg(); }
    @Override public int textPrimary()        { return BASE.textPrimary(); }
    @Override public int textSecondary()      { return BASE.textSecondary(); }
    @Override public int textDisabled()       { return BASE.textDisabled(); }
    public int buttonBg()                     { return BASE.buttonBg(); }
    public int buttonBgHover()                { return BASE.buttonBgHover(); }
    public int buttonBgPressed()              { return BASE.buttonBgPressed(); }
    public int buttonBgDisabled()             { return BASE.buttonBgDisabled(); }
    public int buttonText()                   { return BASE.buttonText(); }
    public int buttonTextHover()              { return BASE.buttonTextHover(); }
    public int navBg()                        { return BASE.navBg(); }
    @Override public int progressBg()         { return BASE.progressBg(); }
    public int progressBorder()               { return BASE.progressBorder(); }
    @Override public int progressFill()       { return BASE.progressFill(); }
    /**
     * Hover animation speeds are not themed here and follow the base theme.
     */
    public float hoverSpeed()                 { return BASE.hoverSpeed(); }
    public float hoverSpeedFast()             { return BASE.hoverSpeedFast(); }
}
