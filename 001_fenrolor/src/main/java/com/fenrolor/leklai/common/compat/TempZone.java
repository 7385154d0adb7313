package com.fenrolor.leklai.common.compat;

/**
 * Perceived thermal zones, ordered from coldest to hottest.
 */
public enum TempZone {
    /**
     * Keep the declaration order coldest to hottest, because ordinal() and compareTo follow it.
     */
    FREEZING,
    HYPOTHERMIA,
    CHILLY,
    NORMAL,
    WARM,
    HEATSTROKE,
    BURNING
}
