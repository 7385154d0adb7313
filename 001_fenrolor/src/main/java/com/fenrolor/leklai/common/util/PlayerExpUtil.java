package com.fenrolor.leklai.common.util;

import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.common.component.cca.LivingLevelComponent;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;
import com.fenrolor.leklai.common.network.client.SendToastPayloadS2C;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

/**
 * Gives and takes player experience: base (main) level experience and class (job) experience.
 * <p>
 * Gains are multiplied as the player info screen shows them: base experience by
 * {@code 1 + base_experience_gain + event bonus (+ night bonus at night)}, class experience by
 * {@code (1 + event bonus) x (1 + job_experience_gain)}.
 */
public final class PlayerExpUtil {
    private PlayerExpUtil() {}

    /**
     * Day time in ticks within a 24000-tick day; night is 13000 up to but not including 23000.
     */
    private static final long NIGHT_START = 13000L;
    private static final long NIGHT_END = 23000L;
    private static final long DAY_LENGTH = 24000L;

    /**
     * Gives a player their share of a kill worth fixed amounts of base and class experience.
     *
     * @param damagePercentage the player's share of the damage dealt, 0 to 1
     * @param source           name shown in the experience toast
     */
    public static void distributeFixedKillExperience(ServerPlayer player, int baseExp, int classExp,
                                                     float damagePercentage, String source) {
        // A zero or negative damage share gives nothing and sends no toast.
        if (damagePercentage <= 0.0f) return;

        // 100 base exp at a 0.5 share and a 1.3 multiplier gives round(65.0) = 65.
        long mainGain = Math.round(baseExp * damagePercentage * baseExperienceMultiplier(player));
        long classGain = Math.round(classExp * damagePercentage * jobExperienceMultiplier(player));
        // When both gains round to 0, nothing is added and no toast is sent.
        if (mainGain <= 0 && classGain <= 0) return;

        LivingLevelComponent level = LeklaiEntityComponents.LIVING_LEVEL.get(player);
        PlayerClassComponent cls = LeklaiEntityComponents.PLAYER_CLASS.get(player);
        // Levels are read before adding, so the differences below count the level-ups this kill
        // caused.
        int oldLevel = level.getLevel();
        int oldClassLevel = cls.getClassLevel();

        if (mainGain > 0) level.addExperience(mainGain);
        if (classGain > 0) cls.addClassExperience(classGain);

        SendToastPayloadS2C.sendCombinedExperience(player, Math.max(0, mainGain), Math.max(0, classGain), source);
        int levelsGained = level.getLevel() - oldLevel;
        int classLevelsGained = cls.getClassLevel() - oldClassLevel;
        if (levelsGained > 0 || classLevelsGained > 0) {
            SendToastPayloadS2C.sendCombinedLevelUp(player, Math.max(0, levelsGained), Math.max(0, classLevelsGained));
        }
    }

    /**
     * Death penalty: the player loses {@code deathPenaltyPercentage} of the experience gathered toward the
     * next base level (never a level).
     */
    public static void applyDeathPenalty(ServerPlayer player, DamageSource source) {
        LivingLevelComponent level = LeklaiEntityComponents.LIVING_LEVEL.get(player);
        long experience = level.getExperience();
        // Floored: 15 experience at a 0.05 penalty loses 0, and then nothing changes and no toast
        // is sent. 1000 experience at 0.1 loses 100.
        long lost = (long) Math.floor(experience * (double) LeklaiServerConfig.getInstance().deathPenaltyPercentage);
        if (lost <= 0) return;

        // The max keeps experience from going below zero if the penalty is above 1.
        level.getLevelSystem().setExperience(Math.max(0L, experience - lost));
        // setExperience goes through the level system directly, so the component is synced by
        // hand.
        level.sync();

        Entity killer = source.getEntity();
        SendToastPayloadS2C.sendDeathPenalty(player, lost, killer != null ? killer.getName().getString() : null);
    }

    private static double baseExperienceMultiplier(ServerPlayer player) {
        LeklaiServerConfig config = LeklaiServerConfig.getInstance();
        // Negative attribute or config bonuses are clamped to 0, so this multiplier is never below
        // 1.
        double multiplier = 1.0
                + Math.max(0.0, player.getAttributeValue(LeklaiEntityAttributes.BASE_EXPERIENCE_GAIN))
                + Math.max(0.0, config.eventBaseExperienceBonus);
        if (isNight(player)) {
            multiplier += Math.max(0.0, config.nightBaseExperienceBonus);
        }
        return multiplier;
    }

    private static double jobExperienceMultiplier(ServerPlayer player) {
        double event = Math.max(0.0, LeklaiServerConfig.getInstance().eventJobExperienceBonus);
        double attribute = Math.max(0.0, player.getAttributeValue(LeklaiEntityAttributes.JOB_EXPERIENCE_GAIN));
        // Multiplied, not added: an event bonus of 0.5 and an attribute of 0.2 give 1.5 × 1.2 =
        // 1.8, not 1.7.
        return (1.0 + event) * (1.0 + attribute);
    }

    private static boolean isNight(ServerPlayer player) {
        // floorMod keeps multi-day and negative clock values within 0 to 23999.
        long timeOfDay = Math.floorMod(player.level().getDefaultClockTime(), DAY_LENGTH);
        return timeOfDay >= NIGHT_START && timeOfDay < NIGHT_END;
    }
}
