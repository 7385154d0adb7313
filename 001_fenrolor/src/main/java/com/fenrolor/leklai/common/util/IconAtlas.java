package com.fenrolor.leklai.common.util;

/**
 * Codepoints for stat icons in a 16-column glyph grid.
 * Row = codepoint / 16, Column = codepoint % 16.
 */
public final class IconAtlas {
    // Row 0
    public static final String SWORD_ICON    = "\u0001"; // Sword
    public static final String SPEED_ICON    = "\u0002"; // Speed
    // Row 0 — elements
    public static final String NEUTRAL_ICON  = "\u0003"; // Neutral
    public static final String FIRE_ICON     = "\u0004"; // Fire
    public static final String COLD_ICON     = "\u0005"; // Cold
    public static final String ELECTRIC_ICON = "\u0006"; // Electric
    public static final String WATER_ICON    = "\u0007"; // Water
    public static final String WIND_ICON     = "\b"; // Wind
    public static final String HOLY_ICON     = "\t"; // Holy
    public static final String EARTH_ICON    = "\n"; // Earth

    // Row 0, col 11-15
    public static final String ARMOR_ICON    = "\u000b"; // Armor
    public static final String SHIELD_ICON   = "\f"; // Shield
    public static final String KNOCKBACK_ICON= "\r"; // Knockback
    public static final String MELEE_ICON    = "\u000e"; // Melee
    public static final String RANGED_ICON   = "\u000f"; // Ranged

    // Row 1 (16-31)
    public static final String MAGIC_ICON    = "\u0010"; // Magic
    public static final String SPELL_ICON    = "\u0011"; // Spell
    public static final String POISON_ICON   = "\u0012"; // Poison
    public static final String SHADOW_ICON   = "\u0013"; // Shadow
    public static final String WEIGHT_ICON   = "\u0014"; // Weight
    public static final String GHOST_ICON    = "\u0015"; // Ghost
    public static final String UNDEAD_ICON   = "\u0016"; // Undead
    public static final String POWER_ICON    = "\u0017"; // Power
}
