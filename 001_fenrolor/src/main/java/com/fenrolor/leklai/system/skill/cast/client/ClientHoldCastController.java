/*
 * Drives a hold-to-charge skill on the client. start records the charge in the shared cast state,
 * begins the hold animation and sound, sends the cast to the server, registers input tracking and
 * arms a timeout that forces a release at the maximum hold. While charging, tickHold passes the
 * charge fraction to the skill. release either moves the cast to the active phase and sends the
 * charge to the server, or cancels when the skill reports no effect. Ticks are world game time.
 */
package com.fenrolor.leklai.system.skill.cast.client;

import com.fenrolor.leklai.client.input.ClientSkillCastInputHelper;
import com.fenrolor.leklai.client.input.HoldSkillInputTracker;
import com.fenrolor.leklai.client.util.ClientScheduler;
import com.fenrolor.leklai.common.network.server.SkillCastPayloadC2S;
import com.fenrolor.leklai.common.network.server.SkillInterruptPayloadC2S;
import com.fenrolor.leklai.common.network.server.SkillReleasePayloadC2S;
import com.fenrolor.leklai.system.loader.SkillAnimData;
import com.fenrolor.leklai.system.loader.SkillAnimDataRegistry;
import com.fenrolor.leklai.system.skill.HoldCastResult;
import com.fenrolor.leklai.system.skill.HoldableSkill;
import com.fenrolor.leklai.system.skill.Skill;
import com.fenrolor.leklai.system.skill.SkillCastInput;
import com.fenrolor.leklai.system.skill.SkillPhase;
import com.fenrolor.leklai.system.skill.SkillRegistry;
import com.fenrolor.leklai.system.skill.SkillTimings;

import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.player.Player;

/**
 * Owns the client-side hold-to-charge cast machine.
 */
@Environment(EnvType.CLIENT)
public final class ClientHoldCastController {
    private final ClientSkillCastState state;
    private final ClientSkillAnimationBridge animationBridge;
    private final IntConsumer phaseScheduler;

    public ClientHoldCastController(ClientSkillCastState state,
                                    ClientSkillAnimationBridge animationBridge,
                                    IntConsumer phaseScheduler) {
        this.state = state;
        this.animationBridge = animationBridge;
        this.phaseScheduler = phaseScheduler;
    }

    public void start(Identifier skillId, int skillLevel, HoldableSkill holdable, boolean recoveryCast) {
        var player = localPlayer();
        if (player == null) return;

        // Seconds become 20-tick units, rounded: a 1.5 s charge gives 30 ticks, a 0.26 s charge
        // gives 5.
        int chargeTicks = Math.round(holdable.getChargeTimeSecs(skillLevel) * 20.0f);
        int maxHoldTicks = Math.round(holdable.getMaxHoldTimeSecs(skillLevel) * 20.0f);

        // Starting the new cast here increments the cast generation, which scheduleTimeout below
        // captures, so this must come before it.
        state.enterCharging(skillId, skillLevel, getClientTick(), chargeTicks, maxHoldTicks);

        Identifier holdAnim = holdable.getHoldAnimation(player);
        if (holdAnim != null) {
            animationBridge.startHoldAnimation(holdAnim);
        }

        holdable.playSound(player, holdable.getChargeStartSound());

        var mc = Minecraft.getInstance();
        SkillCastInput castInput = ClientSkillCastInputHelper.resolveCastInput(mc, holdable);
        // The recovery flag is sent twice, once as 1 or 0 and once as a boolean.
        SkillCastPayloadC2S.send(skillId, recoveryCast ? 1 : 0, recoveryCast, castInput);

        startInputTracking(skillId, holdable);
        scheduleTimeout(skillId, maxHoldTicks);
    }

    public void release(Identifier skillId) {
        // Releases for any other skill are ignored, as is a second release after the hold already
        // ended.
        if (!state.isHoldingSkill(skillId)) return;

        var player = localPlayer();
        if (player == null) return;

        Skill skill = SkillRegistry.getSkill(skillId);
        if (!(skill instanceof HoldableSkill holdable)) return;

        // Read while the state is still holding; after enterActive below the hold is cleared and
        // this would return 0.
        float chargePercent = getChargePercent();
        HoldCastResult result = holdable.getHoldCastResult(player, state.holdSkillLevel(), chargePercent);
        // A hold with no effect is handled like a cancel: cancel sound, interrupt sent, animation
        // stopped, state idle.
        if (!result.hasEffect()) {
            cancelCurrentHold();
            return;
        }

        // Also read before enterActive, which resets holdSkillLevel to 0 through clearHoldState.
        int level = state.holdSkillLevel();
        float speed = holdable.getAnimationSpeed(player);
        float releaseChargePercent = result.chargePercent();
        SkillTimings timings = resolveReleaseTimings(player, holdable, level, speed);

        state.enterActive(timings, getClientTick(), speed, 0);
        HoldSkillInputTracker.clearHoldTracking();

        SkillReleasePayloadC2S.send(skillId, releaseChargePercent);

        Identifier action = holdable.getActionAnimation(player);
        if (action != null) {
            animationBridge.startReleaseAnimation(action, speed);
        }

        holdable.playSound(player, holdable.getReleaseSound());

        // Called last, once state, network message, animation and sound for the release are all in
        // place.
        phaseScheduler.accept(0);
    }

    public void cancelCurrentHold() {
        // Repeated calls have no further effect once the hold has ended.
        if (!state.isHolding()) return;

        var player = localPlayer();
        Identifier skillId = state.currentSkillId();
        // Only the cancel sound needs a player and a holdable skill; the interrupt, animation stop
        // and state reset below happen regardless.
        if (player != null && skillId != null) {
            Skill skill = SkillRegistry.getSkill(skillId);
            if (skill instanceof HoldableSkill holdable) {
                holdable.playSound(player, holdable.getSkillCancelSound());
            }
        }

        SkillInterruptPayloadC2S.send();
        animationBridge.stopImmediately();
        HoldSkillInputTracker.clearHoldTracking();
        state.cancelHold();
    }

    public void tickHold() {
        // Runs only during a live charge; after release the phase is ACTIVE and after cancel it is
        // IDLE, so later ticks do nothing.
        if (!state.isHolding() || state.currentPhase() != SkillPhase.CHARGING) return;

        var player = localPlayer();
        Identifier skillId = state.currentSkillId();
        if (player == null || skillId == null) return;

        Skill skill = SkillRegistry.getSkill(skillId);
        if (skill instanceof HoldableSkill holdable) {
            holdable.onHoldTick(player, state.holdSkillLevel(), getChargePercent());
        }
    }

    public float getChargePercent() {
        // A zero or negative charge time yields 0 instead of dividing by it.
        if (!state.isHolding() || state.chargeTimeTicks() <= 0) return 0f;
        int elapsed = getClientTick() - state.chargeStartTick();
        // Example: charge started at tick 100 with 30 charge ticks; at tick 115 this is 0.5, and
        // at tick 140 the 40/30 is capped to 1.0.
        return Math.min(1.0f, (float) elapsed / state.chargeTimeTicks());
    }

    private void startInputTracking(Identifier skillId, HoldableSkill holdable) {
        int[] keys = holdable.getActivationKeys();
        // Keys are registered only when the skill declares some and the tracker reports them held
        // at start; otherwise the hold is registered with null keys.
        if (keys.length > 0 && HoldSkillInputTracker.areKeysHeld(keys)) {
            HoldSkillInputTracker.notifyHoldStarted(skillId, keys);
        } else {
            HoldSkillInputTracker.notifyHoldStarted(skillId, null);
        }
    }

    private void scheduleTimeout(Identifier skillId, int maxHoldTicks) {
        // Captured now and compared when the callback runs: any windup or charge started in
        // between has incremented it, so the stale callback returns.
        int generation = state.castGeneration();
        ClientScheduler.schedule(maxHoldTicks, () -> {
            if (generation != state.castGeneration()) return;
            // With an unchanged generation the hold may still have ended by release or cancel,
            // both of which clear the holding flag.
            if (state.isHoldingSkill(skillId)) {
                release(skillId);
            }
        });
    }

    private SkillTimings resolveReleaseTimings(Avatar player, HoldableSkill holdable, int level, float speed) {
        Identifier actionAnimation = holdable.getActionAnimation(player);
        SkillAnimData animData = actionAnimation != null ? SkillAnimDataRegistry.INSTANCE.get(actionAnimation) : null;
        SkillTimings timings = holdable.getTimings(level);
        // The skill's own timings win; animation data timings are used only when the skill returns
        // null and the data declares timings.
        if (timings == null && animData != null && animData.hasTimings()) {
            timings = animData.timings();
        }
        // Either source is scaled by the animation speed; null is returned when neither has
        // timings.
        return timings != null ? timings.adjustForSpeed(speed) : null;
    }

    private static Player localPlayer() {
        return Minecraft.getInstance().player;
    }

    private static int getClientTick() {
        var mc = Minecraft.getInstance();
        // Game time is a long narrowed to int; with no level loaded every tick reads as 0.
        return mc.level != null ? (int) mc.level.getGameTime() : 0;
    }
}
