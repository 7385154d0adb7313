/*
 * Immutable RGBA hit tints as float channels, with alpha 1 in every constant, grouped into
 * physical, elemental and special sets that skill effects choose from by damage type.
 */
package com.fenrolor.leklai.feature.skill;

/**
 * Damage-type vocabulary for skill FX hit tints.
 */
public record HitColor(float r, float g, float b, float a) {
    // -------- Physical --------
    public static final HitColor CHECK = new HitColor(0f, 1f, 0f, 1f);
    public static final HitColor SLASH = new HitColor(1f, 0.5f, 0f, 1f);
    public static final HitColor PIERCE = new HitColor(1f, 0.8f, 0f, 1f);
    /**
     * Record equality compares all four channels, so BLUNT and EARTH stay distinct only through
     * red (0.7 against 0.6); giving them matching values would make them equal.
     */
    public static final HitColor BLUNT = new HitColor(0.7f, 0.4f, 0.1f, 1f);

    // -------- Elemental --------
    public static final HitColor MAGIC = new HitColor(0.6f, 0.2f, 1f, 1f);
    public static final HitColor HEAL = new HitColor(0.2f, 1f, 0.5f, 1f);
    public static final HitColor FIRE = new HitColor(1f, 0.15f, 0f, 1f);
    public static final HitColor WATER = new HitColor(0f, 0.5f, 1f, 1f);
    public static final HitColor WIND = new HitColor(0.5f, 1f, 0.5f, 1f);
    public static final HitColor EARTH = new HitColor(0.6f, 0.4f, 0.1f, 1f);
    public static final HitColor HOLY = new HitColor(1f, 1f, 0.6f, 1f);
    public static final HitColor SHADOW = new HitColor(0.4f, 0f, 0.6f, 1f);
    public static final HitColor POISON = new HitColor(0.3f, 0.8f, 0f, 1f);

    // -------- Special profile effects --------
    public static final HitColor AOE = new HitColor(0f, 1f, 0.4f, 1f);
    /**
     * AOE and PROJECTILE share full green or blue with other constants but differ in the remaining
     * channels.
     */
    public static final HitColor PROJECTILE = new HitColor(0f, 0.8f, 1f, 1f);
}
