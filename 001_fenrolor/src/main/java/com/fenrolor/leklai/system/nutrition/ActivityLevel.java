/*
 * Sorts a player's current activity into one of five levels, each with a basal calorie burn per
 * second. detect checks sprinting first, then arm swinging, then movement, and falls back to idle.
 */
package com.fenrolor.leklai.system.nutrition;

import com.fenrolor.leklai.common.util.LivingEntityUtil;

import net.minecraft.world.entity.player.Player;

public enum ActivityLevel {
    IDLE(0.05f),
    WALKING(0.15f),
    SPRINTING(0.40f),
    MINING(0.30f),
    COMBAT(0.40f);

    private final float basalKcalPerSecond;

    ActivityLevel(float basalKcalPerSecond) {
        this.basalKcalPerSecond = basalKcalPerSecond;
    }

    public float getBasalKcalPerSecond() {
        return basalKcalPerSecond;
    }

    public static ActivityLevel detect(Player player) {
        if (player.isSprinting()) return SPRINTING;
        boolean attacking = player.swinging;
        if (attacking) {
            // A swing counts as combat only if the player hit a mob within the last 60 ticks;
            // otherwise it is treated as mining.
            if (player.getLastHurtMob() != null && player.tickCount - player.getLastHurtMobTimestamp() < 60) {
                return COMBAT;
            }
            return MINING;
        }
        boolean moving = !LivingEntityUtil.isPlayerIdle(player);
        if (moving) return WALKING;
        return IDLE;
    }
}
