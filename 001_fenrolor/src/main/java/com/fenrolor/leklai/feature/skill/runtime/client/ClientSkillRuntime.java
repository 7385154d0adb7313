package com.fenrolor.leklai.feature.skill.runtime.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.client.input.DirectionalInput;
import com.fenrolor.leklai.client.input.SkillHoldInput;
import com.fenrolor.leklai.client.util.ClientScheduler;
import com.fenrolor.leklai.common.api.entity.MouseInputLock;
import com.fenrolor.leklai.common.api.entity.MovementLock;
import com.fenrolor.leklai.common.network.server.SkillCastPayloadC2S;
import com.fenrolor.leklai.common.network.server.SkillInterruptPayloadC2S;
import com.fenrolor.leklai.feature.skill.api.DirectionalCastInputSkill;
import com.fenrolor.leklai.feature.skill.api.Skill;
import com.fenrolor.leklai.feature.skill.api.SkillPhase;
import com.fenrolor.leklai.feature.skill.api.SkillRegistry;
import com.fenrolor.leklai.feature.skill.api.SkillSounds;
import com.fenrolor.leklai.feature.skill.context.SkillCastContext;
import com.fenrolor.leklai.feature.skill.context.SkillCastInput;
import com.fenrolor.leklai.feature.skill.context.WeaponStyle;
import com.fenrolor.leklai.feature.skill.plan.CastPlan;
import com.fenrolor.leklai.feature.skill.plan.CastTimeline;
import com.fenrolor.leklai.feature.skill.plan.HoldPlan;
import com.fenrolor.leklai.feature.skill.plan.ScheduledSkillAction;
import com.fenrolor.leklai.feature.skill.type.ActiveSkillType;
import com.fenrolor.leklai.feature.skill.type.CastSkill;
import com.fenrolor.leklai.feature.skill.type.HoldCastSkill;
import com.fenrolor.leklai.feature.skill.type.InstantSkill;
import com.fenrolor.leklai.feature.skill.type.ToggleSkill;
import com.fenrolor.leklai.feature.skill.validation.SkillUseValidator;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranimcore.animation.QueuedAnimation;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * Client-side skill runtime for cast timelines, hold/charge flows,
 * recovery handling, and local input locking.
 */
@Environment(EnvType.CLIENT)
public class ClientSkillRuntime implements MovementLock, MouseInputLock {
    private static final ClientSkillRuntime INSTANCE = new ClientSkillRuntime();

    /** Live cast/hold state machine shared with the runtime. */
    private final ClientCastState state = new ClientCastState();

    /** Skill queued for recovery-window chaining. */
    private @Nullable Identifier pendingChainSkillId;
    private int pendingChainSkillLevel;

    /** True when a skill completed and the input drain has not been consumed yet. */
    private boolean drainPending = false;

    /** Hold/charge timing and release behavior for hold skills. */
    private final ClientHoldCastRuntime holdController;

    public ClientSkillRuntime() {
        // The hold runtime gets this runtime's phase scheduler, so a hold skill runs the same
        // windup, active and recovery timeline as a cast skill.
        this.holdController = new ClientHoldCastRuntime(state, this::schedulePhaseTransitions);
    }

    /** Resolves startup skip only for chained casts. */
    private static int resolveSkipWindupTicks(CastPlan plan, boolean chaining) {
        // Non-chained casts always start from windup tick 0. Only a chain may skip part of the
        // startup.
        return chaining ? plan.chainSkip() : 0;
    }

    /// 获取客户端运行时单例
    public static ClientSkillRuntime getInstance() {
        return INSTANCE;
    }

    /// Returns the local client player, or null if there is none.
    private static @Nullable Player localPlayer() {
        return Minecraft.getInstance().player;
    }

    /** Current world game time on the client, or 0 when no level is loaded. */
    private static int getClientTick() {
        Minecraft mc = Minecraft.getInstance();
        // Game time is a long narrowed to int. Every elapsed-tick calculation here subtracts two
        // values read through this method.
        return mc.level != null ? (int) mc.level.getGameTime() : 0;
    }

    // ================================================================
    // Skill Activation
    // ================================================================

    /** Activates or chains a skill after local validation and hold-stage rules. */
    public void handleSkillInput(Identifier skillId, int skillLevel, SkillUseValidator.SkillUseCheck check) {
        Player player = localPlayer();
        if (player == null) return;

        // Early exit if holding and charging
        if (state.isHolding() && state.currentPhase() == SkillPhase.CHARGING) return;

        // No point sending if preflight already says it's impossible.
        if (!check.isUsable()) return;

        Skill skill = SkillRegistry.getSkill(skillId);
        if (skill == null) return;

        // Recovery-window activation: dispatch right away, chaining if a different skill is in action.
        if (check.isRecoveryWindowActivation()) {
            // Pressing the same skill again inside its own recovery window is not a chain, so it
            // gets no windup skip.
            boolean chaining = isInAction() && !skillId.equals(state.currentSkillId());
            dispatchSkill(skillId, skillLevel, skill, chaining, true);
            return;
        }

        // Block activation during other actions.
        if (isInAction()) {
            return;
        }

        dispatchSkill(skillId, skillLevel, skill, false, false);
    }

    /** Starts the selected skill type using its authored cast or hold plan. */
    private void dispatchSkill(
            Identifier skillId, int skillLevel, Skill skill, boolean chaining, boolean recoveryCast
    ) {
        Player player = localPlayer();
        if (player == null) return;
        if (skill.isActivationBlocked(player, skillLevel)) return;

        if (skill instanceof ActiveSkillType active) {
            // The start sound plays for every active skill type before dispatch, and only after
            // the activation-block check passed.
            if (skill instanceof SkillSounds soundTriggerable) {
                soundTriggerable.playSound(player, soundTriggerable.getSkillStartSound());
            }
            switch (active) {
                case HoldCastSkill holdCastSkill -> beginHoldCastSkill(skillId, skillLevel, holdCastSkill, recoveryCast);
                case ToggleSkill ignored -> {
                    clearPendingChain();
                    // Toggle skills enter no client state. The skill is only sent to the server,
                    // with no windup skip.
                    SkillCastPayloadC2S.send(skillId, 0, recoveryCast, SkillCastInput.NONE);
                }
                case CastSkill cast -> beginCastSkillFromPlan(skillId, skillLevel, cast, chaining, recoveryCast);
                case InstantSkill instant -> {
                    clearPendingChain();
                    // Instant skills hold the state only long enough to send the payload and then
                    // return to idle. They never set drainPending.
                    state.enterInstant(skillId, getClientTick());
                    SkillCastInput castInput = instant instanceof DirectionalCastInputSkill
                            ? DirectionalInput.captureMovementInput(Minecraft.getInstance())
                            : SkillCastInput.NONE;
                    SkillCastPayloadC2S.send(skillId, 0, recoveryCast, castInput);
                    clearState();
                }
            }
        }
    }

    /** Builds a client preview plan, starts cast animation, and schedules timeline transitions. */
    private void beginCastSkillFromPlan(
            Identifier skillId, int skillLevel, CastSkill castSkill, boolean chaining, boolean recoveryCast
    ) {
        Player player = localPlayer();
        if (player == null) return;

        clearPendingChain();
        SkillCastInput castInput = castSkill instanceof DirectionalCastInputSkill
                ? DirectionalInput.captureMovementInput(Minecraft.getInstance())
                : SkillCastInput.NONE;
        SkillCastContext clientCtx = SkillCastContext.clientPreview(player.getUUID(), skillLevel, castInput);
        // Weapon style must be in the context before createCastPlan, so the plan can depend on the
        // held item.
        clientCtx.put(WeaponStyle.CONTEXT_KEY, WeaponStyle.resolve(player.getMainHandItem()));
        CastPlan plan = castSkill.createCastPlan(clientCtx);
        int skipWindupTicks = resolveSkipWindupTicks(plan, chaining);
        float speed = plan.animation().speed();
        // Convert skipped windup ticks into speed-scaled ticks
        int skipOffset = speed > 0 ? Math.round((float) skipWindupTicks / speed) : skipWindupTicks;
        // All later timeline ticks are in speed-scaled time. They are stored alongside the scaled
        // skip offset that isInRecoveryWindow adds back.
        CastTimeline timings = plan.timeline().adjustForSpeed(speed);
        // Enter unified windup state with timings and offset
        state.enterWindup(skillId, getClientTick(), timings, speed, skipOffset);
        // Store resolved plan for actions
        state.setCurrentPlan(plan);

        // Start animation
        if (plan.animation().hasAnimation()) {
            // Phase transitions are scheduled only when the cast animation actually started.
            if (AnimationManager.startCastActionAnimation(plan.animation()
                    .id(), speed, skipWindupTicks, plan.animation()
                    .fadeInTicks())) {
                schedulePhaseTransitions(skipOffset);
            }
        } else {
            schedulePhaseTransitions(skipOffset);
        }

        // Send payload to server
        SkillCastPayloadC2S.send(skillId, skipWindupTicks, recoveryCast, castInput);
    }

    private void beginHoldCastSkill(
            Identifier skillId, int skillLevel, HoldCastSkill holdCastSkill, boolean recoveryCast
    ) {
        Player player = localPlayer();
        if (player == null) return;

        clearPendingChain();
        SkillCastInput castInput = holdCastSkill instanceof DirectionalCastInputSkill
                ? DirectionalInput.captureMovementInput(Minecraft.getInstance())
                : SkillCastInput.NONE;
        SkillCastContext clientCtx = SkillCastContext.clientPreview(player.getUUID(), skillLevel, castInput);
        HoldPlan plan = holdCastSkill.createHoldPlan(clientCtx);
        state.setCurrentHoldPlan(plan);
        holdController.startWithPlan(
                skillId,
                skillLevel,
                holdCastSkill,
                plan,
                castInput,
                recoveryCast
        );
    }

    /// Called when the activation key is released during a hold skill.
    public void handleSkillRelease(Identifier skillId) {
        holdController.release(skillId);
    }

    /// Get the current charge percentage.
    public float getChargePercent() {
        return holdController.getChargePercent();
    }

    /// Client-side tick for the hold controller.
    public void tickHoldSkill() {
        holdController.tickHold();
    }

    // ================================================================
    // Phase Transitions (Scheduler Callbacks)
    // ================================================================

    /// Schedules phase transitions using the current state's timing configuration.
    ///
    /// @param skipWindupTicks Ticks of windup to skip
    private void schedulePhaseTransitions(int skipWindupTicks) {
        // Each scheduled callback captures this cast and runs only while it is still the active
        // one. Callbacks left over from an interrupted or replaced cast then do nothing.
        ClientActiveCast scheduledCast = state.activeCast();
        if (scheduledCast == null) return;
        if (state.currentSkillId() == null) {
            Leklai.LOGGER.error("Can't schedule phase transitions because skillId is null!");
            return;
        }

        // Get current timings from state (already scaled by adjustForSpeed)
        CastTimeline timings = state.currentTimings();

        // If no timings, completion follows the running animation's length
        if (timings == null) {
            // Schedule a fallback completion using animation length
            AbstractClientPlayer clientPlayer = (AbstractClientPlayer) localPlayer();
            PlayerAnimationController controller = clientPlayer != null ? AnimationManager.getSkillController(clientPlayer) : null;
            QueuedAnimation running = (controller != null && controller.isActive())
                    ? controller.getCurrentAnimation()
                    : null;
            // With no running animation the duration is 0, so completion is scheduled with zero
            // delay.
            int animDuration = running != null && running.animation() != null
                    ? (int) running.animation().length()
                    : 0;
            ClientScheduler.schedule(animDuration, () -> {
                if (!state.isActive(scheduledCast)) return;
                onSkillComplete();
            });
            return;
        }

        // Calculate skip-adjusted times
        CastTimeline adjusted = timings.adjustForSkip(skipWindupTicks);
        int windupEnd = adjusted.windupEndTick();
        int recoveryStart = adjusted.recoveryStartTick();
        int recoveryEnd = adjusted.recoveryEndTick();

        // A windup of 0 or less, for example when the skip covers the whole windup, enters ACTIVE
        // at once instead of scheduling it.
        if (windupEnd > 0) {
            ClientScheduler.schedule(windupEnd, () -> transitionToActive(scheduledCast));
        } else {
            state.enterActive(); // Direct transition if no windup
        }

        // Schedule recovery transition
        ClientScheduler.schedule(recoveryStart, () -> transitionToRecovery(scheduledCast, recoveryStart, recoveryEnd));

        // Schedule skill complete
        ClientScheduler.schedule(recoveryEnd, () -> {
            if (!state.isActive(scheduledCast)) return;
            onSkillComplete();
        });
    }

    /// Transitions from windup to active phase.
    private void transitionToActive(ClientActiveCast scheduledCast) {
        if (!state.isActive(scheduledCast)) return;
        state.enterActive();
    }

    /// Transitions from active to recovery phase.
    /// If a pending chain is queued, fires the next skill immediately.
    private void transitionToRecovery(ClientActiveCast scheduledCast, int recoveryStartTick, int recoveryEndTick) {
        if (!state.isActive(scheduledCast)) return;
        state.enterRecovery(recoveryStartTick, recoveryEndTick);

        // Chain: fire the queued skill now.
        if (pendingChainSkillId != null) {
            // The chain is copied into locals and cleared before dispatch, because dispatch paths
            // clear the pending chain themselves.
            Identifier chainId = pendingChainSkillId;
            int chainLevel = pendingChainSkillLevel;
            clearPendingChain();
            Skill chainSkill = SkillRegistry.getSkill(chainId);
            if (chainSkill != null) {
                // A queued chain fires at the start of recovery as a chained recovery cast, so its
                // windup skip applies.
                dispatchSkill(chainId, chainLevel, chainSkill, true, true);
            }
        }
    }

    /// Called when a skill action completes (all timing phases finished).
    private void onSkillComplete() {
        // The drain flag is set before state is cleared. Input code reads it once through
        // consumeCompletionDrain.
        drainPending = true;
        AnimationManager.stopCastActionAnimation();
        clearState();
    }

    /// Returns true if a skill has completed since the last call, consuming the flag.
    public boolean consumeCompletionDrain() {
        // This is a one-shot flag: it returns true once per completion and then resets.
        if (!drainPending) return false;
        drainPending = false;
        return true;
    }

    // ================================================================
    // Skill Interruption
    // ================================================================

    /// Interrupts the current skill if possible.
    public void interruptSkill() {
        if (!isInAction() && !state.isHolding()) {
            return;
        }

        if (!canBeInterrupted()) {
            return;
        }

        Player player = localPlayer();
        if (player == null) return;

        // The interrupt sound looks up the current skill id, so it runs before interruptState
        // resets the state.
        Skill skill = SkillRegistry.getSkill(state.currentSkillId());
        if (skill instanceof SkillSounds soundTriggerable) {
            soundTriggerable.playSound(player, soundTriggerable.getSkillInterruptSound());
        }

        SkillInterruptPayloadC2S.send();
        AnimationManager.stopCastActionAnimationImmediately();
        interruptState();
    }

    /// Returns {@code true} if the current skill may be cancelled right now:
    /// - Hold skills: during CHARGING when there is no hold plan or the hold plan is cancellable
    /// - CastSkill: interruptible when chainPolicy allows it AND phase is WINDUP
    public boolean canBeInterrupted() {
        if (!isInAction() && !state.isHolding()) return false;
        // A charging hold skill is judged only by its hold plan. Without a plan it is always
        // cancellable.
        if (state.isHolding() && state.currentPhase() == SkillPhase.CHARGING) {
            HoldPlan holdPlan = state.currentHoldPlan();
            return holdPlan == null || holdPlan.cancellable();
        }
        // A cast skill can be interrupted only in WINDUP, never in ACTIVE or RECOVERY, and only if
        // its chain policy allows it.
        CastPlan castPlan = state.currentCastPlan();
        return castPlan != null
                && castPlan.chainPolicy().interruptible()
                && state.currentPhase() == SkillPhase.WINDUP;
    }

    // ================================================================
    // Action Lock (MovementLock Interface)
    // ================================================================

    /// Returns true if the player is currently in any skill action (including recovery).
    /// Holding always counts as in action; otherwise the skill animation controller must be active.
    public boolean isInAction() {
        // Outside a hold, being in action depends on the skill animation controller being active,
        // not only on the stored phase.
        if (state.currentSkillId() == null) return false;
        if (state.isHolding()) return true;
        AbstractClientPlayer clientPlayer = (AbstractClientPlayer) localPlayer();
        if (clientPlayer == null) return false;
        PlayerAnimationController controller = AnimationManager.getSkillController(clientPlayer);
        return controller != null && controller.isActive();
    }

    /// Returns true if the player is currently in the recovery window.
    public boolean isInRecoveryWindow() {
        if (!isInAction() || state.currentPhase() != SkillPhase.RECOVERY) return false;
        CastTimeline timings = state.currentTimings();
        // Without timings, being in the RECOVERY phase alone counts as the recovery window.
        if (timings == null) return true; // No timings — the recovery phase alone counts
        int elapsed = getClientTick() - state.skillStartClientTick();
        // The skip offset is added back so the check runs on the full timeline. E.g. start at tick
        // 100, now 130, offset 4 gives effective tick 34.
        int effectiveTick = elapsed + state.currentSkipOffset();
        return timings.isInRecoveryWindow(effectiveTick);
    }

    /// Returns the current skill phase.
    public SkillPhase getCurrentPhase() {
        return isInAction() ? state.currentPhase() : SkillPhase.IDLE;
    }

    public @Nullable Identifier getCurrentSkill() {
        return state.currentSkillId();
    }

    public @Nullable CastTimeline getCurrentTimings() {
        return state.currentTimings();
    }

    public boolean isHolding() {
        return state.isHolding();
    }

    public int getSkipOffset() {
        return state.currentSkipOffset();
    }

    public float getAnimationSpeed() {
        return state.currentAnimationSpeed();
    }

    public int getMaxHoldTicks() {
        return state.maxHoldTicks();
    }

    public int getChargeTimeTicks() {
        return state.chargeTimeTicks();
    }

    public float getMinChargePercent() {
        return state.minChargePercent();
    }

    /// Returns the current active animation ID, or null if none is active.
    public @Nullable Identifier getCurrentAnimationId() {
        return state.currentAnimationId();
    }

    /// Returns the current skill's scheduled actions.
    public List<ScheduledSkillAction> getCurrentActions() {
        return state.currentActions();
    }

    /// Get elapsed cast ticks in world/gameplay time.
    public int getElapsedTicks() {
        // Unlike isInRecoveryWindow, this count does not include the skip offset.
        return isInAction() ? getClientTick() - state.skillStartClientTick() : 0;
    }

    /// Get elapsed hold ticks for charge display.
    public int getHoldElapsedTicks() {
        return state.isHolding() ? getClientTick() - state.chargeStartTick() : 0;
    }

    @Override
    public boolean shouldLockMovement() {
        MovementLock lock = currentMovementLock();
        return lock != null && lock.shouldLockMovement();
    }

    @Override
    public boolean shouldLockJump() {
        MovementLock lock = currentMovementLock();
        return lock != null && lock.shouldLockJump();
    }

    @Override
    public boolean shouldLockMouseClick() {
        // Clicks stay locked when the skill gives no lock settings. Inside the recovery window the
        // skill's recovery-specific setting decides instead.
        if (!isInAction()) return false;
        MouseInputLock lock = currentMouseInputLock();
        if (lock != null) {
            return isInRecoveryWindow() ?
                    lock.shouldLockMouseClickDuringRecovery() :
                    lock.shouldLockMouseClick();
        }
        return true; // default lock if lock is null
    }

    @Override
    public boolean shouldLockMouseScroll() {
        // Scroll, turn and vanilla keybind locks default to unlocked, unlike click and
        // action-input locks. No isInAction check is needed because currentMouseInputLock returns
        // null outside an action.
        MouseInputLock lock = currentMouseInputLock();
        // if the active skill provides no lock, don't lock the input
        return lock != null && lock.shouldLockMouseScroll();
    }

    @Override
    public boolean shouldLockMouseTurn() {
        MouseInputLock lock = currentMouseInputLock();
        // if the active skill provides no lock, don't lock the input
        return lock != null && lock.shouldLockMouseTurn();
    }

    @Override
    public boolean shouldLockVanillaKeybinds() {
        MouseInputLock lock = currentMouseInputLock();
        // if the active skill provides no lock, don't lock the input
        return lock != null && lock.shouldLockVanillaKeybinds();
    }

    @Override
    public boolean shouldLockMouseInputDuringAction() {
        if (!isInAction()) return false;
        MouseInputLock lock = currentMouseInputLock();
        if (lock != null) return lock.shouldLockMouseInputDuringAction();
        // Default to fully locking input during action if the active skill doesn't provide lock settings
        return true;
    }

    @Override
    public boolean shouldLockMouseTurnDuringAction() {
        // Same rule as the general mouse-turn lock.
        return this.shouldLockMouseTurn();
    }

    // ================================================================
    // State Management
    // ================================================================

    /// Clears all state and returns to idle.
    private void clearState() {
        // The holding flag is read before the state is reset, so hold-key tracking is cleared only
        // for hold skills.
        if (state.isHolding()) {
            SkillHoldInput.clearHoldTracking();
        }

        state.enterIdle();
        clearPendingChain();
    }

    /// Interrupts and clears all state.
    private void interruptState() {
        if (state.isHolding()) {
            SkillHoldInput.clearHoldTracking();
        }

        state.interrupt();
        clearPendingChain();
    }

    private void clearPendingChain() {
        pendingChainSkillId = null;
        pendingChainSkillLevel = 0;
    }

    private @Nullable MovementLock currentMovementLock() {
        // Locks come from the skill definition and apply only while isInAction holds. Hold skills
        // count from charge start.
        if (!isInAction()) return null;
        Skill skill = SkillRegistry.getSkill(state.currentSkillId());
        return (skill instanceof MovementLock movementLock) ? movementLock : null;
    }

    private @Nullable MouseInputLock currentMouseInputLock() {
        if (!isInAction()) return null;
        Skill skill = SkillRegistry.getSkill(state.currentSkillId());
        return (skill instanceof MouseInputLock mouseInputLock) ? mouseInputLock : null;
    }
}
