/*
 * Keeps a string-keyed registry of toast styles, each pairing a category, an ARGB color and a base
 * display time in milliseconds. Every public constant is created through register, so a lookup by
 * id returns the same instance as the constant.
 */
package com.fenrolor.leklai.client.toast;

import java.util.LinkedHashMap;
import java.util.Map;

/** Enum-like style registry. Each style has a category, default color, and display duration. */
public final class ToastStyle {
    /**
     * Must stay declared above the style constants: static fields initialize in source order, so
     * moved below them it would still be null when register runs. LinkedHashMap keeps the styles
     * in registration order.
     */
    private static final Map<String, ToastStyle> REGISTRY = new LinkedHashMap<>();

    public final String id;
    public final ToastCategory category;
    public final int color;        // ARGB default color
    public final long baseDurationMs;

    private ToastStyle(String id, ToastCategory category, int color, long baseDurationMs) {
        this.id = id;
        this.category = category;
        this.color = color;
        this.baseDurationMs = baseDurationMs;
    }

    // ── Registration ────────────────────────────────────────────────────────

    private static ToastStyle register(String id, ToastCategory category, int color, long baseDurationMs) {
        ToastStyle style = new ToastStyle(id, category, color, baseDurationMs);
        // A repeated id replaces the earlier map entry, so byId would return only the later style
        // while the earlier constant still exists.
        REGISTRY.put(id, style);
        return style;
    }

    // ── Combat Styles ───────────────────────────────────────────────────────

    public static final ToastStyle EXPERIENCE = register("experience", ToastCategory.COMBAT, 0xFF4CAF50, 3000);
    public static final ToastStyle LEVEL_UP = register("level_up", ToastCategory.COMBAT, 0xFFFFD700, 4000);
    public static final ToastStyle LEVEL_DOWN = register("level_down", ToastCategory.COMBAT, 0xFFFF5722, 4000);

    // ── LifeSkill Styles ────────────────────────────────────────────────────

    public static final ToastStyle LIFESKILL_EXP = register("lifeskill_exp", ToastCategory.LIFESKILL, 0xFF8BC34A, 2500);
    public static final ToastStyle LIFESKILL_LEVEL_UP = register("lifeskill_level_up", ToastCategory.LIFESKILL, 0xFF00E5FF, 4000);

    // ── System Styles ───────────────────────────────────────────────────────

    public static final ToastStyle INFO = register("info", ToastCategory.SYSTEM, 0xFF64B5F6, 3000);
    public static final ToastStyle WARNING = register("warning", ToastCategory.SYSTEM, 0xFFFFB74D, 4000);
    public static final ToastStyle ERROR = register("error", ToastCategory.SYSTEM, 0xFFE57373, 4000);
    public static final ToastStyle DEATH_PENALTY = register("death_penalty", ToastCategory.SYSTEM, 0xFFD32F2F, 5000);

    // ── Lookup ──────────────────────────────────────────────────────────────

    public static ToastStyle byId(String id) {
        // An unknown id, including null, falls back to INFO instead of returning null; for
        // example, byId("missing") yields INFO with its 3000 ms duration.
        return REGISTRY.getOrDefault(id, INFO);
    }
}
