package com.fenrolor.leklai.system.skill;

/**
 * Declarative timing definition for skill execution phases.
 *
 * <p>Timeline: [0 ──windup── windupEndTick) [──active── activeEndTick) [──recovery── recoveryEndTick)</p>
 */
public record SkillTimings(
        int windupEndTick,
        int activeEndTick,
        int recoveryStartTick,
        int recoveryEndTick
) {
    /**
     * Creates timings for an instant-cast skill (no windup, no recovery).
     */
    public static SkillTimings instant(int durationTicks) {
        // The whole duration is ACTIVE with an empty recovery. Example: instant(10) is ACTIVE for
        // ticks 0-9 and complete at 10.
        return new SkillTimings(0, durationTicks, durationTicks, durationTicks);
    }

    /**
     * Creates timings with a simple windup + active phase (no separate recovery).
     * Recovery start/end will equal activeEnd.
     */
    public static SkillTimings simple(int windupTicks, int activeTicks) {
        // Example: simple(5, 10) gives windup for ticks 0-4 and active for ticks 5-14, and is
        // complete at 15.
        int activeEnd = windupTicks + activeTicks;
        return new SkillTimings(windupTicks, activeEnd, activeEnd, activeEnd);
    }

    /**
     * Creates a timings record from end tick values.
     * Recovery start defaults to activeEnd.
     */
    public static SkillTimings fromEndTicks(int windupEndTick, int activeEndTick, int recoveryEndTick) {
        return new SkillTimings(windupEndTick, activeEndTick, activeEndTick, recoveryEndTick);
    }

    /** Returns the phase at the given skill tick. */
    public SkillPhase getPhaseAtTick(int tick) {
        if (tick < 0) return SkillPhase.IDLE;
        // CHARGING is never returned. RECOVERY begins at activeEndTick, not recoveryStartTick, so
        // isInRecoveryWindow can be true while this reports ACTIVE.
        if (tick < windupEndTick) return SkillPhase.WINDUP;
        if (tick < activeEndTick) return SkillPhase.ACTIVE;
        if (tick < recoveryEndTick) return SkillPhase.RECOVERY;
        return SkillPhase.IDLE;
    }

    /** Returns true if the given tick is in the recovery phase (inclusive start, exclusive end). */
    public boolean isInRecoveryWindow(int tick) {
        return tick >= recoveryStartTick && tick < recoveryEndTick;
    }

    /** Returns true if the given tick is at or past the end of all phases. */
    public boolean isComplete(int tick) {
        return tick >= recoveryEndTick;
    }

    /** Total duration = recoveryEnd. */
    public int totalDuration() {
        return recoveryEndTick;
    }

    /** Duration of recovery phase = recoveryEnd - recoveryStart. */
    public int recoveryDuration() {
        return recoveryEndTick - recoveryStartTick;
    }

    /**
     * Scales all timings by the given speed multiplier.
     * Speed > 1.0 = faster (shorter durations), speed < 1.0 = slower.
     */
    public SkillTimings adjustForSpeed(float speed) {
        // Zero or negative speed is treated as normal speed.
        if (speed <= 0) speed = 1.0f;
        // Each boundary is rounded separately. Example: (5, 15, 15, 20) at speed 1.5 becomes (3,
        // 10, 10, 13). A one-tick windup at speed 3 rounds to 0, so the phase disappears.
        return new SkillTimings(
                Math.round(windupEndTick / speed),
                Math.round(activeEndTick / speed),
                Math.round(recoveryStartTick / speed),
                Math.round(recoveryEndTick / speed)
        );
    }

    /** Returns true if the timings form a valid monotonic sequence. */
    public boolean isValid() {
        // The constructor and factories do not check this. Callers must call it themselves.
        return windupEndTick >= 0
                && activeEndTick >= windupEndTick
                && recoveryStartTick >= activeEndTick - 1  // recoveryStart may be up to one tick before activeEnd
                && recoveryEndTick >= recoveryStartTick;
    }
}
