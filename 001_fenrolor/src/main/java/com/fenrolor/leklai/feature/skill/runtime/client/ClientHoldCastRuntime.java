/*
 * Drives the client side of a hold-to-charge skill. startWithPlan puts ClientCastState into
 * CHARGING, plays the hold animation, notifies the server, starts key tracking and arms a timeout.
 * tickHold feeds the current charge to the skill while charging. release reads the charge percent
 * and either cancels or switches to ACTIVE with the release plan, then hands the skip offset to
 * the owner's phaseScheduler. Charge is measured in world game-time ticks.
 */
package com.fenrolor.leklai.feature.skill.runtime.client;

import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.client.input.SkillHoldInput;
import com.fenrolor.leklai.client.util.ClientScheduler;
import com.fenrolor.leklai.common.network.server.SkillCastPayloadC2S;
import com.fenrolor.leklai.common.network.server.SkillInterruptPayloadC2S;
import com.fenrolor.leklai.common.network.server.SkillReleasePayloadC2S;
import com.fenrolor.leklai.feature.skill.api.Skill;
import com.fenrolor.leklai.feature.skill.api.SkillPhase;
import com.fenrolor.leklai.feature.skill.api.SkillRegistry;
import com.fenrolor.leklai.feature.skill.api.SkillSounds;
import com.fenrolor.leklai.feature.skill.context.SkillCastContext;
import com.fenrolor.leklai.feature.skill.context.SkillCastInput;
import com.fenrolor.leklai.feature.skill.plan.CastPlan;
import com.fenrolor.leklai.feature.skill.plan.CastTimeline;
import com.fenrolor.leklai.feature.skill.plan.HoldPlan;
import com.fenrolor.leklai.feature.skill.type.HoldCastSkill;

import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

@Environment(EnvType.CLIENT)
public final class ClientHoldCastRuntime {
    private final ClientCastState state;
    /**
     * Receives the speed-adjusted skip offset after a successful release; what it schedules is
     * decided by the owner.
     */
    private final IntConsumer phaseScheduler;

    public ClientHoldCastRuntime(ClientCastState state, IntConsumer phaseScheduler) {
        this.state = state;
        this.phaseScheduler = phaseScheduler;
    }

    private static Player localPlayer() {
        return Minecraft.getInstance().player;
    }

    /**
     * Uses world game time truncated to int, and returns 0 when no level is loaded.
     */
    private static int getClientTick() {
        var mc = Minecraft.getInstance();
        return mc.level != null ? (int) mc.level.getGameTime() : 0;
    }

    public void startWithPlan(
            Identifier skillId,
            int skillLevel,
            HoldCastSkill holdCastSkill,
            HoldPlan plan,
            SkillCastInput castInput,
            boolean recoveryCast) {
        // CHARGING must be entered first so that scheduleTimeout below captures this cast's
        // ClientActiveCast.
        state.enterCharging(
                skillId,
                skillLevel,
                getClientTick(),
                plan.chargeTicks(),
                plan.maxHoldTicks(),
                plan.minChargePercent()
        );

        if (plan.holdAnimation().hasAnimation()) {
            AnimationManager.startCastActionAnimation(
                    plan.holdAnimation().id(),
                    plan.holdAnimation().speed(),
                    0,
                    plan.holdAnimation().fadeInTicks()
            );
        }

        // The int argument is 1 for a recovery cast and 0 otherwise.
        SkillCastPayloadC2S.send(skillId, recoveryCast ? 1 : 0, recoveryCast, castInput);
        startInputTracking(skillId, holdCastSkill.getActivationKeys());
        // Must run after enterCharging, or the timeout would capture no cast or the previous one.
        scheduleTimeout(skillId, plan.maxHoldTicks());
    }

    public void release(Identifier skillId) {
        // Ignores releases for a skill not currently held, including a repeated release after the
        // first one has moved the state to ACTIVE.
        if (!state.isHoldingSkill(skillId)) return;

        Player player = localPlayer();
        if (player == null) return;

        Skill skill = SkillRegistry.getSkill(skillId);
        if (!(skill instanceof HoldCastSkill holdCastSkill)) return;

        // Charge is read before the state changes, because enterActive clears hold state and the
        // charge would then read as 0.
        float chargePercent = getChargePercent();
        int skillLevel = state.holdSkillLevel();
        SkillCastContext clientCtx = SkillCastContext.clientPreview(player.getUUID(), skillLevel, SkillCastInput.NONE);
        // The plan is rebuilt from a client preview context with no input to obtain
        // minChargePercent, rather than reusing the value stored by enterCharging.
        HoldPlan plan = holdCastSkill.createHoldPlan(clientCtx);

        // Example: with minChargePercent 0.3, a charge of 0.2 cancels and a charge of 0.3
        // continues.
        if (chargePercent < plan.minChargePercent()) {
            cancelCurrentHold();
            return;
        }

        HoldPlan.ReleaseResult result = holdCastSkill.createReleaseResult(clientCtx, chargePercent);
        if (result instanceof HoldPlan.ReleaseResult.Cancel) {
            cancelCurrentHold();
            return;
        }
        if (result instanceof HoldPlan.ReleaseResult.Release(float releasedPercent, CastPlan releasePlan)) {
            float animationSpeed = releasePlan.animation().speed();
            int skipWindupTicks = releasePlan.chainSkip();
            // Example: chainSkip 6 at speed 1.5 gives round(4.0) = 4 ticks; a speed of 0 or less
            // uses the raw 6 to avoid dividing by zero.
            int skipOffset = animationSpeed > 0f
                    ? Math.round(skipWindupTicks / animationSpeed)
                    : skipWindupTicks;
            CastTimeline timings = releasePlan.timeline().adjustForSpeed(animationSpeed);

            // enterActive keeps the stored plans, so setCurrentPlan afterwards records the release
            // plan, its animation id and its actions.
            state.enterActive(timings, getClientTick(), animationSpeed, skipOffset);
            state.setCurrentPlan(releasePlan);
            SkillHoldInput.clearHoldTracking();
            SkillReleasePayloadC2S.send(skillId, releasedPercent);
            if (releasePlan.animation().hasAnimation()) {
                // The animation receives the raw skip ticks, while the state and scheduler receive
                // the speed-adjusted offset.
                AnimationManager.startCastActionAnimation(
                        releasePlan.animation().id(),
                        animationSpeed,
                        skipWindupTicks,
                        releasePlan.animation().fadeInTicks()
                );
            }
            // Runs last, so the scheduler sees the fully updated state.
            phaseScheduler.accept(skipOffset);
        }
    }

    /**
     * Does nothing unless charging. Otherwise it plays the skill's cancel sound if the skill has
     * one, notifies the server, stops the animation and clears input tracking before resetting the
     * state to idle.
     */
    public void cancelCurrentHold() {
        if (!state.isHolding()) return;

        Player player = localPlayer();
        Identifier skillId = state.currentSkillId();
        if (player != null && skillId != null
                && SkillRegistry.getSkill(skillId) instanceof SkillSounds sounds) {
            sounds.playSound(player, sounds.getSkillCancelSound());
        }

        SkillInterruptPayloadC2S.send();
        AnimationManager.stopCastActionAnimationImmediately();
        SkillHoldInput.clearHoldTracking();
        state.cancelHold();
    }

    public void tickHold() {
        // Runs only while holding in CHARGING, and returns silently if the skill is no longer a
        // HoldCastSkill or there is no player.
        if (!state.isHolding() || state.currentPhase() != SkillPhase.CHARGING) return;

        Identifier skillId = state.currentSkillId();
        if (skillId == null) return;

        Skill skill = SkillRegistry.getSkill(skillId);
        if (!(skill instanceof HoldCastSkill holdCastSkill)) return;

        Player player = localPlayer();
        if (player == null) return;

        holdCastSkill.onHoldTick(
                player,
                state.holdSkillLevel(),
                getChargePercent()
        );
    }

    /**
     * Example: chargeTimeTicks 40 with 10 ticks elapsed gives 0.25, and 40 or more ticks caps at
     * 1.0. It returns 0 when not holding or when charge time is 0 or less.
     */
    public float getChargePercent() {
        if (!state.isHolding() || state.chargeTimeTicks() <= 0) return 0f;

        int elapsed = getClientTick() - state.chargeStartTick();
        return Math.min(1.0f, (float) elapsed / state.chargeTimeTicks());
    }

    private void startInputTracking(Identifier skillId, int[] activationKeys) {
        // Keys are passed on only when the skill has some and areKeysHeld reports them held;
        // otherwise tracking starts with null keys.
        if (activationKeys.length > 0 && SkillHoldInput.areKeysHeld(activationKeys)) {
            SkillHoldInput.notifyHoldStarted(skillId, activationKeys);
        } else {
            SkillHoldInput.notifyHoldStarted(skillId, null);
        }
    }

    private void scheduleTimeout(Identifier skillId, int maxHoldTicks) {
        // Captures the cast identity now so the delayed callback can detect a later cast or a
        // reset.
        ClientActiveCast scheduledCast = state.activeCast();
        if (scheduledCast == null) return;

        ClientScheduler.schedule(maxHoldTicks, () -> {
            // A newer cast or an idle state makes isActive false, so the callback does nothing.
            // Otherwise a skill still held at max hold goes through release, which may still
            // cancel it if the charge is below the minimum.
            if (!state.isActive(scheduledCast)) return;
            if (state.isHoldingSkill(skillId)) {
                release(skillId);
            }
        });
    }
}
