package com.fenrolor.leklai.system.skill;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.LeklaiKeyBindings;
import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.client.input.HoldSkillInputTracker;
import com.fenrolor.leklai.client.util.ClientScheduler;
import com.fenrolor.leklai.common.network.server.SkillCastPayloadC2S;
import com.fenrolor.leklai.common.network.server.SkillInterruptPayloadC2S;
import com.fenrolor.leklai.common.network.server.SkillReleasePayloadC2S;
import com.fenrolor.leklai.system.loader.SkillAnimData;
import com.fenrolor.leklai.system.loader.SkillAnimDataRegistry;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

/**
 * Central skill casting state machine.
 *
 * <p><b>Single source of truth</b> for all skill casting on client.
 * Supports two skill types:
 * <ul>
 *   <li>{@link CastableSkill} — timed phases, client-side calculation</li>
 *   <li>{@link HoldableSkill} — charge/release mechanics</li>
 * </ul>
 *
 * <h3>Key Concepts:</h3>
 * <ul>
 *   <li><b>Chain Window:</b> During the active skill's recovery window,
 *       the next skill's animation can start (animation cancel feeling)</li>
 *   <li><b>Per-Skill Chain Preferences:</b> Each skill opts in via
 *       {@link CastableSkill#canBeChainedInto()}.</li>
 * </ul>
 *
 * @see SkillActivation
 * @see SkillTimings
 */
@Environment(EnvType.CLIENT)
public class SkillCastingManager {

    // ========== SINGLETON ==========

    private static SkillCastingManager instance;

    /**
     * Lazily created on first call.
     */
    public static SkillCastingManager getInstance() {
        if (instance == null) {
            instance = new SkillCastingManager();
        }
        return instance;
    }

    // ========== STATE ==========

    @Nullable private class_2960 currentSkillId;
    private SkillPhase currentPhase = SkillPhase.IDLE;
    private int skillStartClientTick;
    @Nullable private SkillTimings currentTimings;
    private float currentAnimationSpeed = 1.0f; // Animation playback speed multiplier
    private int currentSkipOffset; // Game Ticks skipped at animation start (for windup-skip)
    private int castGeneration; // Incremented per cast; tick callbacks check this to detect invalidation
    private boolean isHolding; // Whether currently holding a HoldableSkill
    private int holdSkillLevel; // Skill level of current holdable skill
    private int chargeStartTick; // Client tick when charge started
    private int chargeTimeTicks; // Charge duration in ticks
    private int maxHoldTicks; // Maximum hold duration in ticks

    // Pending chain (executed on entering recovery)
    @Nullable private class_2960 pendingChainSkillId;
    private int pendingChainSkillLevel;

    // ========== PUBLIC API: INPUT HANDLING ==========

    /**
     * Main entry point for skill activation keys.
     * Routes to appropriate handler based on skill type.
     *
     * @param skillId Skill to activate
     * @param level Skill level
     */
    public void handleSkillInput(class_2960 skillId, int level) {
        class_1657 player = localPlayer();
        // No local player (no world loaded), so the input is ignored.
        if (player == null) return;

        // Block new skill input while charging
        if (isHolding && currentPhase == SkillPhase.CHARGING) {
            // While charging, every new skill input is dropped, including other skills. Charging
            // ends through handleSkillRelease or interruptSkill.
            return;
        }

        // Phase-independent gates (mana / cooldown / shield / state / attackMode).
        // PERFORMING_SKILL is deferred to the phase-aware block below.
        var check = SkillUsabilityChecker.checkClientUsability(player, skillId, level);
        // PERFORMING_SKILL is let through so the chain rules below can decide. Every other failure
        // shows its message and stops.
        if (!check.isUsable() && check.result != SkillUsabilityChecker.SkillUsabilityResult.PERFORMING_SKILL) {
            check.showFailMessage(player);
            return;
        }

        Skill skill = SkillRegistry.getSkill(skillId);
        // An unknown id is ignored silently.
        if (skill == null) return;

        // Decision tree:
        //   not in action → start fresh (no chain semantics)
        //   same skill in action → reject
        //   recovery window → chain if the skill opts in
        if (!isInAction()) {
            // A fresh start never skips windup: isChaining false gives skipTicks 0.
            dispatchSkill(skillId, level, skill, /* isChaining = */ false);
            return;
        }

        // Same skill currently in action — block.
        if (skillId.equals(currentSkillId)) {
            // Pressing the active skill again is ignored, even inside its recovery window.
            return;
        }

        // Chain attempt: only during the recovery window and if the skill opts in.
        if (isInRecoveryWindow() && skill instanceof CastableSkill castable
                && castable.canBeChainedInto()) {
            // Outside the recovery window, or when the skill opts out, the input is dropped, not
            // queued.
            dispatchSkill(skillId, level, skill, /* isChaining = */ true);
        }
    }

    /**
     * Routes a accepted skill activation to the per-type entry point. When
     * {@code isChaining} is true the new skill's animation will skip the
     * configured {@code getSkipWindupTicks()} ticks of its wind-up so it
     * starts mid-animation, matching the cancel-and-restart feel.
     */
    private void dispatchSkill(class_2960 skillId, int level, Skill skill, boolean isChaining) {
        class_1657 player = localPlayer();
        if (player == null) return;

        // Fails silently, unlike the usability check above, which shows a message.
        if (!skill.canUse(player, level)) return;

        if (skill instanceof HoldableSkill holdable) {
            beginHoldSkill(skillId, level, holdable, isChaining);
        } else if (skill instanceof CastableSkill castable) {
            int skipTicks = 0;
            if (isChaining) {
                // Per-skill override takes precedence; fall through to the
                // animation data's value if the skill left it at 0.
                skipTicks = castable.getSkipWindupTicks();
                if (skipTicks == 0) {
                    class_2960 animId = castable.getActionAnimation(localPlayer());
                    SkillAnimData animData = animId != null
                            ? SkillAnimDataRegistry.INSTANCE.get(animId)
                            : null;
                    // Only a positive animation-data value replaces the zero.
                    if (animData != null && animData.skipWindupTicks() > 0) {
                        skipTicks = animData.skipWindupTicks();
                    }
                }
            }
            // skipTicks is still in game ticks here. beginCastSkill converts it to the
            // animation-tick domain.
            beginCastSkill(skillId, level, skipTicks);
        }
    }


    // ========== PUBLIC API: CASTABLE SKILLS ==========

    private void beginCastSkill(class_2960 skillId, int level, int skipWindupTicks) {
        class_1657 player = localPlayer();
        if (player == null) return;

        Skill skill = SkillRegistry.getSkill(skillId);
        if (skill == null) return;

        // Must run before the speed is read and before anything is scheduled. It resets the speed
        // to 1.0 and bumps castGeneration, so callbacks left from the previous cast are ignored.
        resetForNewCast(skillId, SkillPhase.WINDUP);

        if (skill instanceof CastableSkill castable) {
            // Skip conversion example: 6 game ticks at speed 1.5 gives round(6 / 1.5) = 4
            // animation ticks. At speed 0 or less it stays 6.
            currentAnimationSpeed = castable.getAnimationSpeed(player);
            // skipWindupTicks defined in Game Ticks (20/sec)
            // Convert to animation-tick domain for timings comparison
            currentSkipOffset = currentAnimationSpeed > 0
                    ? Math.round(skipWindupTicks / currentAnimationSpeed)
                    : skipWindupTicks;

            class_2960 animId = castable.getActionAnimation(player);
            SkillAnimData animData = animId != null
                    ? SkillAnimDataRegistry.INSTANCE.get(animId)
                    : null;

            // Resolve base timings: skill-override → animation data → null (animation-duration fallback)
            SkillTimings raw = castable.getTimings(level);
            // Resolution order: the skill's own timings, then animation data, then null.
            if (raw == null && animData != null && animData.hasTimings()) raw = animData.timings();
            // Null timings make schedulePhaseTransitions use the animation-duration fallback
            // timer.
            currentTimings = raw != null ? raw.adjustForSpeed(currentAnimationSpeed) : null;

            if (animId != null) {
                // The animation receives the raw game-tick skip. The phase schedule below uses the
                // converted currentSkipOffset.
                boolean accepted = AnimationManager.startCastActionAnimation(
                        animId, currentAnimationSpeed, skipWindupTicks, castable.getAnimationFadeInTicks());

                // If the animation is refused, no sound plays and no phase callbacks are
                // scheduled, though the state was already reset and the server is still notified.
                if (accepted) {
                    castable.playSound(player, castable.getSkillStartSound());
                    schedulePhaseTransitions(currentSkipOffset);
                }
            }

        }

        // The server receives the unconverted game-tick skip value.
        SkillCastPayloadC2S.send(skillId, skipWindupTicks);
    }

    // ========== PUBLIC API: HOLDABLE SKILLS ==========

    private void beginHoldSkill(class_2960 skillId, int level, HoldableSkill holdable, boolean isChaining) {
        class_1657 player = localPlayer();
        if (player == null) return;

        // Bumps castGeneration, which also makes an earlier hold's auto-release callback stale.
        resetForNewCast(skillId, SkillPhase.CHARGING);
        isHolding = true;
        holdSkillLevel = level;
        chargeStartTick = getClientTick();

        // Convert charge time to ticks
        float chargeSeconds = holdable.getChargeTimeSecs(level);
        // Example: 1.5 s becomes 30 ticks. A result of 0 makes getChargePercent always return 0.
        chargeTimeTicks = Math.round(chargeSeconds * 20); // 1 sec = 20 ticks

        float holdMaxSeconds = holdable.getMaxHoldTimeSecs(level);
        // A result of 0 schedules the auto-release with a delay of 0.
        maxHoldTicks = Math.round(holdMaxSeconds * 20); // 1 sec = 20 ticks

        class_2960 holdAnimId = holdable.getHoldAnimation(player);
        if (holdAnimId != null) {
            // The hold animation always plays at speed 1.0 with no skip, even when chaining.
            AnimationManager.startCastActionAnimation(holdAnimId, 1.0f, 0);
        }

        holdable.playSound(player, holdable.getChargeStartSound());

        // For holdable skills the second field carries a chaining flag (1 or 0), not a tick count.
        SkillCastPayloadC2S.send(skillId, isChaining ? 1 : 0);
        int[] activationKeys = holdable.getActivationKeys();
        // An empty key array, or keys already released, is tracked with null keys.
        if (activationKeys.length > 0 && HoldSkillInputTracker.areKeysHeld(activationKeys)) {
            // Activation keys still held — track them
            HoldSkillInputTracker.notifyHoldStarted(skillId, activationKeys);
        } else {
            // No keys held — track without keys
            HoldSkillInputTracker.notifyHoldStarted(skillId, null);
        }

        // Auto-release after maxHoldTicks
        int gen = castGeneration;
        // The isHolding and id checks also cover a cleared state, since clearState does not change
        // castGeneration.
        ClientScheduler.schedule(maxHoldTicks, () -> {
            if (gen != castGeneration) return;
            if (isHolding && skillId.equals(currentSkillId)) {
                handleSkillRelease(skillId);
            }
        });
    }

    /**
     * Handles release of a holdable skill (keys up or max hold reached).
     *
     * @param skillId Skill being released
     */
    public void handleSkillRelease(class_2960 skillId) {
        // A late or duplicate release, such as a key-up after auto-release, does nothing.
        if (!isHolding || !skillId.equals(currentSkillId)) {
            return;
        }

        class_1657 player = localPlayer();
        if (player == null) return;

        Skill skill = SkillRegistry.getSkill(skillId);

        if (!(skill instanceof HoldableSkill holdable)) return;

        // Must be read before isHolding is set to false, because getChargePercent returns 0 when
        // not holding.
        float chargePercent = getChargePercent();

        // Check if cancelled early
        if (chargePercent < holdable.getMinChargePercent() && holdable.canCancelWhileCharging()) {
            // Don't cast, just cancel
            AnimationManager.stopCastActionAnimation();
            // No release or interrupt payload is sent on this path.
            clearState();
            return;
        }

        // Release the skill
        isHolding = false;
        // Release goes straight to ACTIVE with no WINDUP. The generation is kept, so only the
        // isHolding check stops the pending auto-release.
        currentPhase = SkillPhase.ACTIVE;

        // Notify server of the release with the reached charge
        SkillReleasePayloadC2S.send(skillId, chargePercent);

        currentAnimationSpeed = holdable.getAnimationSpeed(player);
        // Phase timings and elapsed ticks are measured from the release, not from the charge
        // start.
        skillStartClientTick = getClientTick();
        currentSkipOffset = 0;

        class_2960 releaseAnimId = holdable.getActionAnimation(player);
        SkillAnimData animData = releaseAnimId != null
                ? SkillAnimDataRegistry.INSTANCE.get(releaseAnimId)
                : null;
        // Uses the level stored when charging began.
        SkillTimings raw = holdable.getTimings(holdSkillLevel);
        if (raw == null && animData != null && animData.hasTimings()) raw = animData.timings();
        currentTimings = raw != null ? raw.adjustForSpeed(currentAnimationSpeed) : null;

        if (releaseAnimId != null) {
            AnimationManager.startCastActionAnimation(releaseAnimId, currentAnimationSpeed, 0);
        }

        holdable.playSound(player, holdable.getReleaseSound());
        // Uses the release timings, or the animation-duration fallback when they are null.
        schedulePhaseTransitions(0); // Holdable doesn't support skip offset
    }

    /**
     * Gets current charge percentage (0-1).
     */
    public float getChargePercent() {
        // Example: 15 of 30 ticks gives 0.5. After 45 ticks the result is clamped to 1.0.
        if (!isHolding || chargeTimeTicks <= 0) return 0;

        int elapsed = getClientTick() - chargeStartTick;
        return Math.min(1.0f, (float) elapsed / chargeTimeTicks);
    }

    /**
     * Tick current holdable skill (for charge effects).
     */
    public void tickHoldSkill() {
        if (!isHolding || currentPhase != SkillPhase.CHARGING) return;

        class_1657 player = localPlayer();
        if (player == null) return;

        Skill skill = SkillRegistry.getSkill(currentSkillId);
        if (skill instanceof HoldableSkill holdable) {
            holdable.onHoldTick(player, holdSkillLevel, getChargePercent());
        }
    }

    // ========== PHASE TRANSITIONS ==========

    /**
     * Schedules phase transitions via ClientScheduler instead of per-frame checks.
     * Timings are adjusted for animation speed and skip offset.
     *
     * @param skipWindupTicks Ticks skipped at animation start, in the animation-tick domain
     */
    private void schedulePhaseTransitions(int skipWindupTicks) {
        // Captured so that callbacks from a superseded cast are ignored.
        int gen = castGeneration;

        if(currentSkillId == null){
            Leklai.LOGGER.error("Can't schedule phase transitions because skillId is null!");
            return;
        }

        // No timings = fallback blind timer using animation duration
        if (currentTimings == null) {
            // Fallback with no timings: the cast is ACTIVE at once.
            currentPhase = SkillPhase.ACTIVE;
            int animDuration = AnimationManager.getCurrentAnimationDuration();
            // Example: a duration of 40 gives RECOVERY at 30 and completion at 40. A duration of
            // 30 gives RECOVERY at ceil(22.5) = 23.
            ClientScheduler.schedule((int) Math.ceil(animDuration * 0.75), () -> transitionToPhase(gen, SkillPhase.RECOVERY));
            ClientScheduler.schedule(animDuration, () -> {
                if (gen != castGeneration) return;
                onSkillComplete();
            });
            return;
        }

        // Each boundary is shifted by the skip and clamped to be non-decreasing. Example:
        // 10/20/20/30 with skip 12 gives 0/8/8/18.
        int windupEnd = Math.max(0, currentTimings.windupEndTick() - skipWindupTicks);
        int activeEnd = Math.max(windupEnd, currentTimings.activeEndTick() - skipWindupTicks);
        int recoveryStart = Math.max(activeEnd, currentTimings.recoveryStartTick() - skipWindupTicks);
        int recoveryEnd = Math.max(recoveryStart, currentTimings.recoveryEndTick() - skipWindupTicks);

        // A windup fully skipped, or of zero length, sets ACTIVE synchronously instead of through
        // the scheduler.
        if (windupEnd > 0) {
            ClientScheduler.schedule(windupEnd, () -> transitionToPhase(gen, SkillPhase.ACTIVE));
        } else {
            currentPhase = SkillPhase.ACTIVE;
        }

        // RECOVERY triggers chain execution via transitionToPhase
        ClientScheduler.schedule(recoveryStart, () -> transitionToPhase(gen, SkillPhase.RECOVERY));
        // onSkillComplete has no generation check of its own, so the check is done here.
        ClientScheduler.schedule(recoveryEnd, () -> {
            if (gen != castGeneration) return;
            onSkillComplete();
        });
    }

    /**
     * Transitions to a new skill phase. Only fires chain on RECOVERY entry.
     *
     * @param expectedGeneration Cast generation at scheduling time — stale callbacks are ignored
     * @param newPhase Target phase
     */
    private void transitionToPhase(int expectedGeneration, SkillPhase newPhase) {
        // Ignores callbacks from a cast that has since been replaced.
        if (expectedGeneration != castGeneration) return;

        currentPhase = newPhase;

        // The pending chain is cleared before dispatch. Dispatch resets for a new cast and bumps
        // castGeneration, so the old cast's remaining callbacks are ignored.
        if (newPhase == SkillPhase.RECOVERY && pendingChainSkillId != null) {
            class_2960 chainId = pendingChainSkillId;
            int chainLevel = pendingChainSkillLevel;
            clearPendingChain();

            Skill chainSkill = SkillRegistry.getSkill(chainId);
            if (chainSkill != null) {
                dispatchSkill(chainId, chainLevel, chainSkill, /* isChaining = */ true);
            }
        }
    }

    private void onSkillComplete() {
        // Key bindings are notified before the state is cleared.
        LeklaiKeyBindings.notifySkillCompleted();
        clearState();
    }

    public void interruptSkill() {
        if (!isInAction() && !isHolding){
            return;
        }
        if (!canBeInterrupted()) {
            return;
        }

        class_1657 player = localPlayer();
        if (player == null) return;

        Skill skill = SkillRegistry.getSkill(currentSkillId);
        if (skill instanceof CastableSkill castable) {
            castable.playSound(player, castable.getSkillInterruptSound());
        }

        // The server is notified before the local animation is stopped and the state cleared.
        SkillInterruptPayloadC2S.send();
        AnimationManager.stopCastActionAnimation();

        clearState();
    }


    public boolean canBeInterrupted() {
        if (!isInAction() && !isHolding) return false;

        Skill skill = SkillRegistry.getSkill(currentSkillId);
        // While charging, only a holdable that allows cancelling can be interrupted.
        if (isHolding && currentPhase == SkillPhase.CHARGING) {
            return skill instanceof HoldableSkill holdable && holdable.canCancelWhileCharging();
        }
        // A castable can be interrupted only in WINDUP, and only if it opts in.
        return skill instanceof CastableSkill castable && (castable.canBeInterrupt() && currentPhase == SkillPhase.WINDUP);
    }


    // ========== QUERIES ==========

    public boolean isInAction() {
        if (currentSkillId == null) return false;
        // Holding counts as in action even without an animation. Otherwise this depends only on
        // the cast animation, so currentPhase can be stale once the animation ends.
        if (isHolding) return true; // Always in action while holding
        return AnimationManager.isCastActionAnimationPlaying();
    }

    /**
     * Whether the current active skill is in its recovery window.
     *
     * <p>Returns {@code true} only when:
     * <ol>
     *   <li>There is an active skill.</li>
     *   <li>The active skill is in the {@link SkillPhase#RECOVERY} phase.</li>
     *   <li>If the skill provided timings, the current effective tick
     *       (elapsed ticks plus skip offset) is within their recovery window.</li>
     * </ol>
     */
    public boolean isInRecoveryWindow() {
        if (!isInAction() || currentPhase != SkillPhase.RECOVERY) return false;

        if (currentTimings != null) {
            int elapsed = getClientTick() - skillStartClientTick;
            // Example: 5 elapsed ticks plus a skip offset of 4 gives an effective tick of 9.
            int effectiveTick = elapsed + currentSkipOffset;
            return currentTimings.isInRecoveryWindow(effectiveTick);
        }

        // Fallback: no timings — allow chain whenever in recovery phase
        return true;
    }

    public SkillPhase getCurrentPhase() {
        // Reports IDLE once the animation has stopped, even if currentPhase was never reset.
        return isInAction() ? currentPhase : SkillPhase.IDLE;
    }

    @Nullable
    public class_2960 getCurrentSkill() {
        return currentSkillId;
    }

    @Nullable
    public SkillTimings getCurrentTimings() {
        return currentTimings;
    }


    /**
     * Whether currently holding a HoldableSkill.
     */
    public boolean isHolding() {
        return isHolding;
    }

    /**
     * Tick offset skipped at animation start (for cancel/combo).
     */
    public int getSkipOffset() {
        return currentSkipOffset;
    }

    /**
     * Current animation playback speed multiplier.
     */
    public float getAnimationSpeed() {
        return currentAnimationSpeed;
    }

    /**
     * Maximum hold duration in ticks (for charge bar progress).
     */
    public int getMaxHoldTicks() {
        return maxHoldTicks;
    }

    /**
     * Charge duration in ticks (for charge bar progress).
     */
    public int getChargeTimeTicks() {
        return chargeTimeTicks;
    }

    /**
     * Elapsed ticks since skill cast started (for UI timing).
     */
    public int getElapsedTicks() {
        // 0 when not in action. For a holdable this counts from the release.
        return isInAction() ? getClientTick() - skillStartClientTick : 0;
    }

    /**
     * Elapsed ticks since charge started (for charge bar progress).
     */
    public int getHoldElapsedTicks() {
        return isHolding ? getClientTick() - chargeStartTick : 0;
    }

    // ========== MOVEMENT LOCKING ==========

    /**
     * Check if movement should be locked by an active castable skill.
     */
    public boolean shouldLockMovement() {
        CastableSkill castable = currentCastable();
        // Null, so no lock, once the cast animation has stopped.
        if (castable != null && castable.shouldLockMovement()) return true;

        return false;
    }

    /**
     * Does the active skill lock mouse input during its action window?
     */
    public boolean shouldLockInputDuringAction() {
        CastableSkill castable = currentCastable();
        if (castable != null && castable.shouldLockMouseInputDuringAction()) return true;

        return false;
    }

    /**
     * Does the active skill lock mouse-turn during its action window?
     */
    public boolean shouldLockTurnDuringAction() {
        CastableSkill castable = currentCastable();
        if (castable != null && castable.shouldLockMouseTurnDuringAction()) return true;

        return false;
    }

    // ========== INTERNAL HELPERS ==========

    /**
     * Resets state and increments generation for a new cast.
     * All pending tick callbacks from the previous cast will be ignored.
     *
     * @param skillId New active skill
     * @param initialPhase Starting phase
     */
    private void resetForNewCast(class_2960 skillId, SkillPhase initialPhase) {
        // A pending chain never carries over into a new cast.
        clearPendingChain();
        currentSkillId = skillId;
        currentPhase = initialPhase;
        skillStartClientTick = getClientTick();
        currentAnimationSpeed = 1.0f;
        currentSkipOffset = 0;
        currentTimings = null;
        // Incremented last. Callbacks scheduled after this call capture the new value.
        castGeneration++;
    }

    private void clearState() {
        currentSkillId = null;
        currentPhase = SkillPhase.IDLE;
        skillStartClientTick = 0;
        currentTimings = null;
        currentAnimationSpeed = 1.0f;
        currentSkipOffset = 0;
        // The tracker is cleared only when it was tracking a hold.
        if (isHolding) HoldSkillInputTracker.clearHoldTracking();
        isHolding = false;
        holdSkillLevel = 0;
        chargeStartTick = 0;
        chargeTimeTicks = 0;
        maxHoldTicks = 0;
        clearPendingChain();
    }

    private void clearPendingChain() {
        pendingChainSkillId = null;
        pendingChainSkillLevel = 0;
    }

    // ========== HELPERS ==========

    @Nullable
    private CastableSkill currentCastable() {
        if (!isInAction()) return null;
        Skill skill = SkillRegistry.getSkill(currentSkillId);
        return skill instanceof CastableSkill c ? c : null;
    }

    @Nullable
    private static class_1657 localPlayer() {
        // Null when no player is loaded.
        return class_310.method_1551().field_1724;
    }

    private int getClientTick() {
        class_310 mc = class_310.method_1551();
        // Returns 0 while no world is loaded, so elapsed-tick values taken across a world change
        // are not meaningful.
        return mc.field_1687 != null ? (int) mc.field_1687.method_75260() : 0;
    }
}
