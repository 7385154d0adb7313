package com.fenrolor.leklai.system.nutrition;

import com.fenrolor.leklai.common.util.LivingEntityUtil;

import net.minecraft.class_1657;

/**
 * Each level maps to a fixed kcal-per-second burn rate.
 */
public enum ActivityLevel {

    IDLE(0.1f),
    WALKING(0.5f),
    SPRINTING(3.0f),
    MINING(2.0f),
    COMBAT(4.0f);

    private final float kcalPerSecond;

    ActivityLevel(float kcalPerSecond) {
        this.kcalPerSecond = kcalPerSecond;
    }

    public float getKcalPerSecond() { return kcalPerSecond; }


    /**
     * Determine the player's activity level from their current state.
     * Priority: sprinting > combat (swing+target) > other swing > walking > idle.
     */
    public static ActivityLevel detect(class_1657 player) {
        // Sprinting check.
        if (player.method_5624()) return SPRINTING;

        // Combat check — swinging recently with a target.
        boolean isSwinging = player.field_6252;
        // Combat needs a swing, a non-null method_6052, and field_6012 minus method_6083 under 60.
        if (isSwinging && player.method_6052() != null && (player.field_6012 - player.method_6083()) < 60) {
            return COMBAT;
        }

        // Any other swing = mining/building.
        if (isSwinging) return SPRINTING; // treated as sprint-level activity

        // Moving?
        boolean isPlayerNotIdle = !LivingEntityUtil.isPlayerIdle(player);
        // Reached only with no sprint and no swing.
        if (isPlayerNotIdle) return WALKING;

        return IDLE;
    }
}
