/*
 * Static helpers that put the mod's urge and soiled effects on a player, or remove both urge
 * effects on relief. Every effect is added as non-ambient, without particles, but with its icon
 * shown.
 */
package com.fenrolor.leklai.system.excretion;

import com.fenrolor.leklai.common.init.ModStatusEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;

public final class ExcretionEffects {

    private ExcretionEffects() {}

    public static void applyUrgeWarning(Player player) {
        // The duration is in ticks, so the bladder warning lasts 40 ticks and lapses unless it is
        // applied again.
        player.addEffect(new MobEffectInstance(ModStatusEffects.BLADDER_URGE, 40, 0, false, false, true));
    }

    public static void applyDirty(Player player, int duration) {
        player.addEffect(new MobEffectInstance(ModStatusEffects.SOILED, duration, 0, false, false, true));
    }

    public static void applyBowelUrge(Player player) {
        player.addEffect(new MobEffectInstance(ModStatusEffects.BOWEL_URGE, 60, 0, false, false, true));
    }

    public static void applyBowelAccident(Player player, int duration) {
        // Amplifier 1 makes a bowel accident one level stronger than the amplifier-0 soiling from
        // applyDirty, on the same SOILED effect.
        player.addEffect(new MobEffectInstance(ModStatusEffects.SOILED, duration, 1, false, false, true));
    }

    public static void applyRelief(Player player) {
        player.removeEffect(ModStatusEffects.BLADDER_URGE);
        player.removeEffect(ModStatusEffects.BOWEL_URGE);
    }
}
