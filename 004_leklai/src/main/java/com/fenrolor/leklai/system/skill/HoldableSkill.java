package com.fenrolor.leklai.system.skill;

import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.jetbrains.annotations.Nullable;

/**
 * Interface for skills that support hold-and-release mechanics.
 * Implement this to create charge attacks, quick slate skills, etc.
 *
 * @see CastableSkill for base skill capabilities
 */
public interface HoldableSkill extends CastableSkill {

    /**
     * Get charge time in seconds for this skill at the given level.
     */
    float getChargeTimeSecs(int skillLevel);

    /**
     * Get maximum hold time in seconds for this skill at the given level.
     */
    float getMaxHoldTimeSecs(int skillLevel);

    /**
     * Whether this skill can be cancelled while charging (before release).
     */
    default boolean canCancelWhileCharging() {
        // By default charging may be cancelled before release.
        return true;
    }

    /**
     * Minimum charge percentage required to perform the skill on release.
     * Return 0.0 to allow instant release, up to 1.0 for full charge required.
     */
    default float getMinChargePercent() {
        // By default only a full charge can be released. 0.0 allows release at once.
        return 1.0f;
    }

    /**
     * Get the animation to play while holding/charging.
     * This plays after charge time completes.
     */
    @Nullable
    default class_2960 getHoldAnimation(class_1309 caster) {
        return null;
    }

    /**
     * Called each tick while holding (after charge time completes).
     *
     * @param caster      The entity holding
     * @param skillLevel  Current skill level
     * @param holdPercent 0.0 to 1.0 based on max hold time (time since charge complete)
     */
    default void onHoldTick(class_1309 caster, int skillLevel, float holdPercent) {
    }

    /**
     * Called on successful release (released before hold timeout).
     *
     * @param caster        The entity releasing
     * @param skillLevel    Current skill level
     * @param chargePercent 0.0 to 1.0 based on min charge requirement met
     */
    default void onRelease(class_1309 caster, int skillLevel, float chargePercent) {
    }

    /**
     * Called when hold times out (held too long without releasing).
     * Default behavior: perform the release action as if at full charge.
     */
    default void onHoldTimeout(class_1309 caster, int skillLevel) {
        // Timing out counts as a release at full charge, so overriding onRelease also changes the
        // timeout.
        onRelease(caster, skillLevel, 1.0f);
    }

    /**
     * Get skill timings for the hold system.
     * Charge and hold times are converted from seconds to ticks.
     */
    @Nullable
    default SkillTimings getHoldTimings(int skillLevel) {
        // Seconds become ticks at 20 ticks per second, rounded to the nearest tick. 1.5 s gives
        // 30, and 0.33 s gives 7 because 6.6 rounds up.
        int chargeTicks = Math.round(getChargeTimeSecs(skillLevel) * 20);
        int maxHoldTicks = Math.round(getMaxHoldTimeSecs(skillLevel) * 20);

        // The action delay is always 0. The cooldown slot takes the max hold length, not
        // getCooldown.
        return new SkillTimings(
                0,                  // actionDelayTicks
                chargeTicks,        // chargeTimeTicks
                maxHoldTicks,       // maxHoldTimeTicks
                maxHoldTicks        // cooldownDurationTicks
        );
    }

    // ========== Sound ==========

    /**
     * Sound played when charge begins (after charge time completes, before hold).
     * Override for custom sounds.
     */
    default SoundContainer getChargeStartSound() {
        // Default sound at volume 0.3 and pitch 0.8.
        return new SoundContainer(class_3417.field_14627, class_3419.field_15248, 0.3f, 0.8f);
    }

    /**
     * Sound played on successful release.
     * Override for custom sounds.
     */
    default SoundContainer getReleaseSound() {
        // Default sound at volume 0.5 and pitch 1.2.
        return new SoundContainer(class_3417.field_15119, class_3419.field_15248, 0.5f, 1.2f);
    }
}
