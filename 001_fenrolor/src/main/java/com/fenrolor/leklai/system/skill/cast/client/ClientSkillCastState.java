/*
 * Holds the single cast in progress on the client: skill, phase, timings and speed, the charge
 * fields used while holding, and recovery ticks. enterWindup and enterCharging both start a fresh
 * cast through enterNewCast, wiping every per-cast field and incrementing castGeneration, which
 * callers capture to notice that a later cast replaced theirs. enterIdle, cancelHold and interrupt
 * reset the same fields but leave the generation alone.
 */
package com.fenrolor.leklai.system.skill.cast.client;

import com.fenrolor.leklai.system.skill.SkillPhase;
import com.fenrolor.leklai.system.skill.SkillTimings;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Mutable client-side skill cast state. Mutators enforce phase/field consistency.
 */
@Environment(EnvType.CLIENT)
public final class ClientSkillCastState {
    private @Nullable Identifier currentSkillId;
    private SkillPhase currentPhase = SkillPhase.IDLE;
    private @Nullable SkillTimings currentTimings;
    private int skillStartClientTick;
    private float currentAnimationSpeed = 1.0f;
    private int currentSkipOffset;

    private boolean holding;
    private int chargeStartTick;
    private int chargeTimeTicks;
    private int maxHoldTicks;
    private int holdSkillLevel;

    private int recoveryStartTick;
    private int recoveryEndTick;
    /**
     * Incremented only in enterNewCast and never reset, so two casts started one after another
     * never share a value.
     */
    private int castGeneration;

    public void enterIdle() {
        this.currentSkillId = null;
        this.currentPhase = SkillPhase.IDLE;
        this.currentTimings = null;
        this.skillStartClientTick = 0;
        this.currentAnimationSpeed = 1.0f;
        this.currentSkipOffset = 0;
        clearHoldState();
        this.recoveryStartTick = 0;
        this.recoveryEndTick = 0;
    }

    public void enterWindup(Identifier skillId, int startTick,
                            @Nullable SkillTimings timings, float speed, int skipOffset) {
        enterNewCast(skillId, SkillPhase.WINDUP, startTick);
        this.currentTimings = timings;
        this.currentAnimationSpeed = speed;
        this.currentSkipOffset = skipOffset;
    }

    public void enterCharging(Identifier skillId, int skillLevel, int startTick,
                              int chargeTime, int maxHold) {
        // The fresh cast clears the hold fields first, then they are set; the reverse order would
        // erase them.
        enterNewCast(skillId, SkillPhase.CHARGING, startTick);
        this.holding = true;
        this.holdSkillLevel = skillLevel;
        this.chargeStartTick = startTick;
        this.chargeTimeTicks = chargeTime;
        this.maxHoldTicks = maxHold;
    }

    /**
     * Only flips the phase and the holding flag; timings, start tick and charge fields from the
     * hold stay as they were.
     */
    public void enterActive() {
        this.currentPhase = SkillPhase.ACTIVE;
        this.holding = false;
    }

    public void enterActive(@Nullable SkillTimings timings, int startTick, float speed, int skipOffset) {
        this.currentPhase = SkillPhase.ACTIVE;
        this.currentTimings = timings;
        this.skillStartClientTick = startTick;
        this.currentAnimationSpeed = speed;
        this.currentSkipOffset = skipOffset;
        // Clears every hold field, so holdSkillLevel and chargeTimeTicks read 0 afterwards.
        clearHoldState();
    }

    /**
     * Changes phase and recovery ticks only; skill id, timings and the holding flag are kept.
     */
    public void enterRecovery(int startTick, int endTick) {
        this.currentPhase = SkillPhase.RECOVERY;
        this.recoveryStartTick = startTick;
        this.recoveryEndTick = endTick;
    }

    /**
     * Neither this nor interrupt touches castGeneration, so a pending callback from the cancelled
     * cast still matches it and must also check the holding flag.
     */
    public void cancelHold() {
        enterIdle();
    }

    public void interrupt() {
        enterIdle();
    }

    private void enterNewCast(Identifier skillId, SkillPhase initialPhase, int startTick) {
        this.currentSkillId = skillId;
        this.currentPhase = initialPhase;
        this.currentTimings = null;
        this.skillStartClientTick = startTick;
        this.currentAnimationSpeed = 1.0f;
        this.currentSkipOffset = 0;
        clearHoldState();
        this.recoveryStartTick = 0;
        this.recoveryEndTick = 0;
        this.castGeneration++;
    }

    private void clearHoldState() {
        this.holding = false;
        this.chargeStartTick = 0;
        this.chargeTimeTicks = 0;
        this.maxHoldTicks = 0;
        this.holdSkillLevel = 0;
    }

    /**
     * skillId must not be null, since equals is called on it; false whenever no hold is in
     * progress.
     */
    public boolean isHoldingSkill(Identifier skillId) {
        return holding && skillId.equals(currentSkillId);
    }

    // --- Accessors ---
    public @Nullable Identifier currentSkillId() { return currentSkillId; }

    public SkillPhase currentPhase() { return currentPhase; }

    public @Nullable SkillTimings currentTimings() { return currentTimings; }

    public int skillStartClientTick() { return skillStartClientTick; }

    public float currentAnimationSpeed() { return currentAnimationSpeed; }

    public int currentSkipOffset() { return currentSkipOffset; }

    public boolean isHolding() { return holding; }

    public int chargeStartTick() { return chargeStartTick; }

    public int chargeTimeTicks() { return chargeTimeTicks; }

    public int maxHoldTicks() { return maxHoldTicks; }

    public int holdSkillLevel() { return holdSkillLevel; }

    public int recoveryStartTick() { return recoveryStartTick; }

    public int recoveryEndTick() { return recoveryEndTick; }

    public int castGeneration() { return castGeneration; }
}
