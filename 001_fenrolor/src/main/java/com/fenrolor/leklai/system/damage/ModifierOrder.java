package com.fenrolor.leklai.system.damage;

/**
 * Specifies that a modifier must run after (or before) another modifier.
 */
public final class ModifierOrder {
    final CombatModifier anchor;
    /**
     * True means run after the anchor, false means run before it.
     */
    final boolean after;

    private ModifierOrder(CombatModifier anchor, boolean after) {
        this.anchor = anchor;
        this.after = after;
    }

    public static ModifierOrder after(CombatModifier anchor) {
        return new ModifierOrder(anchor, true);
    }

    public static ModifierOrder before(CombatModifier anchor) {
        return new ModifierOrder(anchor, false);
    }
}
