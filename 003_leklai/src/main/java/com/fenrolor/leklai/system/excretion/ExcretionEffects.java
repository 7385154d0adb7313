/*
 * Static helpers that put fixed status effects on a player for urge warnings, dirtiness and bowel
 * accidents, and that lift the two urge effects on relief.
 */
package com.fenrolor.leklai.system.excretion;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1657;

public final class ExcretionEffects {
    private ExcretionEffects() {}

    /**
     * Lasts 40 ticks, two seconds at 20 ticks per second, with no particles but a visible icon.
     */
    public static void applyUrgeWarning(class_1657 player) {
        player.method_6092(new class_1293(
            class_1294.field_5916, 40, 0, false, false, true));
    }

    /**
     * Applies a pair of effects at amplifier 0 for the caller's duration, with particles shown;
     * applyBowelAccident uses the same pair at amplifier 1, one level stronger.
     */
    public static void applyDirty(class_1657 player, int durationTicks) {
        player.method_6092(new class_1293(
            class_1294.field_5909, durationTicks, 0, false, true, true));
        player.method_6092(new class_1293(
            class_1294.field_5911, durationTicks, 0, false, true, true));
    }

    public static void applyBowelUrge(class_1657 player) {
        player.method_6092(new class_1293(
            class_1294.field_5901, 60, 0, false, false, true));
    }

    public static void applyBowelAccident(class_1657 player, int durationTicks) {
        player.method_6092(new class_1293(
            class_1294.field_5909, durationTicks, 1, false, true, true));
        player.method_6092(new class_1293(
            class_1294.field_5911, durationTicks, 1, false, true, true));
    }

    /**
     * Removes only the two urge effects, so effects from applyDirty and applyBowelAccident last
     * until they expire.
     */
    public static void applyRelief(class_1657 player) {
        player.method_6016(class_1294.field_5916);
        player.method_6016(class_1294.field_5901);
    }
}
