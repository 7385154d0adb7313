/*
 * Holds a cast's phase boundaries as tick offsets from the start of the cast and maps a tick to a
 * SkillPhase. Ticks before windupEndTick are windup, then active up to activeEndTick and recovery
 * up to recoveryEndTick; later and negative ticks are idle. The factories build timelines whose
 * recovery starts where the active phase ends. adjustForSkip and adjustForSpeed return shifted or
 * scaled copies.
 */
package com.fenrolor.leklai.feature.skill.plan;

import com.fenrolor.leklai.feature.skill.api.SkillPhase;

public record CastTimeline(
        int windupEndTick,
        int activeEndTick,
        int recoveryStartTick,
        int recoveryEndTick
) {
    /**
     * instant(10) gives (0,10,10,10): no windup, active on ticks 0 to 9, and no recovery.
     */
    public static CastTimeline instant(int durationTicks) {
        return new CastTimeline(0, durationTicks, durationTicks, durationTicks);
    }

    /**
     * simple(3,5) gives (3,8,8,8): windup on ticks 0 to 2, active on 3 to 7, and no recovery
     * phase.
     */
    public static CastTimeline simple(int windupTicks, int activeTicks) {
        int activeEnd = windupTicks + activeTicks;
        return new CastTimeline(windupTicks, activeEnd, activeEnd, activeEnd);
    }

    public static CastTimeline fromEndTicks(int windupEndTick, int activeEndTick, int recoveryEndTick) {
        return new CastTimeline(windupEndTick, activeEndTick, activeEndTick, recoveryEndTick);
    }

    /**
     * Each end tick is exclusive: with (3,8,8,12), tick 3 is ACTIVE, tick 8 RECOVERY and tick 12
     * IDLE. recoveryStartTick is not used here.
     */
    public SkillPhase getPhaseAtTick(int tick) {
        if (tick < 0) return SkillPhase.IDLE;
        if (tick < windupEndTick) return SkillPhase.WINDUP;
        if (tick < activeEndTick) return SkillPhase.ACTIVE;
        if (tick < recoveryEndTick) return SkillPhase.RECOVERY;
        return SkillPhase.IDLE;
    }

    public boolean isInRecoveryWindow(int tick) {
        return tick >= recoveryStartTick && tick < recoveryEndTick;
    }

    public boolean isComplete(int tick) {
        return tick >= recoveryEndTick;
    }

    public int totalDuration() {
        return recoveryEndTick;
    }

    public int recoveryDuration() {
        return recoveryEndTick - recoveryStartTick;
    }

    /**
     * Subtracts skipTicks from every boundary, clamping each at 0: (5,12,12,30) skipped by 6 gives
     * (0,6,6,24).
     */
    public CastTimeline adjustForSkip(int skipTicks) {
        if (skipTicks <= 0) return this;
        return new CastTimeline(
                Math.max(0, windupEndTick - skipTicks),
                Math.max(0, activeEndTick - skipTicks),
                Math.max(0, recoveryStartTick - skipTicks),
                Math.max(0, recoveryEndTick - skipTicks)
        );
    }

    /**
     * Divides each boundary by speed and rounds, so speed 2 turns (5,12,12,30) into (3,6,6,15),
     * with 2.5 rounding up to 3. A speed of zero or less is treated as 1.
     */
    public CastTimeline adjustForSpeed(float speed) {
        if (speed <= 0) speed = 1.0f;
        return new CastTimeline(
                Math.round(windupEndTick / speed),
                Math.round(activeEndTick / speed),
                Math.round(recoveryStartTick / speed),
                Math.round(recoveryEndTick / speed)
        );
    }

    /**
     * recoveryStartTick may sit one tick before activeEndTick and still pass.
     */
    public boolean isValid() {
        return windupEndTick >= 0
                && activeEndTick >= windupEndTick
                && recoveryStartTick >= activeEndTick - 1
                && recoveryEndTick >= recoveryStartTick;
    }
}
