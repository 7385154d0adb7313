/*
 * Names the phase a combat stance change is in and maps each phase to a lowercase string, with a
 * lenient parse that turns any unknown input into NONE.
 */
package com.fenrolor.leklai.common.component.cca;

public enum CombatStanceTransition {
    NONE("none"),
    DRAWING("drawing"),
    SHEATHING("sheathing");

    private final String serializedName;

    CombatStanceTransition(final String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return this.serializedName;
    }

    public boolean isActive() {
        return this != NONE;
    }

    /**
     * Matching ignores case, so "Drawing" gives DRAWING; null, blank or unrecognised names all
     * give NONE instead of throwing.
     */
    public static CombatStanceTransition fromName(final String rawName) {
        if (rawName == null || rawName.isBlank()) {
            return NONE;
        }

        for (final CombatStanceTransition value : CombatStanceTransition.values()) {
            if (value.serializedName.equalsIgnoreCase(rawName)) {
                return value;
            }
        }

        return NONE;
    }
}
