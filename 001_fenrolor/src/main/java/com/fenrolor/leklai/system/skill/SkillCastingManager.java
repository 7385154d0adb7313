/*
 * Client-side singleton that turns skill key presses into local cast state, animations, timed
 * phase changes, and cast or interrupt packets to the server. A press passes the shared usability
 * check; dispatchSkill then sends holdable skills to the hold controller and castable skills to
 * beginCastSkill, which enters WINDUP, starts the animation and sends the cast packet. Phase
 * changes and completion run as ClientScheduler callbacks. Each callback captures the cast
 * generation and does nothing once it has changed, so callbacks from an earlier cast cannot move a
 * newer one. Movement and mouse lock queries are answered by the current skill when it implements
 * those interfaces.
 */
package com.fenrolor.leklai.system.skill;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.LeklaiKeyBindings;
import com.fenrolor.leklai.client.input.ClientSkillCastInputHelper;
import com.fenrolor.leklai.client.input.HoldSkillInputTracker;
import com.fenrolor.leklai.client.util.ClientScheduler;
import com.fenrolor.leklai.common.api.entity.MouseInputLock;
import com.fenrolor.leklai.common.api.entity.MovementLock;
import com.fenrolor.leklai.common.network.server.SkillCastPayloadC2S;
import com.fenrolor.leklai.common.network.server.SkillInterruptPayloadC2S;
import com.fenrolor.leklai.system.loader.SkillAnimData;
import com.fenrolor.leklai.system.loader.SkillAnimDataRegistry;
import com.fenrolor.leklai.system.skill.cast.client.ClientHoldCastController;
import com.fenrolor.leklai.system.skill.cast.client.ClientSkillAnimationBridge;
import com.fenrolor.leklai.system.skill.cast.client.ClientSkillCastState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class SkillCastingManager implements MovementLock, MouseInputLock {
    private static SkillCastingManager instance;

    private final ClientSkillCastState state = new ClientSkillCastState();
    private final ClientSkillAnimationBridge animationBridge = new ClientSkillAnimationBridge();
    /**
     * The hold controller shares the cast state and animation bridge and calls back into
     * schedulePhaseTransitions, so held skills get the same phase scheduling as cast skills.
     */
    private final ClientHoldCastController holdController =
            new ClientHoldCastController(state, animationBridge, this::schedulePhaseTransitions);

    /**
     * When recovery begins, transitionToRecovery dispatches this skill as a chained recovery cast.
     * It is cleared whenever a cast starts, completes or is interrupted.
     */
    private @Nullable Identifier pendingChainSkillId;
    private int pendingChainSkillLevel;

    public static SkillCastingManager getInstance() {
        if (instance == null) {
            instance = new SkillCastingManager();
        }
        return instance;
    }

    public void handleSkillInput(Identifier skillId, int skillLevel) {
        Player player = localPlayer();
        if (player == null) {
            return;
        }

        // While a held skill is still charging, further presses are ignored without any fail
        // message.
        if (state.isHolding() && state.currentPhase() == SkillPhase.CHARGING) {
            return;
        }

        // Shared client-side castability test.
        SkillUsabilityChecker.UsabilityCheck check =
                SkillUsabilityChecker.checkClientUsability(player, skillId, skillLevel);

        // PERFORMING_SKILL is handled below as a possible recovery-window activation,
        // so it must not short-circuit here. Every other failure shows its message and stops.
        if (!check.isUsable() && check.result != SkillUsabilityChecker.SkillUsabilityResult.PERFORMING_SKILL) {
            check.showFailMessage(player);
            return;
        }

        Skill skill = SkillRegistry.getSkill(skillId);
        if (skill == null) {
            return;
        }

        if (check.isRecoveryWindowActivation()) {
            // Same skill in flight -> re-cast; any other skill -> chained recovery cast.
            boolean recoveryRecast = skillId.equals(state.currentSkillId());
            // For the same skill, chaining is false, so no windup is skipped. For a different
            // skill, chaining is true, so resolveSkipWindupTicks may shorten its windup. Both
            // cases are sent as recovery casts.
            dispatchSkill(skillId, skillLevel, skill, !recoveryRecast, true);
            return;
        }

        // A normal (non-recovery) press while a skill is already in action is ignored.
        if (!isInAction()) {
            dispatchSkill(skillId, skillLevel, skill, false, false);
        }
    }

    public void startCast(Identifier skillId, int skillLevel) {
        handleSkillInput(skillId, skillLevel);
    }

    private void dispatchSkill(Identifier skillId, int skillLevel, Skill skill, boolean chaining, boolean recoveryCast) {
        Player player = localPlayer();
        if (player == null) {
            return;
        }

        // Skill-specific cast-allowed gate.
        if (!skill.canUse(player, skillLevel)) {
            return;
        }

        // Holdable is tested first, so a skill implementing both interfaces always takes the hold
        // path; a skill implementing neither does nothing.
        if (skill instanceof HoldableSkill holdable) {
            beginHoldSkill(skillId, skillLevel, holdable, recoveryCast);
            return;
        }

        if (skill instanceof CastableSkill castable) {
            int skipTicks = resolveSkipWindupTicks(player, castable, chaining);
            beginCastSkill(skillId, skillLevel, skipTicks, recoveryCast);
        }
    }

    /**
     * Skip ticks apply only to chained casts. The skill's own value wins when positive, then the
     * animation data's value, else 0; for example, a skill returning 0 whose animation data gives
     * 6 skips 6 ticks.
     */
    private int resolveSkipWindupTicks(Player player, CastableSkill castable, boolean chaining) {
        if (!chaining) {
            return 0;
        }

        int skipTicks = castable.getSkipWindupTicks();
        if (skipTicks > 0) {
            return skipTicks;
        }

        Identifier animId = castable.getActionAnimation(player);
        SkillAnimData animData = animId != null ? SkillAnimDataRegistry.INSTANCE.get(animId) : null;
        return animData != null && animData.skipWindupTicks() > 0 ? animData.skipWindupTicks() : 0;
    }

    private void beginCastSkill(Identifier skillId, int skillLevel, int skipWindupTicks, boolean recoveryCast) {
        Player player = localPlayer();
        if (player == null) {
            return;
        }

        Skill skill = SkillRegistry.getSkill(skillId);
        if (!(skill instanceof CastableSkill castable)) {
            return;
        }

        clearPendingChain();

        // Resolve animation speed and convert the skip to effective ticks
        float animationSpeed = castable.getAnimationSpeed(player);
        // Skip ticks are in animation time, and dividing by speed converts them to game ticks. For
        // example, 10 skip ticks give 5 at speed 2.0 and 20 at speed 0.5; a speed of 0 or less
        // uses the raw value.
        int skipOffset = animationSpeed > 0 ? Math.round(skipWindupTicks / animationSpeed) : skipWindupTicks;

        // Resolve the animation
        Identifier animId = castable.getActionAnimation(player);
        SkillAnimData animData = animId != null ? SkillAnimDataRegistry.INSTANCE.get(animId) : null;

        // Per-level skill timings take priority, and animation data timings are the fallback;
        // whichever is chosen is then scaled by the animation speed. If neither exists, timings
        // stay null and completion falls back to the animation length.
        SkillTimings raw = castable.getTimings(skillLevel);
        if (raw == null && animData != null && animData.hasTimings()) {
            raw = animData.timings();
        }
        SkillTimings timings = raw != null ? raw.adjustForSpeed(animationSpeed) : null;
        state.enterWindup(skillId, getClientTick(), timings, animationSpeed, skipOffset);

        // Sound and phase scheduling happen only if an animation id exists and the bridge reports
        // that the animation started. The bridge receives the raw skip ticks, while the state and
        // scheduler use the speed-scaled offset.
        if (animId != null && animationBridge.startCastAnimation(
                animId, animationSpeed, skipWindupTicks, castable.getAnimationFadeInTicks()
        )) {
            // Use start sound
            castable.playSound(player, castable.getSkillStartSound());
            // Schedule phase transitions
            schedulePhaseTransitions(skipOffset);
        }

        SkillCastInput castInput =
                ClientSkillCastInputHelper.resolveCastInput(Minecraft.getInstance(), castable);
        // The cast packet is sent whether or not the animation started, and carries the raw skip
        // ticks and the resolved cast input.
        SkillCastPayloadC2S.send(skillId, skipWindupTicks, recoveryCast, castInput);
    }

    private void beginHoldSkill(Identifier skillId, int skillLevel, HoldableSkill holdable, boolean recoveryCast) {
        clearPendingChain();
        holdController.start(skillId, skillLevel, holdable, recoveryCast);
    }

    public void handleSkillRelease(Identifier skillId) {
        holdController.release(skillId);
    }

    public float getChargePercent() {
        return holdController.getChargePercent();
    }

    public void tickHoldSkill() {
        holdController.tickHold();
    }

    /**
     * Schedules phase transitions for animation-driven or tick-based timing.
     * Phase boundaries from SkillTimings are shifted by the skip offset so the client state machine
     * enters each phase at the correct point in the (already-truncated) animation.
     */
    private void schedulePhaseTransitions(int skipWindupTicks) {
        // The generation is captured before anything is scheduled, so each callback can tell
        // whether it still belongs to this cast.
        int generation = state.castGeneration();
        if (state.currentSkillId() == null) {
            Leklai.LOGGER.error("Can't schedule phase transitions because skillId is null!");
            return;
        }

        SkillTimings timings = state.currentTimings();
        if (timings == null) {
            // Fallback: just use animation duration
            int animDuration = animationBridge.getCurrentAnimationDuration();
            // Without timings, the cast completes once the current animation duration has passed,
            // and no ACTIVE or RECOVERY phase is entered here.
            ClientScheduler.schedule(animDuration, () -> {
                if (generation != state.castGeneration()) return;
                onSkillComplete();
            });
            return;
        }

        // Shift all phase boundaries (defined against the full animation) to the
        // effective playback timeline by subtracting the skip offset.
        // Clamp so the boundaries never go negative or out of order.
        int windupEnd     = Math.max(0, timings.windupEndTick()    - skipWindupTicks);
        // Each boundary is clamped to at least the previous one. For example, windup 10, active 20
        // and recovery 20 to 40 with a skip of 15 give 0, 5, 5 and 25. activeEnd gets no callback
        // of its own; it only bounds recoveryStart.
        int activeEnd     = Math.max(windupEnd, timings.activeEndTick() - skipWindupTicks);
        int recoveryStart = Math.max(activeEnd, timings.recoveryStartTick() - skipWindupTicks);
        int recoveryEnd   = Math.max(recoveryStart, timings.recoveryEndTick()  - skipWindupTicks);

        // ACTIVE starts at windupEnd. If windupEnd is 0, we enter ACTIVE immediately.
        if (windupEnd > 0) {
            ClientScheduler.schedule(windupEnd, () -> transitionToActive(generation));
        } else {
            state.enterActive();
        }

        // Recovery starts at recoveryStart; onSkillComplete fires at recoveryEnd.
        ClientScheduler.schedule(recoveryStart, () -> transitionToRecovery(generation, recoveryStart, recoveryEnd));
        // Completion fires at recoveryEnd and, like the other callbacks, does nothing if the
        // generation has changed.
        ClientScheduler.schedule(recoveryEnd, () -> {
            if (generation != state.castGeneration()) return;
            onSkillComplete();
        });
    }

    private void transitionToActive(int expectedGeneration) {
        if (expectedGeneration != state.castGeneration()) return;
        state.enterActive();
    }

    private void transitionToRecovery(int expectedGeneration, int recoveryStartTick, int recoveryEndTick) {
        if (expectedGeneration != state.castGeneration()) return;

        state.enterRecovery(recoveryStartTick, recoveryEndTick);

        // The pending chain is copied and cleared before dispatching, so the chained cast starts
        // with nothing pending. An id unknown to the registry is dropped.
        if (pendingChainSkillId != null) {
            Identifier chainId = pendingChainSkillId;
            int chainLevel = pendingChainSkillLevel;
            clearPendingChain();

            Skill chainSkill = SkillRegistry.getSkill(chainId);
            if (chainSkill != null) {
                dispatchSkill(chainId, chainLevel, chainSkill, true, true);
            }
        }
    }

    /**
     * Called when the skill completes. Notifies the key bindings and clears the cast state.
     */
    private void onSkillComplete() {
        LeklaiKeyBindings.notifySkillCompleted();
        clearState();
    }

    /**
     * Interrupts the current skill cast if it can be interrupted.
     * Notifies the server of the interruption.
     */
    public void interruptSkill() {
        if (!isInAction() && !state.isHolding()) {
            return;
        }

        if (!canBeInterrupted()) {
            return;
        }

        // Play interrupt sound
        Player player = localPlayer();
        // With no local player, the method returns before the interrupt packet is sent or the
        // animation stopped, so nothing changes.
        if (player == null) {
            return;
        }

        Skill skill = SkillRegistry.getSkill(state.currentSkillId());
        if (skill instanceof CastableSkill castable) {
            castable.playSound(player,castable.getSkillInterruptSound());
        }

        // The server is told first; then the animation stops and the local state is reset, which
        // also clears any pending chain and active hold tracking.
        SkillInterruptPayloadC2S.send();

        // Stop animation
        animationBridge.stopImmediately();

        // Clear state
        interruptState();
    }

    /**
     * Checks if current skill can be interrupted.
     *
     * @return true while charging if the holdable skill allows cancelling, otherwise
     *         true if skill is in WINDUP phase and canBeInterrupt is true
     */
    public boolean canBeInterrupted() {
        if (!isInAction() && !state.isHolding()) {
            return false;
        }

        Skill skill = SkillRegistry.getSkill(state.currentSkillId());
        // A charging hold is judged only by the holdable's cancel flag. Any other state needs a
        // castable skill that allows interruption and is still in WINDUP, so ACTIVE and RECOVERY
        // are never interruptible.
        if (state.isHolding() && state.currentPhase() == SkillPhase.CHARGING) {
            return skill instanceof HoldableSkill holdable && holdable.canCancelWhileCharging();
        }

        return skill instanceof CastableSkill castable && (castable.canBeInterrupt() && state.currentPhase() == SkillPhase.WINDUP);
    }

    /**
     * Returns whether a skill is currently being cast.
     */
    public boolean isInAction() {
        // A held skill counts as in action even without an animation. A cast skill counts only
        // while its animation plays, so a cast whose animation never started reports not in
        // action.
        if (state.currentSkillId() == null) return false;
        if (state.isHolding()) return true;
        return animationBridge.isPlaying();
    }

    /**
     * Returns whether the client is in the recovery window where skills can be activated.
     * This is true when the phase is RECOVERY AND the current tick is within the recovery window.
     */
    public boolean isInRecoveryWindow() {
        if (!isInAction() || state.currentPhase() != SkillPhase.RECOVERY) {
            return false;
        }

        SkillTimings timings = state.currentTimings();
        if (timings != null) {
            int elapsed = getClientTick() - state.skillStartClientTick();
            // Adding the skip offset maps elapsed game ticks back onto the full animation timeline
            // that the timings use. For example, a cast started at tick 100, now at tick 112, with
            // offset 5 gives effective tick 17.
            int effectiveTick = elapsed + state.currentSkipOffset();
            return timings.isInRecoveryWindow(effectiveTick);
        }

        // Without timings, the whole RECOVERY phase counts as the window.
        return true;
    }

    /**
     * Gets the current action state phase.
     */
    public SkillPhase getCurrentPhase() {
        // Reports IDLE whenever isInAction is false, whatever phase is stored.
        return isInAction() ? state.currentPhase() : SkillPhase.IDLE;
    }

    /**
     * Gets the skill ID currently being cast.
     */
    public @Nullable Identifier getCurrentSkill() {
        return state.currentSkillId();
    }

    /**
     * Gets the current skill's timings.
     */
    public @Nullable SkillTimings getCurrentTimings() {
        return state.currentTimings();
    }

    public boolean isHolding() {
        return state.isHolding();
    }

    /**
     * Returns the current skip offset in effective ticks (animation skip ticks / speed multiplier).
     */
    public int getSkipOffset() {
        return state.currentSkipOffset();
    }

    /**
     * Returns the current animation speed multiplier.
     */
    public float getAnimationSpeed() {
        return state.currentAnimationSpeed();
    }

    public int getMaxHoldTicks() {
        return state.maxHoldTicks();
    }

    public int getChargeTimeTicks() {
        return state.chargeTimeTicks();
    }

    /**
     * Returns the elapsed ticks since the cast started (for GUI prediction).
     */
    public int getElapsedTicks() {
        return isInAction() ? getClientTick() - state.skillStartClientTick() : 0;
    }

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
        MouseInputLock lock = currentMouseInputLock();
        if (lock == null) {
            return false;
        }

        // Inside the recovery window, the skill's separate recovery click flag replaces the normal
        // one.
        if (isInRecoveryWindow()) {
            return lock.shouldLockMouseClickDuringRecovery();
        }

        return lock.shouldLockMouseClick();
    }

    @Override
    public boolean shouldLockMouseScroll() {
        MouseInputLock lock = currentMouseInputLock();
        return lock != null && lock.shouldLockMouseScroll();
    }

    @Override
    public boolean shouldLockMouseTurn() {
        MouseInputLock lock = currentMouseInputLock();
        return lock != null && lock.shouldLockMouseTurn();
    }

    @Override
    public boolean shouldLockVanillaKeybinds() {
        MouseInputLock lock = currentMouseInputLock();
        return lock != null && lock.shouldLockVanillaKeybinds();
    }

    @Override
    public boolean shouldLockMouseInputDuringAction() {
        MouseInputLock lock = currentMouseInputLock();
        return lock != null && lock.shouldLockMouseInputDuringAction();
    }

    @Override
    public boolean shouldLockMouseTurnDuringAction() {
        // Gives the same answer as shouldLockMouseTurn; the deprecated methods below forward to
        // these.
        return shouldLockMouseTurn();
    }

    @Deprecated
    public boolean shouldLockInputDuringAction() {
        return shouldLockMouseInputDuringAction();
    }

    @Deprecated
    public boolean shouldLockTurnDuringAction() {
        return shouldLockMouseTurnDuringAction();
    }

    private void clearState() {
        // Hold tracking is cleared only when a hold is active, and the check runs before the state
        // is reset.
        if (state.isHolding()) {
            HoldSkillInputTracker.clearHoldTracking();
        }
        state.enterIdle();
        clearPendingChain();
    }

    private void interruptState() {
        if (state.isHolding()) {
            HoldSkillInputTracker.clearHoldTracking();
        }
        state.interrupt();
        clearPendingChain();
    }

    private void clearPendingChain() {
        pendingChainSkillId = null;
        pendingChainSkillLevel = 0;
    }

    /**
     * Both lock helpers return null outside an action, so every lock query answers false then.
     */
    private @Nullable MovementLock currentMovementLock() {
        if (!isInAction()) {
            return null;
        }
        Skill skill = SkillRegistry.getSkill(state.currentSkillId());
        return skill instanceof MovementLock lock ? lock : null;
    }

    private @Nullable MouseInputLock currentMouseInputLock() {
        if (!isInAction()) {
            return null;
        }
        Skill skill = SkillRegistry.getSkill(state.currentSkillId());
        return skill instanceof MouseInputLock lock ? lock : null;
    }

    private static @Nullable Player localPlayer() {
        return Minecraft.getInstance().player;
    }

    private static int getClientTick() {
        Minecraft mc = Minecraft.getInstance();
        // Game time is cast to int, and the tick is 0 while no level is loaded.
        return mc.level != null ? (int) mc.level.getGameTime() : 0;
    }

}
