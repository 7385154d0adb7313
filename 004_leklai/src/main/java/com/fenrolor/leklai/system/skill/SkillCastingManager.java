package com.fenrolor.leklai.system.skill;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.LeklaiKeyBindings;
import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.client.input.HoldSkillInputTracker;
import com.fenrolor.leklai.client.util.ClientScheduler;
import com.fenrolor.leklai.common.network.server.SkillCastPayloadC2S;
import com.fenrolor.leklai.common.network.server.SkillInterruptPayloadC2S;
import com.fenrolor.leklai.common.network.server.SkillReleasePayloadC2S;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side singleton that drives the full activation pipeline for both
 * {@link CastableSkill} (instant or timed-cast) and {@link HoldableSkill} skills.
 *
 * <p>The manager tracks the current phase of the active (or most recent)
 * action — {@link SkillPhase#WINDUP}, {@link SkillPhase#ACTIVE},
 * {@link SkillPhase#RECOVERY}, {@link SkillPhase#CHARGING}, or
 * {@link SkillPhase#IDLE} — and manages the sub-phase timer that transitions
 * between them based on each skill's {@link SkillTimings}.</p>
 *
 * <h3>Skill chaining</h3>
 * <p>While in the {@link SkillPhase#RECOVERY} window, input for a different
 * skill that can be chained into is dispatched immediately, skipping the
 * number of windup ticks reported by
 * {@link CastableSkill#getSkipWindupTicks()}. A staged pending chain skill,
 * if present, is dispatched when {@link #transitionToPhase} reaches RECOVERY.</p>
 *
 * <h3>Generation counter</h3>
 * <p>{@link #castGeneration} is incremented on every new cast.  Scheduled
 * phase-transition lambdas capture the counter value at schedule time and
 * no-op if it has changed by the time they execute, preventing a cancelled
 * or chained skill from having its timers fire multiple times.</p>
 *
 * <p>Obtain the singleton via {@link #getInstance()}.</p>
 */
@Environment(EnvType.CLIENT)
public class SkillCastingManager {
    /**
     * Created lazily on the first getInstance call and never replaced afterwards.
     */
    private static SkillCastingManager instance;
    /** The skill currently being cast or held. */
    @Nullable
    private class_2960 currentSkillId;

    public static SkillCastingManager getInstance() {
        if (instance == null) instance = new SkillCastingManager();
        return instance;
    }

    private SkillPhase currentPhase = SkillPhase.IDLE;

    /**
     * Tick at which the current cast began, or at which a hold was released. It is combined with
     * currentSkipOffset to locate the recovery window.
     */
    private int skillStartClientTick;
    /** The timing profile for the current cast. */
    @Nullable
    private SkillTimings currentTimings;
    private float currentAnimationSpeed = 1.0f;
    /**
     * Windup ticks skipped by a chain, already divided by the animation speed, so they are real
     * client ticks like the adjusted timings.
     */
    private int currentSkipOffset;
    /**
     * Increments on every new cast/hold so that animation-end callbacks
     * from cancelled or chained casts can self-invalidate.
     */
    private int castGeneration;
    /**
     * isHolding stays true from beginHoldSkill until release or clearState. The hold fields below
     * only mean something while it is true and are zeroed by clearState.
     */
    private boolean isHolding;
    private int holdSkillLevel;
    private int chargeStartTick;
    private int chargeTimeTicks;
    private int maxHoldTicks;
    /**
     * Read only at the RECOVERY transition; resetForNewCast and clearState always discard it.
     */
    @Nullable
    private class_2960 pendingChainSkillId;

    private int pendingChainSkillLevel;

    /**
     * Entry point called when the player presses a skill key.
     *
     * <p>Validates the skill via {@link SkillUsabilityChecker}, then decides
     * whether to start a new cast immediately, chain an action, or ignore the
     * input based on the current state:</p>
     * <ul>
     *   <li>No action in progress — dispatch the skill right away.</li>
     *   <li>Inside the recovery window of a different skill — dispatch only if
     *       the skill is a {@link CastableSkill} with
     *       {@link CastableSkill#canBeChainedInto()} returning {@code true};
     *       the new cast skips {@link CastableSkill#getSkipWindupTicks()}
     *       ticks of its windup.</li>
     *   <li>Otherwise — input is ignored.</li>
     * </ul>
     *
     * @param skillId    the registry identifier of the requested skill
     * @param skillLevel the player's current level in this skill
     */
    public void handleSkillInput(class_2960 skillId, int skillLevel) {
        class_1657 player = localPlayer();
        if (player == null) {
            return;
        }

        // Already holding any skill → reject new input regardless of usability
        if (isHolding && currentPhase == SkillPhase.CHARGING) return;

        SkillUsabilityChecker.UsabilityCheck check =
                SkillUsabilityChecker.checkClientUsability(player, skillId, skillLevel);

        // PERFORMING_SKILL is let through because being mid-skill is the state a chain attempt
        // starts from. The checks below decide whether to chain or drop the input.
        if (!check.isUsable() && check.result != SkillUsabilityChecker.SkillUsabilityResult.PERFORMING_SKILL) {
            check.showFailMessage(player);
            return;
        }

        Skill skill = SkillRegistry.getSkill(skillId);
        if (skill == null) {
            return;
        }

        // Nothing is playing or held, so this is a plain cast with no windup skipped.
        if (!isInAction()) {
            dispatchSkill(skillId, skillLevel, skill, false);
            return;
        }

        // Pressing the key of the skill already in progress is ignored, so a skill never chains
        // into itself.
        if (skillId.equals(currentSkillId)) {
            return;
        }

        // Input outside the recovery window is dropped, not queued. Only a CastableSkill that opts
        // in may chain, never a hold skill.
        if (isInRecoveryWindow()) {
            if (skill instanceof CastableSkill castable && castable.canBeChainedInto()) {
                dispatchSkill(skillId, skillLevel, skill, true);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Skill dispatch
    // -------------------------------------------------------------------------

    /**
     * Dispatches the appropriate {@code begin*} method based on the skill type
     * and chaining state.
     *
     * <p>Callers must pass {@code true} for {@code isChaining} when the skill is
     * being started from the {@link SkillPhase#RECOVERY} window of the previous
     * skill.  For {@link CastableSkill} chains the method reads
     * {@link CastableSkill#getSkipWindupTicks()} to compute a timing offset;
     * for {@link HoldableSkill} chains {@code 1} is sent in the network payload.</p>
     *
     * @param skillId    registry identifier of the skill
     * @param skillLevel the player's level in this skill
     * @param skill      the resolved {@link Skill} instance from the registry
     * @param isChaining {@code true} if this start is from a recovery window,
     *                   {@code false} for a plain cast
     */
    private void dispatchSkill(class_2960 skillId, int skillLevel, Skill skill, boolean isChaining) {
        // HoldableSkill is tested first, so a skill that is both is started as a hold. A skill of
        // neither type does nothing and sends no payload.
        if (skill instanceof HoldableSkill holdable) {
            beginHoldSkill(skillId, skillLevel, holdable, isChaining);
        } else if (skill instanceof CastableSkill castable) {
            // Skipping only applies to chains; a fresh cast always plays its full windup.
            int skipTicks = isChaining ? castable.getSkipWindupTicks() : 0;
            beginCastSkill(skillId, skillLevel, skipTicks);
        }
    }

    // -------------------------------------------------------------------------
    // Begin skill
    // -------------------------------------------------------------------------

    /**
     * Starts a timed-cast skill and plays its windup animation.
     *
     * <p>The method resets state via {@link #resetForNewCast}, adjusts
     * all timing window durations by the animation speed, and calls
     * {@link AnimationManager#startCastActionAnimation} to play the
     * windup clip with {@code skipWindupTicks} ticks already consumed.  If the
     * animation starts the skill-start sound is played and phase transitions
     * are scheduled.  {@link SkillCastPayloadC2S} is always sent to the
     * server.</p>
     *
     * @param skillId         registry identifier of the skill
     * @param skillLevel      the player's level in this skill
     * @param skipWindupTicks ticks of windup to skip when this skill is
     *                        started as a chain (0 for a fresh cast)
     */
    private void beginCastSkill(class_2960 skillId, int skillLevel, int skipWindupTicks) {
        class_1657 player = localPlayer();
        if (player == null) return;

        Skill skill = SkillRegistry.getSkill(skillId);
        if (skill == null) return;

        // Reset before anything is scheduled, so the generation bump invalidates the old cast's
        // timers before the new ones capture the new value.
        resetForNewCast(skillId, SkillPhase.WINDUP);

        if (skill instanceof CastableSkill castable) {
            currentAnimationSpeed = castable.getAnimationSpeed(player);
            // Skip ticks are converted to real ticks at the current speed, e.g. skipping 6 windup
            // ticks at speed 1.5 gives round(6 / 1.5) = 4. A speed of zero or below leaves the
            // count unscaled to avoid dividing by zero.
            currentSkipOffset = currentAnimationSpeed > 0
                    ? Math.round(skipWindupTicks / currentAnimationSpeed) : skipWindupTicks;

            SkillTimings rawTiming = castable.getTimings(skillLevel);
            // Without timings, schedulePhaseTransitions falls back to the animation's own
            // duration.
            currentTimings = rawTiming != null
                    ? rawTiming.adjustForSpeed(currentAnimationSpeed) : null;

            class_2960 animId = castable.getActionAnimation(player);
            // The animation receives the unscaled skip count, while the timers use the scaled
            // offset. Sound and timers follow only if an animation id exists and the animation
            // starts. The animation must start first because the no-timings fallback reads its
            // duration.
            if (animId != null && AnimationManager.startCastActionAnimation(animId, currentAnimationSpeed, skipWindupTicks)) {
                castable.playSound(player, castable.getSkillStartSound());
                schedulePhaseTransitions(currentSkipOffset);

            }
        }

        // The server receives the unscaled skip count whether or not the animation started.
        SkillCastPayloadC2S.send(skillId, skipWindupTicks);
    }

    // -------------------------------------------------------------------------
    // Begin hold skill
    // -------------------------------------------------------------------------

    /**
     * Starts a hold-to-charge skill in the {@link SkillPhase#CHARGING} phase.
     *
     * <p>Resets state via {@link #resetForNewCast}, then records charge-start
     * tick, charge duration and max-hold duration (both converted from
     * seconds to ticks).  Registers the key with
     * {@link HoldSkillInputTracker} so the
     * input layer can detect a key-release event, after sending a
     * {@link SkillCastPayloadC2S} to notify the server.</p>
     *
     * <p>A fallback {@link ClientScheduler} task is scheduled to auto-release
     * the skill when {@code maxHoldTicks} elapses, guarding against cases
     * where the player holds the key past the intended window.</p>
     *
     * @param skillId    registry identifier of the skill
     * @param skillLevel the player's level in this skill
     * @param holdable   the resolved hold skill
     * @param isChaining {@code true} if started from a recovery window
     */
    private void beginHoldSkill(class_2960 skillId, int skillLevel, HoldableSkill holdable, boolean isChaining) {
        class_1657 player = localPlayer();
        if (player == null) return;

        // The reset bumps the generation, so timers and auto-release from the previous cast become
        // no-ops.
        resetForNewCast(skillId, SkillPhase.CHARGING);
        isHolding = true;
        holdSkillLevel = skillLevel;
        chargeStartTick = getClientTick();
        // Seconds become ticks at 20 per second, e.g. 1.5 s gives 30 ticks. 0.02 s rounds to 0,
        // which makes getChargePercent always return 0.
        chargeTimeTicks = Math.round(holdable.getChargeTimeSecs(skillLevel) * 20f);
        maxHoldTicks = Math.round(holdable.getMaxHoldTimeSecs(skillLevel) * 20f);

        class_2960 holdAnimId = holdable.getHoldAnimation(player);
        // The hold animation always plays at normal speed with nothing skipped, even when
        // chaining.
        if (holdAnimId != null)
            AnimationManager.startCastActionAnimation(holdAnimId, 1f, 0);

        holdable.playSound(player, holdable.getChargeStartSound());
        // For holds, the second payload field carries the chaining flag as 1 or 0 rather than a
        // tick count.
        SkillCastPayloadC2S.send(skillId, isChaining ? 1 : 0);

        int[] activationKeys = holdable.getActivationKeys();
        // Key-based release tracking is only set up when the skill names activation keys and they
        // are held at this moment; otherwise the tracker is given null keys.
        if (activationKeys.length > 0 && HoldSkillInputTracker.areKeysHeld(activationKeys)) {
            HoldSkillInputTracker.notifyHoldStarted(skillId, activationKeys);
        } else {
            HoldSkillInputTracker.notifyHoldStarted(skillId, null);
        }

        // The generation check guards against a newer cast. The isHolding and id checks guard
        // against a manual release earlier in this same generation, since releasing does not bump
        // the generation.
        final int gen = castGeneration;
        ClientScheduler.schedule(maxHoldTicks, () -> {
            if (gen != castGeneration) return;
            if (isHolding && skillId.equals(currentSkillId)) {
                handleSkillRelease(skillId);
            }
        });
    }

    // -------------------------------------------------------------------------
    // Hold skill release
    // -------------------------------------------------------------------------

    /**
     * Called when the player releases the skill key (or when the max-hold
     * auto-release fires).
     *
     * <p>Validates that {@code skillId} matches the currently held skill, then
     * checks the charge percentage against {@link HoldableSkill#getMinChargePercent()}.
     * If the player released too early and
     * {@link HoldableSkill#canCancelWhileCharging()} is {@code true} the cast
     * is cancelled; otherwise it fires with the current charge percent.</p>
     *
     * <p>On a successful release the state transitions from
     * {@link SkillPhase#CHARGING} to {@link SkillPhase#ACTIVE}, the timing
     * is set from {@link HoldableSkill#getTimings(int)}, the action animation is
     * started, and phase transitions are scheduled.
     * {@link SkillReleasePayloadC2S} is sent with the charge percent.</p>
     *
     * @param skillId registry identifier of the skill being released
     */
    public void handleSkillRelease(class_2960 skillId) {
        // Drops releases that do not match an ongoing hold, e.g. the auto-release timer firing
        // after the key was already released.
        if (!isHolding || !skillId.equals(currentSkillId)) return;

        class_1657 player = localPlayer();
        if (player == null) return;

        Skill skill = SkillRegistry.getSkill(skillId);
        if (!(skill instanceof HoldableSkill holdable)) return;

        // Read before isHolding is cleared, because getChargePercent returns 0 once not holding.
        float chargePercent = getChargePercent();

        // E.g. with a minimum of 0.5, releasing at 0.3 cancels if the skill allows cancelling
        // while charging, and otherwise fires at 0.3 anyway. clearState runs while isHolding is
        // still true, so hold tracking is cleared too.
        if (chargePercent < holdable.getMinChargePercent() && holdable.canCancelWhileCharging()) {
            AnimationManager.stopCastActionAnimation();
            clearState();
            return;
        }

        // Cleared first, so a second release call or the pending auto-release timer stops at the
        // guard above.
        isHolding = false;
        currentPhase = SkillPhase.ACTIVE;
        SkillReleasePayloadC2S.send(skillId, chargePercent);

        currentAnimationSpeed = holdable.getAnimationSpeed(player);
        // Elapsed ticks and the recovery window are measured from the release, not from the start
        // of charging.
        skillStartClientTick = getClientTick();
        currentSkipOffset = 0;

        // Uses the level recorded when the hold started.
        SkillTimings rawTiming = holdable.getTimings(holdSkillLevel);
        currentTimings = rawTiming != null
                ? rawTiming.adjustForSpeed(currentAnimationSpeed) : null;

        class_2960 releaseAnimId = holdable.getActionAnimation(player);
        if (releaseAnimId != null)
            AnimationManager.startCastActionAnimation(releaseAnimId, currentAnimationSpeed, 0);

        holdable.playSound(player, holdable.getReleaseSound());
        // A released hold never skips ticks, so its boundaries run from zero.
        schedulePhaseTransitions(0);

    }

    // -------------------------------------------------------------------------
    // Charge progress
    // -------------------------------------------------------------------------

    /**
     * Returns the current charge progress as a value of at most {@code 1.0}.
     *
     * <p>Calculates {@code (currentTick - chargeStartTick) / chargeTimeTicks}
     * and clamps the result to the maximum of {@code 1.0}.  Returns
     * {@code 0.0} if the player is not currently holding a skill or if
     * {@code chargeTimeTicks} is zero.</p>
     *
     * @return charge progress, at most {@code 1.0}
     */
    public float getChargePercent() {
        // Guards against division by zero, e.g. 15 of 30 charge ticks gives 0.5 and 45 gives 1.0.
        // There is no lower clamp, so a tick before chargeStartTick gives a negative value.
        if (!isHolding || chargeTimeTicks <= 0) return 0f;
        int elapsed = getClientTick() - chargeStartTick;
        return Math.min(1f, (float) elapsed / chargeTimeTicks);
    }

    // -------------------------------------------------------------------------
    // Hold tick
    // -------------------------------------------------------------------------

    /**
     * Per-tick update for a charging skill. Does nothing if the player is not currently charging.
     *
     * <p>Looks up the current skill via {@link SkillRegistry}; if the skill
     * is a {@link HoldableSkill} it delegates to
     * {@link HoldableSkill#onHoldTick} so the skill can
     * run per-tick charge logic without the manager
     * needing direct knowledge of any specific skill.</p>
     */
    public void tickHoldSkill() {
        // Stops once the hold is released, since release clears isHolding and moves to ACTIVE.
        if (!isHolding || currentPhase != SkillPhase.CHARGING) return;

        class_1657 player = localPlayer();
        if (player == null) return;

        Skill skill = SkillRegistry.getSkill(currentSkillId);
        if (skill instanceof HoldableSkill holdable)
            holdable.onHoldTick(player, holdSkillLevel, getChargePercent());
    }

    // -------------------------------------------------------------------------
    // Phase management
    // -------------------------------------------------------------------------

    /**
     * Schedules {@link #transitionToPhase} calls for each boundary of the
     * current {@link SkillTimings}.
     *
     * <p>All tick values are reduced by {@code skipWindupTicks} so a chained
     * cast starts mid-animation in the correct phase.  Each lambda captures
     * the current {@code gen} value; if {@link #castGeneration} has advanced
     * by the time the lambda runs, it no-ops.  Without timings, the skill
     * completes after the current animation's duration.</p>
     *
     * <p>At the RECOVERY transition, {@link #transitionToPhase} also checks
     * for a pending chain skill and dispatches it if present.</p>
     *
     * @param skipWindupTicks ticks of windup already elapsed (from a chain);
     *                        subtracted from each phase boundary tick
     */
    private void schedulePhaseTransitions(int skipWindupTicks) {
        // Captured before anything is scheduled, so every lambda from this call compares against
        // this cast's generation.
        final int gen = castGeneration;

        if (currentSkillId == null) {
            Leklai.LOGGER.error("Can't schedule phase transitions because skillId is null!");
            return;
        }

        // Fallback without timings: ACTIVE at once, RECOVERY at 75% of the animation and
        // completion at its end. E.g. 20 ticks gives 15 and 20, and 7 ticks gives ceil(5.25) = 6
        // and 7. skipWindupTicks is not applied here.
        if (currentTimings == null) {
            currentPhase = SkillPhase.ACTIVE;
            int animDuration = AnimationManager.getCurrentAnimationDuration();
            ClientScheduler.schedule((int) Math.ceil(animDuration * 0.75), () -> transitionToPhase(gen, SkillPhase.RECOVERY));
            ClientScheduler.schedule(animDuration, () -> {
                // Completion checks the generation itself because it does not go through
                // transitionToPhase.
                if (gen != castGeneration) return;
                onSkillComplete();
            });
            return;
        }

        // Each boundary is shifted by the skip and clamped to be no earlier than the previous one.
        // E.g. boundaries 10, 18, 18, 30 with skip 4 become 6, 14, 14, 26, and with skip 12 they
        // become 0, 6, 6, 18. activeEnd only serves as a floor for recoveryStart; no timer fires
        // at it.
        int windupEnd = Math.max(0, currentTimings.windupEndTick() - skipWindupTicks);
        int activeEnd = Math.max(windupEnd, currentTimings.activeEndTick() - skipWindupTicks);
        int recoveryStart = Math.max(activeEnd, currentTimings.recoveryStartTick() - skipWindupTicks);
        int recoveryEnd = Math.max(recoveryStart, currentTimings.recoveryEndTick() - skipWindupTicks);

        // A windup fully consumed by the skip switches to ACTIVE now instead of scheduling a
        // zero-delay timer.
        if (windupEnd > 0) {
            ClientScheduler.schedule(windupEnd, () -> transitionToPhase(gen, SkillPhase.ACTIVE));
        } else {
            currentPhase = SkillPhase.ACTIVE;
        }
        ClientScheduler.schedule(recoveryStart, () -> transitionToPhase(gen, SkillPhase.RECOVERY));
        ClientScheduler.schedule(recoveryEnd, () -> {
            if (gen != castGeneration) return;
            onSkillComplete();
        });
    }

    /**
     * Advances {@code currentPhase} to {@code newPhase}, guarded by a
     * generation check so stale timers from a replaced cast are ignored.
     *
     * <p>When the new phase is {@link SkillPhase#RECOVERY} and a
     * {@link #pendingChainSkillId} has been staged, the pending skill is
     * immediately dispatched via {@link #dispatchSkill(class_2960, int, Skill,
     * boolean)} with {@code isChaining = true}.  {@link #clearPendingChain}
     * is called before dispatching to prevent re-entrancy.</p>
     *
     * @param expectedGeneration the generation captured when the timer was scheduled
     * @param newPhase           the phase to transition to
     */
    private void transitionToPhase(int expectedGeneration, SkillPhase newPhase) {
        // A cast replaced since scheduling leaves this timer as a no-op.
        if (expectedGeneration != castGeneration) return;
        currentPhase = newPhase;

        if (newPhase == SkillPhase.RECOVERY && pendingChainSkillId != null) {
            class_2960 chainId = pendingChainSkillId;
            int chainLevel = pendingChainSkillLevel;
            // Cleared before dispatch, so a failed registry lookup still drops the entry. Starting
            // the chained skill bumps the generation, which makes this cast's remaining timers
            // stale.
            clearPendingChain();
            Skill chainSkill = SkillRegistry.getSkill(chainId);
            if (chainSkill != null)
                dispatchSkill(chainId, chainLevel, chainSkill, true);
        }
    }

    /**
     * Called when the cast's final scheduled tick fires.
     *
     * <p>Notifies {@link LeklaiKeyBindings} via
     * {@link LeklaiKeyBindings#notifySkillCompleted()}, then delegates
     * to {@link #clearState()}.</p>
     */
    private void onSkillComplete() {
        LeklaiKeyBindings.notifySkillCompleted();
        clearState();
    }

    // -------------------------------------------------------------------------
    // Interruption
    // -------------------------------------------------------------------------

    /**
     * Interrupts the current skill if it is in a cancellable phase.
     *
     * <p>No-op if no active skill or if {@link #canBeInterrupted()} returns
     * {@code false}.  Plays the skill's interrupt sound if it is a
     * {@link CastableSkill}, sends
     * {@link SkillInterruptPayloadC2S}, stops the
     * current action animation, and clears all state.</p>
     */
    public void interruptSkill() {
        if (!isInAction() && !isHolding) return;
        if (!canBeInterrupted()) return;

        class_1657 player = localPlayer();
        if (player == null) return;

        // Only a CastableSkill plays an interrupt sound; a cancelled hold is silent.
        Skill skill = SkillRegistry.getSkill(currentSkillId);
        if (skill instanceof CastableSkill castable)
            castable.playSound(player, castable.getSkillInterruptSound());

        // The server is told before local state is cleared.
        SkillInterruptPayloadC2S.send();

        AnimationManager.stopCastActionAnimation();
        clearState();
    }

    // -------------------------------------------------------------------------
    // Queries
    // -------------------------------------------------------------------------

    /**
     * Returns {@code true} if the current skill is in a phase that permits
     * cancellation, and the {@link Skill} instance agrees.
     *
     * <p>For a {@link HoldableSkill} in {@link SkillPhase#CHARGING} the check
     * delegates to {@link HoldableSkill#canCancelWhileCharging()}.
     * For a {@link CastableSkill} both {@link CastableSkill#canBeInterrupt()}
     * and the {@link SkillPhase#WINDUP} phase requirement must be satisfied.</p>
     *
     * @return {@code true} if the current skill can be legitimately interrupted
     */
    public boolean canBeInterrupted() {
        if (!isInAction() && !isHolding) return false;
        Skill skill = SkillRegistry.getSkill(currentSkillId);
        // A charging hold is decided only by canCancelWhileCharging; after release it falls
        // through to the castable check.
        if (isHolding && currentPhase == SkillPhase.CHARGING)
            return skill instanceof HoldableSkill h && h.canCancelWhileCharging();
        // A castable can only be interrupted during WINDUP, never in ACTIVE or RECOVERY.
        return skill instanceof CastableSkill castable
                && (castable.canBeInterrupt() && currentPhase == SkillPhase.WINDUP);
    }

    /**
     * Returns {@code true} if a skill is either actively cast-animating or
     * being held.
     *
     * <p>Returns {@code false} immediately if {@code currentSkillId} is
     * {@code null}.</p>
     *
     * @return {@code true} if the player is committed to a skill action
     */
    public boolean isInAction() {
        if (currentSkillId == null) return false;
        // A hold counts as in action even when no cast animation is playing.
        if (isHolding) return true;
        // Otherwise the action ends as soon as the animation stops, even if timers have not yet
        // cleared the state.
        return AnimationManager.isCastActionAnimationPlaying();
    }

    /**
     * Returns {@code true} when the current cast is in the
     * {@link SkillPhase#RECOVERY} phase and inside its recovery window.
     *
     * <p>Uses the manually tracked {@code skillStartClientTick} plus the skip
     * offset to compute an effective elapsed tick, then queries
     * {@link SkillTimings#isInRecoveryWindow(int)}.
     * Returns {@code true} without a timing check if
     * {@code currentTimings} is {@code null}.</p>
     *
     * @return {@code true} if the player is in the recovery chain window
     */
    public boolean isInRecoveryWindow() {
        if (!isInAction() || currentPhase != SkillPhase.RECOVERY) return false;
        if (currentTimings != null) {
            // The offset is added so a chained cast is measured on its own timeline, e.g. started
            // at tick 1000, now 1012, offset 4 gives 16.
            int tick = (getClientTick() - skillStartClientTick) + currentSkipOffset;
            return currentTimings.isInRecoveryWindow(tick);
        }
        // Without timings, the whole RECOVERY phase counts as the window.
        return true;
    }

    /**
     * Returns the current {@link SkillPhase}, or {@link SkillPhase#IDLE} if no
     * skill is active.
     *
     * @return the active phase, or {@link SkillPhase#IDLE}
     */
    public SkillPhase getCurrentPhase() {
        // Reports IDLE whenever isInAction is false, even if currentPhase still holds an older
        // value.
        return isInAction() ? currentPhase : SkillPhase.IDLE;
    }

    /**
     * Returns the identifier of the current skill, or {@code null}
     * if no skill is active.
     *
     * @return the current skill identifier, or {@code null}
     */
    @Nullable
    public class_2960 getCurrentSkill() {
        return currentSkillId;
    }

    /**
     * Returns the adjusted {@link SkillTimings} for the current cast
     * (timing boundaries already adjusted for the animation speed), or
     * {@code null} if no timed cast is active.
     *
     * @return adjusted timings, or {@code null}
     */
    @Nullable
    public SkillTimings getCurrentTimings() {
        return currentTimings;
    }

    /**
     * Returns {@code true} if the player is currently holding the skill key
     * for a {@link HoldableSkill}.
     *
     * @return {@code true} if actively charging a held skill
     */
    public boolean isHolding() {
        return isHolding;
    }

    /**
     * Returns the number of ticks already consumed from the beginning of
     * the current cast animation (due to chain-start offsetting), or
     * {@code 0} for a fresh cast.
     *
     * @return windup skip offset in ticks
     */
    public int getSkipOffset() {
        return currentSkipOffset;
    }

    /**
     * Returns the animation playback speed multiplier applied to the current
     * cast, as reported by {@link CastableSkill#getAnimationSpeed} or
     * {@link HoldableSkill#getAnimationSpeed}.
     *
     * @return animation speed multiplier (1.0 = normal speed)
     */
    public float getAnimationSpeed() {
        return currentAnimationSpeed;
    }

    /**
     * Returns the maximum number of ticks the player may hold the skill key
     * before an automatic release fires.  Set during {@link #beginHoldSkill}
     * and zeroed by {@link #clearState()}.
     *
     * @return max hold duration in ticks
     */
    public int getMaxHoldTicks() {
        return maxHoldTicks;
    }

    /**
     * Returns the total number of ticks required to reach 100% charge,
     * as derived from {@link HoldableSkill#getChargeTimeSecs(int)} × 20.
     * Zeroed by {@link #clearState()}.
     *
     * @return charge-time duration in ticks
     */
    public int getChargeTimeTicks() {
        return chargeTimeTicks;
    }

    /**
     * Returns the number of ticks that have elapsed since the current
     * cast started, or {@code 0} if no skill is active.
     *
     * <p>Calculated as {@code getClientTick() - skillStartClientTick}.</p>
     *
     * @return elapsed ticks since cast start
     */
    public int getElapsedTicks() {
        // Excludes the skip offset, unlike isInRecoveryWindow.
        return isInAction() ? getClientTick() - skillStartClientTick : 0;
    }

    /**
     * Returns the number of ticks since the player started holding the skill
     * key, or {@code 0} if not currently holding.
     *
     * @return elapsed ticks since hold started
     */
    public int getHoldElapsedTicks() {
        return isHolding ? getClientTick() - chargeStartTick : 0;
    }

    /**
     * Returns {@code true} if the currently active {@link CastableSkill}
     * requests movement lock during its action phases.
     *
     * <p>Delegates to {@link CastableSkill#shouldLockMovement()} on the
     * current skill instance; returns {@code false} if no castable skill
     * is active.</p>
     *
     * @return {@code true} if movement should be locked for the current cast
     */
    public boolean shouldLockMovement() {
        var c = currentCastable();
        return c != null && c.shouldLockMovement();
    }

    /**
     * Returns {@code true} if the currently active {@link CastableSkill}
     * requests that mouse inputs are locked during the action.
     *
     * @return {@code true} if mouse inputs should be blocked
     */
    public boolean shouldLockInputDuringAction() {
        var c = currentCastable();
        return c != null && c.shouldLockMouseInputDuringAction();
    }

    /**
     * Returns {@code true} if the currently active {@link CastableSkill}
     * requests that mouse turning is locked during the action.
     *
     * @return {@code true} if camera rotation should be frozen
     */
    public boolean shouldLockTurnDuringAction() {
        var c = currentCastable();
        return c != null && c.shouldLockMouseTurnDuringAction();
    }

    // -------------------------------------------------------------------------
    // State management
    // -------------------------------------------------------------------------

    /**
     * Resets all transient state at the start of a new cast or hold and
     * advances the {@link #castGeneration} counter.
     *
     * <p>Clears any staged chain skill, sets the tracked skill and initial
     * phase, records the start tick, resets speed and offset, clears timing,
     * and increments the generation so that any pending lambdas from the
     * previous cast self-invalidate.</p>
     *
     * @param skillId      identifier of the skill being started
     * @param initialPhase the phase the cast begins in
     *                     ({@link SkillPhase#WINDUP} for cast,
     *                     {@link SkillPhase#CHARGING} for hold)
     */
    private void resetForNewCast(class_2960 skillId, SkillPhase initialPhase) {
        // A pending chain from the previous cast must not fire into the new one.
        clearPendingChain();
        currentSkillId = skillId;
        currentPhase = initialPhase;
        skillStartClientTick = getClientTick();
        currentAnimationSpeed = 1f;
        currentSkipOffset = 0;
        currentTimings = null;
        // Incremented last, so every lambda scheduled before this point now holds an older value.
        castGeneration++;
    }

    /**
     * Resets all tracked fields, clears any pending chain, and stops
     * hold-input tracking if a hold was in progress.
     *
     * <p>Called at the end of every skill lifecycle (complete, interrupt,
     * or cancellation during charge) to restore the manager to a clean
     * {@link SkillPhase#IDLE} state.</p>
     */
    private void clearState() {
        currentSkillId = null;
        currentPhase = SkillPhase.IDLE;
        skillStartClientTick = 0;
        currentTimings = null;
        currentAnimationSpeed = 1f;
        currentSkipOffset = 0;
        // Checked before isHolding is reset below, which would otherwise skip the tracker cleanup.
        if (isHolding) HoldSkillInputTracker.clearHoldTracking();
        isHolding = false;
        holdSkillLevel = 0;
        chargeStartTick = 0;
        chargeTimeTicks = 0;
        maxHoldTicks = 0;
        clearPendingChain();
    }

    /**
     * Nulls out the staged chain skill fields without affecting
     * {@code currentSkillId}.
     *
     * <p>Must be called before dispatching a chain skill in
     * {@link #transitionToPhase} to prevent re-entrant chaining.</p>
     */
    private void clearPendingChain() {
        pendingChainSkillId = null;
        pendingChainSkillLevel = 0;
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    /**
     * Returns the active skill cast as a {@link CastableSkill}, or
     * {@code null} if no skill is active or the active skill is not a
     * {@link CastableSkill}.
     *
     * <p>Used internally by the movement/input lock query methods.</p>
     *
     * @return the current {@link CastableSkill}, or {@code null}
     */
    @Nullable
    private CastableSkill currentCastable() {
        // Returns null once the animation stops, which releases the movement and input locks.
        if (!isInAction()) return null;
        Skill skill = SkillRegistry.getSkill(currentSkillId);
        return skill instanceof CastableSkill c ? c : null;
    }

    /**
     * Convenience accessor for the local client player.
     *
     * @return the local player, or {@code null} if not in a world
     */
    @Nullable
    private static class_1657 localPlayer() {return class_310.method_1551().field_1724;}

    /**
     * Returns the current client game tick as an {@code int},
     * or {@code 0} if the level is not yet loaded.
     *
     * @return current client tick
     */
    private int getClientTick() {
        class_310 mc = class_310.method_1551();
        // The level's tick counter narrowed to int; 0 before a level exists.
        return mc.field_1687 != null ? (int) mc.field_1687.method_75260() : 0;
    }


}
