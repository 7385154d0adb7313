/*
 * Tracks the local player's current skill cast on the client as a mutable phase machine covering
 * IDLE, WINDUP, CHARGING, ACTIVE and RECOVERY, together with timing, hold-charge and plan data.
 * Each method that starts a cast goes through enterNewCast. That method wipes every per-cast field
 * and stamps a fresh ClientActiveCast with an incremented generation, so deferred callbacks can
 * compare with isActive and drop work belonging to a superseded cast. The enterActive and
 * enterRecovery transitions overwrite only their own fields and keep the skill and generation.
 * setCurrentPlan must come after enterWindup, enterCharging or enterInstant, because those clear
 * the plan, animation id and actions.
 */
package com.fenrolor.leklai.feature.skill.runtime.client;

import com.fenrolor.leklai.feature.skill.api.SkillPhase;
import com.fenrolor.leklai.feature.skill.plan.CastPlan;
import com.fenrolor.leklai.feature.skill.plan.CastTimeline;
import com.fenrolor.leklai.feature.skill.plan.HoldPlan;
import com.fenrolor.leklai.feature.skill.plan.ScheduledSkillAction;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class ClientCastState {
    /**
     * Set together with activeCast in enterNewCast, and cleared together with it in enterIdle.
     */
    private @Nullable Identifier currentSkillId;
    private @Nullable ClientActiveCast activeCast;
    private SkillPhase currentPhase = SkillPhase.IDLE;
    private @Nullable CastTimeline currentTimings;
    /**
     * Client tick at which the cast began, or at which the active phase began once enterActive is
     * called with timings.
     */
    private int skillStartClientTick;
    private float currentAnimationSpeed = 1f;
    /**
     * Windup ticks already skipped, in speed-adjusted ticks; ClientHoldCastRuntime.release sets it
     * to chainSkip divided by the animation speed.
     */
    private int currentSkipOffset;
    private boolean holding;
    private int chargeStartTick;
    private int chargeTimeTicks;
    private int maxHoldTicks;
    private float minChargePercent;
    private int holdSkillLevel;
    private int recoveryStartTick;
    private int recoveryEndTick;
    /**
     * Never reset by enterIdle, so each new cast gets a higher generation than every earlier one
     * until the int wraps.
     */
    private int nextGeneration;
    private @Nullable Identifier currentAnimationId;
    private List<ScheduledSkillAction> currentActions = List.of();
    private @Nullable CastPlan currentCastPlan;
    private @Nullable HoldPlan currentHoldPlan;

    /**
     * Resets every field except nextGeneration, so castGeneration afterwards still reports the
     * last generation handed out.
     */
    public void enterIdle() {
        currentSkillId = null;
        activeCast = null;
        currentPhase = SkillPhase.IDLE;
        currentTimings = null;
        skillStartClientTick = 0;
        currentAnimationSpeed = 1f;
        currentSkipOffset = 0;
        clearHoldState();
        recoveryStartTick = 0;
        recoveryEndTick = 0;
        currentAnimationId = null;
        currentActions = List.of();
        currentCastPlan = null;
        currentHoldPlan = null;
    }

    /**
     * Timings, speed and skip offset are written after enterNewCast because that method resets
     * them to null, 1 and 0.
     */
    public void enterWindup(Identifier skillId, int clientTick, @Nullable CastTimeline timings, float animationSpeed, int skipOffset) {
        enterNewCast(skillId, ClientCastKind.CAST, SkillPhase.WINDUP, clientTick);
        this.currentTimings = timings;
        this.currentAnimationSpeed = animationSpeed;
        this.currentSkipOffset = skipOffset;
    }

    /**
     * Hold fields are written after enterNewCast, which clears them through clearHoldState;
     * chargeStartTick ends up equal to skillStartClientTick here.
     */
    public void enterCharging(Identifier skillId, int skillLevel, int clientTick, int chargeTimeTicks, int maxHoldTicks, float minChargePercent) {
        enterNewCast(skillId, ClientCastKind.HOLD, SkillPhase.CHARGING, clientTick);
        this.holding = true;
        this.holdSkillLevel = skillLevel;
        this.chargeStartTick = clientTick;
        this.chargeTimeTicks = chargeTimeTicks;
        this.maxHoldTicks = maxHoldTicks;
        this.minChargePercent = minChargePercent;
    }

    /**
     * Leaves the timings and start tick alone and only drops the holding flag, so isHoldingSkill
     * and charge reads stop, while the other hold fields keep their values.
     */
    public void enterActive() {
        this.currentPhase = SkillPhase.ACTIVE;
        this.holding = false;
    }

    /**
     * Release path: restarts the phase clock at clientTick and clears all hold state, but keeps
     * the skill id, generation and plans.
     */
    public void enterActive(@Nullable CastTimeline timings, int clientTick, float animationSpeed, int skipOffset) {
        this.currentPhase = SkillPhase.ACTIVE;
        this.currentTimings = timings;
        this.skillStartClientTick = clientTick;
        this.currentAnimationSpeed = animationSpeed;
        this.currentSkipOffset = skipOffset;
        clearHoldState();
    }

    /**
     * Changes only the phase and the recovery window; the caller supplies both ticks.
     */
    public void enterRecovery(int recoveryStartTick, int recoveryEndTick) {
        this.currentPhase = SkillPhase.RECOVERY;
        this.recoveryStartTick = recoveryStartTick;
        this.recoveryEndTick = recoveryEndTick;
    }

    /**
     * A cancelled hold is a full reset, identical to enterIdle.
     */
    public void cancelHold() {
        enterIdle();
    }

    public void interrupt() {
        enterIdle();
    }

    /**
     * Instant casts skip windup and start directly in ACTIVE with no timings.
     */
    public void enterInstant(Identifier skillId, int clientTick) {
        enterNewCast(skillId, ClientCastKind.INSTANT, SkillPhase.ACTIVE, clientTick);
    }

    private void enterNewCast(Identifier skillId, ClientCastKind kind, SkillPhase initialPhase, int clientTick) {
        this.currentSkillId = skillId;
        // Pre-increment, so the first cast gets generation 1; castGeneration returning 0 therefore
        // means no cast has started yet.
        this.activeCast = new ClientActiveCast(skillId, kind, ++nextGeneration);
        this.currentPhase = initialPhase;
        this.currentTimings = null;
        this.skillStartClientTick = clientTick;
        this.currentAnimationSpeed = 1f;
        this.currentSkipOffset = 0;
        clearHoldState();
        this.recoveryStartTick = 0;
        this.recoveryEndTick = 0;
        this.currentAnimationId = null;
        this.currentActions = List.of();
        this.currentCastPlan = null;
        this.currentHoldPlan = null;
    }

    private void clearHoldState() {
        holding = false;
        chargeStartTick = 0;
        chargeTimeTicks = 0;
        maxHoldTicks = 0;
        minChargePercent = 0f;
        holdSkillLevel = 0;
    }

    /**
     * The animation id becomes null when the plan carries no animation.
     */
    public void setCurrentPlan(CastPlan plan) {
        this.currentCastPlan = plan;
        this.currentAnimationId = plan.animation().hasAnimation() ? plan.animation().id() : null;
        this.currentActions = plan.actions();
    }

    public void setCurrentHoldPlan(HoldPlan plan) {
        this.currentHoldPlan = plan;
    }

    public @Nullable CastPlan currentCastPlan() {
        return currentCastPlan;
    }

    public @Nullable HoldPlan currentHoldPlan() {
        return currentHoldPlan;
    }

    /**
     * True only while this exact skill is being held; false after enterActive or any reset.
     */
    public boolean isHoldingSkill(Identifier skillId) {
        return holding && skillId.equals(currentSkillId);
    }

    public @Nullable Identifier currentSkillId() {
        return currentSkillId;
    }

    public SkillPhase currentPhase() {
        return currentPhase;
    }

    public @Nullable CastTimeline currentTimings() {
        return currentTimings;
    }

    public int skillStartClientTick() {
        return skillStartClientTick;
    }

    public float currentAnimationSpeed() {
        return currentAnimationSpeed;
    }

    public int currentSkipOffset() {
        return currentSkipOffset;
    }

    public boolean isHolding() {
        return holding;
    }

    public int chargeStartTick() {
        return chargeStartTick;
    }

    public int chargeTimeTicks() {
        return chargeTimeTicks;
    }

    public int maxHoldTicks() {
        return maxHoldTicks;
    }

    public float minChargePercent() {
        return minChargePercent;
    }

    public int holdSkillLevel() {
        return holdSkillLevel;
    }

    public int recoveryStartTick() {
        return recoveryStartTick;
    }

    public int recoveryEndTick() {
        return recoveryEndTick;
    }

    /**
     * With no active cast this returns the last issued generation; for example, after casts 1 and
     * 2 followed by enterIdle, it returns 2.
     */
    public int castGeneration() {
        return activeCast != null ? activeCast.generation() : nextGeneration;
    }

    public @Nullable ClientActiveCast activeCast() {
        return activeCast;
    }

    public @Nullable Identifier currentAnimationId() {
        return currentAnimationId;
    }

    public List<ScheduledSkillAction> currentActions() {
        return currentActions;
    }

    /**
     * Record equality compares skill id, kind and generation, so an earlier captured cast matches
     * only while that same cast is current; a null activeCast never matches.
     */
    public boolean isActive(ClientActiveCast expected) {
        return expected.equals(activeCast);
    }
}
