/*
 * Runs active skills on the server: activate checks that the player may cast, takes the resource
 * cost, sends the skill to a handler for its kind (hold, toggle, timed cast or instant) and sets
 * the cooldown, refunding the cost when the skill or its handler declines. Timed casts and hold
 * releases go to ServerCastActionScheduler with a pooled SkillCastContext, while hold casts are
 * recorded directly in ActiveCastStore, which keeps at most one ActiveCast per player UUID. tick
 * drives cooldown expiry, protection phase changes and the scheduler, whose callbacks are
 * finishCasting and handleHoldTimeout. Interrupts, chain-outs, timeouts and disconnects all remove
 * or mark the record, close it and route through notifySkillEnd, which clears CC flags and runs
 * cleanup actions at most once per cast.
 */
package com.fenrolor.leklai.feature.skill.runtime;

import com.fenrolor.leklai.common.animation.AnimationPlaybackSync;
import com.fenrolor.leklai.common.animation.AnimationSyncChannel;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.skill.api.Skill;
import com.fenrolor.leklai.feature.skill.api.SkillPhase;
import com.fenrolor.leklai.feature.skill.api.SkillRegistry;
import com.fenrolor.leklai.feature.skill.context.SkillCastContext;
import com.fenrolor.leklai.feature.skill.context.SkillCastContextPool;
import com.fenrolor.leklai.feature.skill.context.SkillCastInput;
import com.fenrolor.leklai.feature.skill.context.WeaponStyle;
import com.fenrolor.leklai.feature.skill.cooldown.CooldownService;
import com.fenrolor.leklai.feature.skill.plan.CastPlan;
import com.fenrolor.leklai.feature.skill.plan.CastTimeline;
import com.fenrolor.leklai.feature.skill.plan.HoldPlan;
import com.fenrolor.leklai.feature.skill.plan.ProtectionWindows;
import com.fenrolor.leklai.feature.skill.runtime.server.ServerCastActionScheduler;
import com.fenrolor.leklai.feature.skill.type.ActiveSkillType;
import com.fenrolor.leklai.feature.skill.type.CastSkill;
import com.fenrolor.leklai.feature.skill.type.HoldCastSkill;
import com.fenrolor.leklai.feature.skill.type.InstantSkill;
import com.fenrolor.leklai.feature.skill.type.ToggleSkill;
import com.fenrolor.leklai.feature.skill.validation.SkillEligibility;
import com.fenrolor.leklai.feature.skill.validation.SkillUseValidator;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

/**
 * Registry-driven, weapon-agnostic scaffold that drives any active skill
 * through its common lifecycle (activation → timed casting → completion).
 *
 * <p>Runtime ownership stays split between data structures:
 * {@link ActiveCastStore} owns in-flight casts, {@link CooldownService} owns
 * readiness and client cooldown sync, and {@link ProtectionService} owns
 * damage/CC immunity.  This facade composes those systems through the
 * {@link ServerCastActionScheduler} and provides shared guards and the
 * public API for network/commands/entity systems.</p>
 *
 * <p>Runtime state is indexed by player UUID.</p>
 */
public final class SkillRuntime {

    /**
     * Private constructor: every member is static, so the class is never instantiated.
     */
    private SkillRuntime() {}

    // =========================================================================
    // Activation Entry Point
    // =========================================================================

    /**
     * Player-level activation entry point for skill requests originating from
     * the network layer, gameplay commands, or entity systems.
     */
    public static void activate(
            ServerPlayer player, Identifier skillId,
            int skipWindupTicks, boolean isRecast, float damageMultiplier, float resourceCostMultiplier,
            SkillCastInput castInput) {
        // A blocked player is turned away before anything is looked up or charged, so no refund is
        // needed on this path.
        if (SkillUseValidator.isCastingBlocked(player)) return;

        // classCmp is kept for both the deduction and the two refund paths below; the level is
        // read from the skill component even if the id later proves unknown.
        var classCmp = LeklaiEntityComponents.PLAYER_CLASS.get(player);
        int skillLevel = LeklaiEntityComponents.PLAYER_SKILL.get(player).getSkillLevel(skillId);
        Skill skill = SkillRegistry.getSkill(skillId);
        // Unknown skill ids are dropped silently.
        if (skill == null) return;

        // Only ActiveSkillType skills run; any other Skill passes through without cost, cooldown
        // or effect.
        if (skill instanceof ActiveSkillType runtime) {
            SkillUseValidator.SkillUseCheck use = SkillUseValidator.checkServerUsability(player, skillId, skillLevel, resourceCostMultiplier);
            // The usability check receives the same resourceCostMultiplier that scales the cost
            // deducted below.
            if (!use.isUsable()) return;

            // Cooldown check only for fresh uses — chain-skips bypass cooldown
            if (!isRecast && CooldownService.isOnCooldown(player, skillId)) return;

            // Resource deduction
            float cost = skill.getResourceCost(skillLevel) * resourceCostMultiplier;
            // Read once so the deduction and both refunds follow the same decision; with
            // ignoreCost set, nothing is taken or given back.
            boolean ignoreCost = SkillUseValidator.ignoresResourceCost(player);
            // A false result from useResource rejects the activation before any skill hook runs.
            if (!ignoreCost && !classCmp.useResource(cost)) return;

            // The cost is taken before this hook, so a veto gives back exactly the amount charged,
            // e.g. a base cost of 20 with multiplier 0.5 charges 10 and refunds 10.
            if (!skill.onActivationAccepted(player, skillLevel)) {
                if (!ignoreCost) classCmp.refundResource(cost);
                return;
            }

            // A false dispatch result refunds the cost and skips the cooldown below, so a declined
            // cast costs nothing.
            if (!dispatchTypedRuntime(player, skillId, runtime, skillLevel, skipWindupTicks, isRecast, damageMultiplier, castInput)) {
                if (!ignoreCost) classCmp.refundResource(cost);
                return; // revert resource — cast was never accepted
            }

            // Recasts never start a cooldown here. Seconds become ticks at 20 per second with
            // rounding: 1.5 s gives 30 ticks, while 0.02 s rounds to 0 and sets no cooldown.
            if (!isRecast) {
                int cooldownTicks = Math.round(skill.getCooldown(skillLevel) * 20);
                if (cooldownTicks > 0) {
                    // The cooldown is stamped with the server tick count that tick() later
                    // compares against.
                    CooldownService.set(player, skillId, cooldownTicks, player.level().getServer().getTickCount());
                }
            }
        }
    }

    /** Semantic runtime dispatch — calls only the methods that exist on each concrete type. */
    private static boolean dispatchTypedRuntime(ServerPlayer player, Identifier skillId,
                                             ActiveSkillType runtime, int skillLevel,
                                             int skipWindupTicks,
                                             boolean isRecast, float damageMultiplier, SkillCastInput castInput) {
        // A pattern switch with no default must cover every ActiveSkillType to compile; cases are
        // tested top to bottom, so a type that matches two cases takes the first.
        return switch (runtime) {
            case HoldCastSkill holdCast -> dispatchHoldCastSkill(player, skillId, holdCast, skillLevel, castInput);
            case ToggleSkill toggle -> dispatchToggleSkill(player, skillId, toggle, skillLevel);
            case CastSkill cast -> dispatchCastSkill(player, skillId, cast, skillLevel,
                    skipWindupTicks, isRecast, damageMultiplier, castInput);
            case InstantSkill instant -> dispatchInstantSkill(player, instant, skillLevel, isRecast, castInput);
        };
    }

    /** Produces a full timed skill-cast plan and hands it to the {@link ServerCastActionScheduler}. */
    private static boolean dispatchCastSkill(ServerPlayer player, Identifier skillId,
                                          CastSkill castSkill, int skillLevel,
                                          int skipWindupTicks,
                                          boolean isRecast, float damageMultiplier, SkillCastInput castInput) {
        // Unlike the toggle and instant paths, this context is not released here, because it goes
        // on with the plan to the scheduler.
        SkillCastContext ctx = SkillCastContextPool.acquire(
                player.getUUID(), skillLevel, player.level(), isRecast, damageMultiplier, castInput);
        ctx.setDamageSpec(castSkill.getDamageSpec(skillLevel));
        // The weapon style is stored in the context before createCastPlan, so the plan builder can
        // read it.
        ctx.put(WeaponStyle.CONTEXT_KEY, WeaponStyle.resolve(player.getMainHandItem()));
        CastPlan plan = castSkill.createCastPlan(ctx);

        // Broadcast animation to tracking clients (player is visible to them)
        if (plan.animation().hasAnimation()) {
            // Tracking clients receive the same skipWindupTicks that the scheduler is given below.
            AnimationPlaybackSync.sendTracking(player, AnimationSyncChannel.SKILL,
                    plan.animation().id(), plan.animation().speed(), skipWindupTicks);
        }

        // Always returns true, so once a plan is built the activation's cost is never refunded.
        ServerCastActionScheduler.schedulePlan(player, skillId, plan, skipWindupTicks, ctx);
        return true;
    }

    /** Fires a hold-cast — starts hold tracking and returns true. Release/timeout fire later via schedulers. */
    private static boolean dispatchHoldCastSkill(ServerPlayer player, Identifier skillId,
                                              HoldCastSkill holdCastSkill, int skillLevel, SkillCastInput castInput) {
        // Hold casts ignore the activation's isRecast and damageMultiplier: the context is always
        // built with false and 1.0.
        SkillCastContext ctx = SkillCastContextPool.acquire(
                player.getUUID(), skillLevel, player.level(), false, 1.0f, castInput);
        ctx.setDamageSpec(holdCastSkill.getDamageSpec(skillLevel));
        // releaseHoldCast rebuilds this plan from the same context, so createHoldPlan must give
        // the same chargeTicks and minimum for it.
        HoldPlan plan = holdCastSkill.createHoldPlan(ctx);

        // Broadcast hold pose to tracking clients
        if (plan.holdAnimation().hasAnimation()) {
            AnimationPlaybackSync.sendTracking(player, AnimationSyncChannel.SKILL,
                    plan.holdAnimation().id(), plan.holdAnimation().speed());
        }

        // Returns true whether or not the hold plan carries protection or an animation.
        startHoldCastingWithPlan(player, skillId, plan, skillLevel, ctx);
        return true;
    }

    /**
     * Toggles get no cast input and no recast flag. The context goes back to the pool as soon as
     * execute returns, so the skill must not keep it, and a false result makes activate refund the
     * cost.
     */
    private static boolean dispatchToggleSkill(ServerPlayer player, Identifier skillId,
                                            ToggleSkill toggleSkill, int skillLevel) {
        SkillCastContext ctx = SkillCastContextPool.acquire(
                player.getUUID(), skillLevel, player.level(), false, 1.0f, SkillCastInput.NONE);
        boolean result = toggleSkill.execute(ctx);
        SkillCastContextPool.release(ctx);
        return result;
    }

    /**
     * Keeps isRecast and the cast input but fixes the damage multiplier at 1.0; the context is
     * released right after execute, as for toggles.
     */
    private static boolean dispatchInstantSkill(ServerPlayer player, InstantSkill instant, int skillLevel, boolean isRecast, SkillCastInput castInput) {
        SkillCastContext ctx = SkillCastContextPool.acquire(
                player.getUUID(), skillLevel, player.level(), isRecast, 1.0f, castInput);
        boolean result = instant.execute(ctx);
        SkillCastContextPool.release(ctx);
        return result;
    }

    // =========================================================================
    // Hold-Cast Release
    // =========================================================================

    /** Called when a player releases a hold cast with the client-reported charge percent. */
    public static void releaseHoldCast(ServerPlayer player, Identifier skillId, float chargePercent) {
        // A blocked player's current cast is interrupted with full end notification, even if it
        // belongs to a different skill.
        if (SkillUseValidator.isCastingBlocked(player)) { interruptCasting(player); return; }

        UUID playerId = player.getUUID();
        if (!isCasting(playerId)) return;
        ActiveCast active = getActiveCast(playerId);
        if (active == null || !active.isHolding()) return;
        // A release naming another skill is ignored; the held cast runs on until its timeout.
        if (!active.skillId().equals(skillId)) return;

        Skill skill = SkillRegistry.getSkill(skillId);
        if (!(skill instanceof HoldCastSkill holdCastSkill)) return;

        SkillCastContext ctx = active.context();
        // The plan is rebuilt from the held context only to read chargeTicks and minChargePercent
        // for validation.
        HoldPlan plan = holdCastSkill.createHoldPlan(ctx);
        long currentTick = player.level().getServer().getTickCount();
        // If the clamped charge is below the plan's minimum, the hold is interrupted as failed
        // with no release.
        float validated = clampHoldCharge(active, plan.chargeTicks(), chargePercent, currentTick);
        if (validated < plan.minChargePercent()) { interruptCasting(player); return; }

        HoldPlan.ReleaseResult result = holdCastSkill.createReleaseResult(ctx, validated);
        // Cancel ends the cast; any result that is neither Cancel nor Release returns with the
        // hold still active.
        if (result instanceof HoldPlan.ReleaseResult.Cancel) {
            interruptCasting(player);
            return;
        }
        if (!(result instanceof HoldPlan.ReleaseResult.Release release)) return;

        // The charging-phase CC flags are cleared here because interruptCasting(player, false)
        // below skips notifySkillEnd, which would otherwise clear them.
        if (!active.appliedCCFlags().isEmpty()) ProtectionService.clearAll(player, active.appliedCCFlags());

        CastPlan releasePlan = release.releasePlan();
        // The release plan's chainSkip is passed to the scheduler as its skip ticks.
        int chainSkip = releasePlan.chainSkip();

        if (releasePlan.animation().hasAnimation()) {
            AnimationPlaybackSync.sendTracking(player, AnimationSyncChannel.SKILL,
                    releasePlan.animation().id(), releasePlan.animation().speed());
        }

        // Passing false sends no stop packet after the release animation just broadcast and runs
        // no end notification. The record is removed and pending scheduler work, including the
        // hold timeout, is cancelled before the release plan is scheduled, so the new plan is not
        // cancelled with it.
        interruptCasting(player, false);
        ServerCastActionScheduler.schedulePlan(player, skillId, releasePlan, chainSkip, ctx);
    }

    /** Clamps the client-reported hold charge to what the server can plausibly accept. */
    private static final float HOLD_CHARGE_NETWORK_TOLERANCE = 0.10F;

    /**
     * Server charge is elapsed/chargeTicks capped at 1, plus 0.10 tolerance, capped at 1. With
     * chargeTicks 40 and 20 ticks elapsed the ceiling is 0.6, so a client 0.9 becomes 0.6, 0.4
     * stays 0.4 and −0.2 becomes 0. A chargeTicks of 0 or less accepts any value up to 1.
     */
    private static float clampHoldCharge(ActiveCast active, int chargeTicks, float clientCharge, long currentTick) {
        long elapsed = currentTick - active.startTick();
        float serverCharge = chargeTicks > 0 ? Math.min(1F, (float) elapsed / chargeTicks) : 1F;
        float validated = Math.min(serverCharge + HOLD_CHARGE_NETWORK_TOLERANCE, 1F);
        return Math.max(0F, Math.min(clientCharge, validated));
    }

    private static void startHoldCastingWithPlan(ServerPlayer player, Identifier skillId,
                                           HoldPlan plan, int skillLevel, SkillCastContext context) {
        UUID playerId = player.getUUID();
        // Pending scheduled work for this player is cancelled before the new hold record is
        // stored.
        ServerCastActionScheduler.cancelOrRemoveForPlayer(playerId);

        ProtectionWindows policy = plan.protection();
        // Starts empty and is passed to both the record and applyForPhase.
        EnumSet<PlayerCCResistanceComponent.PlayerStatus> appliedFlags = EnumSet.noneOf(PlayerCCResistanceComponent.PlayerStatus.class);
        long currentTick = player.level().getServer().getTickCount();
        // The hold record has no timings, so getCurrentPhase reports ACTIVE until maxHoldTicks and
        // the recovery fallback uses 75% of maxHoldTicks. The holding flag is what release and
        // timeout check.
        ActiveCastStore.put(playerId, ActiveCast.builder(skillId, currentTick, context)
                .duration(plan.maxHoldTicks())
                .holding(true)
                .skillLevel(skillLevel)
                .protection(policy)
                .appliedFlags(appliedFlags)
                .build());

        // Only CHARGING-phase protection is applied, and no phase transitions are registered for
        // holds.
        if (!policy.isEmpty()) ProtectionService.applyForPhase(player, policy, SkillPhase.CHARGING, appliedFlags);
        // The timeout is an absolute tick, e.g. a start of 1000 and maxHoldTicks 60 give 1060.
        ServerCastActionScheduler.scheduleHoldTimeout(playerId, currentTick + plan.maxHoldTicks());
    }

    // =========================================================================
    // Skill-Agnostic Runtime Accessors
    // =========================================================================

    public static @Nullable ActiveCast getActiveCast(UUID playerId) {
        return ActiveCastStore.get(playerId);
    }

    public static boolean isCasting(UUID playerId) {
        return ActiveCastStore.contains(playerId);
    }

    /**
     * False when no cast is active.
     */
    public static boolean isRecoveryRecast(LivingEntity caster) {
        ActiveCast active = ActiveCastStore.get(caster.getUUID());
        return active != null && active.recoveryRecast();
    }

    /**
     * Returns the neutral 1 when the caster has no active cast.
     */
    public static float getActiveCastDamageMultiplier(LivingEntity caster) {
        ActiveCast active = ActiveCastStore.get(caster.getUUID());
        return active != null ? active.damageMultiplier() : 1f;
    }

    /**
     * The one-argument form always sends the stop packet and the end notification.
     */
    public static ActiveCast interruptCasting(ServerPlayer player) {
        return interruptCasting(player, true);
    }

    public static ActiveCast interruptCasting(ServerPlayer player, boolean notifyEnd) {
        // Removing first makes repeat calls return null and do nothing. The removed record, or
        // null, is returned to the caller.
        ActiveCast active = ActiveCastStore.remove(player.getUUID());
        if (active != null) {
            active.close();
            ServerCastActionScheduler.cancelOrRemoveForPlayer(player.getUUID());
            if (notifyEnd) {
                AnimationPlaybackSync.sendTrackingStop(player, AnimationSyncChannel.SKILL);
                notifySkillEnd(player, active);
            }
        }
        return active;
    }

    /**
     * The result of a recovery recast request, giving the cooldown bypass and multipliers that
     * activate should use.
     */
    public record RecoveryCastResult(
            boolean accepted,
            boolean bypassCooldown,
            float damageMultiplier,
            float resourceCostMultiplier
    ) {
        /**
         * Rejection carries the neutral multipliers 1 and no cooldown bypass.
         */
        public static RecoveryCastResult noneOrRejected() {
            return new RecoveryCastResult(false, false, 1f, 1f);
        }

        public static RecoveryCastResult accepted(boolean bypassCooldown, float damageMultiplier, float resourceCostMultiplier) {
            return new RecoveryCastResult(true, bypassCooldown, damageMultiplier, resourceCostMultiplier);
        }
    }

    // =========================================================================
    // Recovery Requests
    // =========================================================================

    /** Resolves a recovery-window recast request and chain-outs the current cast if accepted. */
    public static RecoveryCastResult resolveRecastRequest(ServerPlayer player, Identifier requestedSkillId, int skillLevel) {
        // A blocked player is rejected without checking eligibility.
        if (SkillUseValidator.isCastingBlocked(player)) return RecoveryCastResult.noneOrRejected();

        // Eligibility is judged from a view of the server cast state and the style of the
        // main-hand item.
        SkillEligibility.Result result = SkillEligibility.resolve(
                new ServerCastStateView(player), player.getUUID(), WeaponStyle.resolve(player.getMainHandItem()),
                requestedSkillId, skillLevel);
        if (!result.usable()) return RecoveryCastResult.noneOrRejected();

        // The chain-out result is ignored: an eligible request is accepted even when the current
        // cast was not in its recovery window.
        if (result.requiresChainOut()) chainOutCurrentCast(player);

        return RecoveryCastResult.accepted(result.bypassCooldown(), result.damageMultiplier(), result.resourceCostMultiplier());
    }

    /** Chain-out: if the current cast is in its recovery window, marks it chained out, starts its cooldown and ends it early. */
    private static boolean chainOutCurrentCast(ServerPlayer player) {
        UUID playerId = player.getUUID();
        ActiveCast currentCast = ActiveCastStore.get(playerId);
        // Returns false when nothing is being cast.
        if (currentCast == null) return false;

        long now = player.level().getServer().getTickCount();
        if (!isInRecoveryWindow(currentCast, now)) return false;

        // The record stays in the store as a chained-out copy; finishCasting skips cooldown and
        // notification for it because both are done here.
        ActiveCastStore.put(playerId, currentCast.withChainedOut());
        if (currentCast.cooldownTicks() > 0) {
            // The cooldown starts at the chain-out tick instead of at natural completion.
            CooldownService.set(player, currentCast.skillId(), currentCast.cooldownTicks(), now);
        }
        // Cancels the rest of the current cast's scheduled work before its cleanup actions run.
        ServerCastActionScheduler.cancelOrRemoveForPlayer(playerId);
        currentCast.close();
        notifySkillEnd(player, currentCast);
        return true;
    }

    /** Whether the player's current cast is within its recovery window ({@link #RECOVERY_FALLBACK_THRESHOLD} of the duration is the fallback for casts with no timeline). */
    public static boolean isInRecoveryWindow(ServerPlayer player) {
        ActiveCast active = ActiveCastStore.get(player.getUUID());
        if (active == null) return false;
        return isInRecoveryWindow(active, player.level().getServer().getTickCount());
    }

    /**
     * Share of durationTicks after which a cast with no timeline counts as recovering.
     */
    private static final double RECOVERY_FALLBACK_THRESHOLD = 0.75;

    /**
     * Without timings, a 40-tick cast is in recovery from 30 elapsed ticks onward; with timings,
     * the elapsed ticks are cast to int and the timeline decides.
     */
    private static boolean isInRecoveryWindow(ActiveCast active, long now) {
        if (active.timings() == null) {
            long elapsed = now - active.startTick();
            return elapsed >= active.durationTicks() * RECOVERY_FALLBACK_THRESHOLD;
        }
        return active.timings().isInRecoveryWindow((int) (now - active.startTick()));
    }

    // =========================================================================
    // Anti-Cheat Phase Queries
    // =========================================================================

    /** Resolves the current phase for a player's active cast, or {@link SkillPhase#IDLE} when no cast is in progress. */
    public static SkillPhase getCurrentPhase(ServerPlayer player) {
        // Without timings, the cast is ACTIVE until elapsed reaches durationTicks, then IDLE: with
        // a duration of 20, elapsed 19 is ACTIVE and elapsed 20 is IDLE.
        ActiveCast active = ActiveCastStore.get(player.getUUID());
        if (active == null) return SkillPhase.IDLE;
        int elapsed = (int) (player.level().getServer().getTickCount() - active.startTick());
        if (active.timings() != null) return active.timings().getPhaseAtTick(elapsed);
        return elapsed >= active.durationTicks() ? SkillPhase.IDLE : SkillPhase.ACTIVE;
    }

    // =========================================================================
    // Server Tick
    // =========================================================================

    /** Completes a finished cast — stops the animation, starts cooldown and fires the skill-end cleanup. */
    private static void finishCasting(UUID playerId, MinecraftServer server) {
        // The record is removed and closed even when the player is offline; in that case no stop
        // packet, cooldown or notification follows.
        ActiveCast active = ActiveCastStore.remove(playerId);
        if (active == null) return;

        active.close();
        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        if (player == null) return;

        // Chained-out casts already had their cooldown and end notification handled.
        if (active.chainedOut()) return;

        AnimationPlaybackSync.sendTrackingStop(player, AnimationSyncChannel.SKILL);

        // Start cooldown via CooldownService
        if (active.cooldownTicks() > 0) {
            // Uses the cooldown stored on the record, with the current server tick as its start.
            CooldownService.set(player, active.skillId(), active.cooldownTicks(), server.getTickCount());
        }

        notifySkillEnd(player, active);
    }

    /** Called when a hold-cast window expires without client release packet. Force-fires via {@link HoldCastSkill#releaseOnTimeout}. */
    private static void handleHoldTimeout(UUID playerId, MinecraftServer server) {
        // The timeout applies only to a record still holding; after a release or a newer cast it
        // does nothing.
        ActiveCast active = ActiveCastStore.get(playerId);
        if (active == null || !active.isHolding()) return;

        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        // With the player offline, the hold is dropped without notification, since notifySkillEnd
        // needs a ServerPlayer.
        if (player == null) {
            ActiveCastStore.remove(playerId);
            active.close();
            return;
        }

        Skill skill = SkillRegistry.getSkill(active.skillId());
        // If the id no longer resolves to a HoldCastSkill, the hold ends with cleanup and no
        // release.
        if (!(skill instanceof HoldCastSkill holdCastSkill)) {
            ActiveCastStore.remove(playerId);
            active.close();
            notifySkillEnd(player, active);
            return;
        }

        SkillCastContext ctx = active.context();
        HoldPlan.ReleaseResult result = holdCastSkill.releaseOnTimeout(ctx);
        // A result other than Release ends the hold with cleanup and no cooldown.
        if (!(result instanceof HoldPlan.ReleaseResult.Release release)) {
            ActiveCastStore.remove(playerId);
            active.close();
            notifySkillEnd(player, active);
            return;
        }

        CastPlan releasePlan = release.releasePlan();
        if (releasePlan.animation().hasAnimation()) {
            AnimationPlaybackSync.sendTracking(player, AnimationSyncChannel.SKILL,
                    releasePlan.animation().id(), releasePlan.animation().speed());
        }

        // The cooldown is recomputed from the skill at the stored level, e.g. 3 s gives 60 ticks;
        // a manual release starts none in releaseHoldCast.
        int cd = Math.round(skill.getCooldown(active.skillLevel()) * 20);
        if (cd > 0) CooldownService.set(player, active.skillId(), cd, server.getTickCount());
        // The hold record is removed and its end notified, which clears the charging flags, before
        // the release plan is scheduled.
        ActiveCastStore.remove(playerId);
        active.close();
        notifySkillEnd(player, active);

        ServerCastActionScheduler.schedulePlan(player, active.skillId(), releasePlan, releasePlan.chainSkip(), ctx);
    }

    /**
     * Server-side tick handler — expired cooldowns, protection phase
     * transitions, then scheduled cast/hold finalizers.
     */
    public static void tick(MinecraftServer server) {
        // Order per tick: cooldown expiry, then protection phase changes, then scheduled
        // finalizers and hold timeouts, all using the same tick value.
        long gameTime = server.getTickCount();
        CooldownService.processExpired(server, gameTime);
        ProtectionService.processPhaseTransitions(server, gameTime);
        ServerCastActionScheduler.process(server, gameTime,
                SkillRuntime::finishCasting, SkillRuntime::handleHoldTimeout);
    }

    /**
     * Server-authoritative skill-end notification. Fires exactly once
     * (idempotent via {@link ActiveCast#markEndNotified}) — used by
     * chain-outs, interruptions, force-releases, disconnects AND natural
     * completion alike. Clears applied CC flags and runs cleanup actions.
     */
    private static void notifySkillEnd(ServerPlayer player, ActiveCast active) {
        // markEndNotified lets only the first call through, so repeat calls from overlapping end
        // paths clear flags and run cleanup once.
        if (!active.markEndNotified()) return;
        if (!active.appliedCCFlags().isEmpty()) ProtectionService.clearAll(player, active.appliedCCFlags());
        for (BiConsumer<LivingEntity, Integer> cleanup : active.cleanupActions()) {
            // Each cleanup action receives the player and the cast's skill level.
            cleanup.accept(player, active.skillLevel());
        }
    }

    // =========================================================================
    // Generic Cast Dispatch
    // =========================================================================

    /** Starts tracking a fully-built cast plan: active cast record, protection policy and the cleanup deadline. */
    public static void startCastingFromPlan(ServerPlayer player, Identifier skillId,
                                      long startTick, int durationTicks,
                                      @Nullable CastTimeline timings,
                                      int skillLevel, SkillCastContext context,
                                      boolean recoveryRecast,
                                      float damageMultiplier,
                                      CastPlan plan) {
        // Any pending scheduled work for the player is cancelled before the new cast is recorded.
        UUID playerId = player.getUUID();
        ServerCastActionScheduler.cancelOrRemoveForPlayer(playerId);

        // Null context or plan throws NullPointerException with the argument name before any state
        // changes.
        SkillCastContext castContext = Objects.requireNonNull(context, "context");
        CastPlan castPlan = Objects.requireNonNull(plan, "plan");
        ProtectionWindows policy = castPlan.protection();
        // Starts empty and is passed to both the record and applyForPhase.
        EnumSet<PlayerCCResistanceComponent.PlayerStatus> appliedFlags = EnumSet.noneOf(PlayerCCResistanceComponent.PlayerStatus.class);
        ActiveCastStore.put(playerId, ActiveCast.builder(skillId, startTick, castContext)
                .duration(durationTicks)
                .timings(timings)
                .skillLevel(skillLevel)
                .plan(castPlan)
                .protection(policy)
                .appliedFlags(appliedFlags)
                .cleanupActions(castPlan.cleanupActions())
                .recoveryRecast(recoveryRecast)
                .damageMultiplier(Math.max(0f, damageMultiplier))
                .build());

        if (!policy.isEmpty()) {
            // Apply the windup-phase protection immediately; later phases are
            // applied by the tick processor through the registered transitions.
            ProtectionService.applyForPhase(player, policy, SkillPhase.WINDUP, appliedFlags);
            // Transitions are registered with the timings as given, which may be null.
            ProtectionService.registerPhaseTransitions(playerId, timings, startTick, policy);
        }

        // Owner cleanup runs after the full tactical activity, including recovery.
        long timingsWindow = timings != null && timings.recoveryEndTick() > durationTicks
                ? timings.recoveryEndTick()
                : durationTicks;
        // The deadline is the later of recoveryEndTick and durationTicks: recovery end 35 with
        // duration 30 gives start+35, recovery end 25 gives start+30, and null timings give
        // start+duration. A window of 0 or less schedules nothing.
        if (timingsWindow > 0) {
            ServerCastActionScheduler.scheduleCleanup(playerId, startTick + timingsWindow);
        }
    }

    // =========================================================================
    // Lifecycle
    // =========================================================================

    /** Player disconnected — clears cooldowns, the in-flight cast and toggle-skill bookkeeping. */
    public static void onPlayerDisconnect(ServerPlayer player) {
        // Cooldowns are dropped, then the in-flight cast is ended with notification, then
        // scheduled work is cancelled, then active toggles are switched off.
        UUID playerId = player.getUUID();
        // Drop cooldowns
        CooldownService.removeForPlayer(playerId);
        // End any in-flight cast so its cleanup actions run server-side.
        ActiveCast disconnected = ActiveCastStore.remove(playerId);
        // The player object is still available here, so the end notification and its cleanup
        // actions run during disconnect.
        if (disconnected != null) {
            disconnected.close();
            notifySkillEnd(player, disconnected);
        }
        ServerCastActionScheduler.cancelOrRemoveForPlayer(playerId);
        // Toggle-off hooks for every active toggle skill
        Set<Identifier> toggles = ToggleSkillStateStore.removePlayer(playerId);
        // Each id's level is read from the skill component, and onToggleOff runs only for ids that
        // still resolve to a ToggleSkill.
        for (Identifier id : toggles) {
            Skill skill = SkillRegistry.getSkill(id);
            int level = LeklaiEntityComponents.PLAYER_SKILL.get(player).getSkillLevel(id);
            if (skill instanceof ToggleSkill skillToToggle) skillToToggle.onToggleOff(player, level);
        }
    }

    // =========================================================================
    // Client Sync
    // =========================================================================

    /**
     * Sends all current skill cooldowns to the client. Delegates to
     * {@link CooldownService#syncToClient}.
     */
    public static void syncCooldownsToClient(ServerPlayer player) {
        // Sends cooldown state only; active casts and toggles are not synced by this call.
        CooldownService.syncToClient(player);
    }
}
