package com.fenrolor.leklai.client.toast;

/**
 * Toast category for different game events.
 * Each category has its own visual style and height.
 */
public enum ToastCategory {
    /**
     * Combat category - damage, buffs, debuffs, status effects.
     */
    COMBAT(50),

    /**
     * Lifeskill category - crafting progress, resource gathering.
     */
    LIFESKILL(30),

    /**
     * System category - warnings, errors, notifications.
     */
    SYSTEM(32);

    /**
     * Toast height for this category (in pixels).
     */
    public final int height;

    /**
     * Heights are in the renderer's scaled space; on screen they are multiplied by the configured
     * toast scale.
     */
    ToastCategory(int height) {
        this.height = height;
    }
}
