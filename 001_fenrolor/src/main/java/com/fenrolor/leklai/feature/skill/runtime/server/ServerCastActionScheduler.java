/*
 * Runs skill effects on later server ticks: a cast plan becomes queued entries stamped with an
 * absolute tick, and process drains each entry whose tick has been reached. schedulePlan starts
 * the cast in SkillRuntime and runs start actions at once. It then queues timed plan actions and
 * animation notifier actions, shifting each time by the chain skip and dividing it by animation
 * speed. Cleanup and hold-timeout entries are queued from outside and handed back to callbacks
 * passed to process. A per-player generation number is captured when an entry is queued and bumped
 * by cancelOrRemoveForPlayer, so every earlier entry for that player becomes stale and process
 * discards it.
 */
package com.fenrolor.leklai.feature.skill.runtime.server;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.animation.AnimTimingData;
import com.fenrolor.leklai.common.animation.AnimationPlaybackSync;
import com.fenrolor.leklai.common.animation.AnimationSyncChannel;
import com.fenrolor.leklai.feature.skill.context.CastActionContext;
import com.fenrolor.leklai.feature.skill.context.SkillCastContext;
import com.fenrolor.leklai.feature.skill.plan.AnimationInstructionSpec;
import com.fenrolor.leklai.feature.skill.plan.CastPlan;
import com.fenrolor.leklai.feature.skill.plan.CastTimeline;
import com.fenrolor.leklai.feature.skill.plan.ScheduledSkillAction;
import com.fenrolor.leklai.feature.skill.plan.SkillAction;
import com.fenrolor.leklai.feature.skill.runtime.SkillRuntime;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

public final class ServerCastActionScheduler {
    /**
     * One queue shared by all players, ordered by execution tick and then by ExecutionType
     * ordinal, so on the same tick actions run before hold timeouts and both run before cast
     * cleanup.
     */
    private static final PriorityQueue<ScheduledExecution> EXECUTION_QUEUE = new PriorityQueue<>(
        Comparator.comparingLong(ScheduledExecution::executionTick)
            .thenComparingInt(e -> e.type().ordinal()));

    /**
     * Per-player counter compared with each entry's captured generation; a player with no entry
     * counts as generation 0.
     */
    private static final Map<UUID, Integer> CAST_GENERATION = new HashMap<>();

    private ServerCastActionScheduler() {
    }

    private static int currentGeneration(final UUID playerId) {
        return CAST_GENERATION.getOrDefault(playerId, 0);
    }

    public static void schedulePlan(final ServerPlayer player, final Identifier skillId, final CastPlan plan, final int skipWindupTicks, final SkillCastContext context) {
        final float speed = plan.animation().speed();
        final long currentTick = player.level().getServer().getTickCount();
        // A recovery recast skips the plan's own chain skip instead of the caller's windup skip;
        // either value is in unscaled animation ticks.
        final int chainSkip = context.isRecoveryRecast() ? plan.chainSkip() : skipWindupTicks;
        final CastTimeline timings = plan.timeline().adjustForSpeed(speed);
        // The skip is scaled to match the speed-adjusted timeline: a skip of 10 at speed 2.0
        // becomes Math.round(10 / 2.0) = 5, and a speed of zero or below leaves ticks unscaled.
        final int adjustedSkip = speed > 0 ? Math.round(chainSkip / speed) : chainSkip;
        final CastTimeline adjustedTimings = timings.adjustForSkip(adjustedSkip);
        // Clamped at zero, so a skip longer than the whole timeline gives a zero-tick cast rather
        // than a negative one.
        final int durationTicks = Math.max(0, timings.totalDuration() - adjustedSkip);
        SkillRuntime.startCastingFromPlan(player, skillId, currentTick, durationTicks, adjustedTimings, context.skillLevel(), context, context.isRecoveryRecast(), context.damageMultiplier(), plan);
        // Start actions run immediately after the casting state is registered and are never
        // queued, so a later cancel cannot stop them.
        for (final var action : plan.startActions()) {
            action.accept(player, context.skillLevel());
        }
        if (!plan.actions().isEmpty()) {
            schedulePlanActions(player, context.skillLevel(), plan, currentTick, chainSkip, speed, context);
        }
        // Notifiers need both an animation and at least one instruction mapping; if the animation
        // has no timing data, a warning is logged and no notifier is queued.
        if (plan.animation().hasAnimation() && (!plan.instructions().isEmpty())) {
            final AnimTimingData.@Nullable Entry timingData = AnimTimingData.get(plan.animation().id());
            if (timingData == null) {
                Leklai.LOGGER.warn("[SkillScheduler] No timing data found for animation '{}' - notifier actions will not fire. Add a skill_animation_timing_sets entry.", plan.animation().id());
            } else if (!timingData.notifiers().isEmpty()) {
                scheduleNotifierActions(player, context, plan, timingData, currentTick, chainSkip, speed);
            }
        }
    }

    /**
     * Expands notifiers into single queue entries: a Point gives one tick, and a Range gives every
     * step-th tick from start to end inclusive, e.g. start 4, end 12, step 4 gives 4, 8 and 12. A
     * snap target of -1 means no snap.
     */
    private static void scheduleNotifierActions(final LivingEntity caster, final SkillCastContext context, final CastPlan plan, final AnimTimingData.Entry timingData, final long currentTick, final int chainSkip, final float speed) {
        final var casterId = caster.getUUID();
        for (final var notifier : timingData.notifiers()) {
            switch (notifier) {
                case final AnimTimingData.Notifier.Point p ->
                    queueNotifierTick(casterId, context, plan, caster, currentTick, chainSkip, speed, p.tick(), p.id(), p.hasSnap() ? p.snapTo() : -1);
                case final AnimTimingData.Notifier.Range r -> {
                    for (int t = r.start(); t <= r.end(); t += r.step()) {
                        queueNotifierTick(casterId, context, plan, caster, currentTick, chainSkip, speed, t, r.id(), r.hasSnap() ? r.snapTo() : -1);
                    }
                }
            }
        }
    }

    private static void queueNotifierTick(final UUID casterId, final SkillCastContext context, final CastPlan plan, final LivingEntity caster, final long currentTick, final int chainSkip, final float speed, final int tick, final String id, final int snapToTick) {
        // Notifier ticks inside the skipped part of the animation are dropped, not run early.
        if (tick < chainSkip) {
            return;
        }
        final int baseTick = tick - chainSkip;
        // Ticks become relative to the skip point, then scaled: tick 30 with chain skip 10 at
        // speed 2.0 gives 20 / 2.0 = 10, so it runs 10 ticks after currentTick.
        final int adjustedTick = speed > 0 ? Math.round(baseTick / speed) : baseTick;
        final String normalized = AnimationInstructionSpec.normalize(id);
        // The normalized id is looked up in the plan's instruction actions; an id with no action
        // is logged and skipped.
        final @Nullable SkillAction action = plan.instructions().actionsByInstruction().get(normalized);
        if (action == null) {
            Leklai.LOGGER.warn("[SkillScheduler] Notifier '{}' at tick {} has no registered action in the Java plan. Add .instructionAction(\"{}\", ...) or remove it from the timing data.", normalized, tick, normalized);
            return;
        }
        // The animation id is recorded only when a snap is requested.
        final var snapAnimId = snapToTick >= 0 ? plan.animation().id() : null;
        EXECUTION_QUEUE.offer(new ScheduledExecution(casterId, currentGeneration(casterId), context, plan, caster, context.skillLevel(), null, action, snapToTick, snapAnimId, currentTick + adjustedTick, ExecutionType.ACTION));
    }

    /**
     * Uses the same shift-and-scale rule as notifiers, with startTick as the chain skip; actions
     * before it are dropped.
     */
    private static void schedulePlanActions(final LivingEntity caster, final int skillLevel, final CastPlan plan, final long currentTick, final int startTick, final float speed, final SkillCastContext context) {
        final List<ScheduledSkillAction> actions = plan.actions();
        if (actions.isEmpty()) {
            return;
        }
        final UUID casterId = caster.getUUID();
        for (final ScheduledSkillAction action : actions) {
            if (action.tick() < startTick) {
                continue;
            }
            final int baseTick = action.tick() - startTick;
            final int adjustedTick = speed > 0 ? Math.round(baseTick / speed) : baseTick;
            // Both the entity action and the context action are stored; process prefers the
            // context action when the entry also holds a context and plan.
            EXECUTION_QUEUE.offer(new ScheduledExecution(casterId, currentGeneration(casterId), context, plan, caster, skillLevel, action.entityAction(), action.contextAction(), -1, null, currentTick + adjustedTick, ExecutionType.ACTION));
        }
    }

    /**
     * The generation is captured now, so a cancel before cleanupTick also discards this cleanup.
     */
    public static void scheduleCleanup(final UUID playerId, final long cleanupTick) {
        EXECUTION_QUEUE.offer(new ScheduledExecution(playerId, currentGeneration(playerId), null, null, null, 0, null, null, -1, null, cleanupTick, ExecutionType.CAST_CLEANUP));
    }

    public static void scheduleHoldTimeout(final UUID playerId, final long timeoutTick) {
        EXECUTION_QUEUE.offer(new ScheduledExecution(playerId, currentGeneration(playerId), null, null, null, 0, null, null, -1, null, timeoutTick, ExecutionType.HOLD_TIMEOUT));
    }

    /**
     * Nothing is removed here: the bumped generation makes all pending entries for the player
     * stale, and queueSize still counts them until process polls them.
     */
    public static void cancelOrRemoveForPlayer(final UUID playerId) {
        CAST_GENERATION.merge(playerId, 1, Integer::sum);
    }

    public static int queueSize() {
        return EXECUTION_QUEUE.size();
    }

    /**
     * Call once per tick; entries due on this or earlier ticks all run in one call, in queue
     * order, until the head is due later.
     */
    public static void process(final MinecraftServer server, final long currentTick, final BiConsumer<UUID, MinecraftServer> finishCasting, final BiConsumer<UUID, MinecraftServer> handleHoldTimeout) {
        while (!EXECUTION_QUEUE.isEmpty()) {
            final var exec = EXECUTION_QUEUE.peek();
            if (exec == null || exec.executionTick() > currentTick) {
                break;
            }
            EXECUTION_QUEUE.poll();
            if (exec.generation() != currentGeneration(exec.casterId())) {
                continue;
            }
            // Cleanup and hold timeout go straight to the callbacks without checking whether the
            // player is online or casting.
            if (exec.type() == ExecutionType.CAST_CLEANUP) {
                finishCasting.accept(exec.casterId(), server);
                continue;
            }
            if (exec.type() == ExecutionType.HOLD_TIMEOUT) {
                handleHoldTimeout.accept(exec.casterId(), server);
                continue;
            }
            // The player is looked up again at run time; the caster stored in the entry is not
            // used here.
            final @Nullable ServerPlayer player = server.getPlayerList().getPlayer(exec.casterId());
            // Actions are skipped for a player who is offline, dead or no longer casting.
            if (player == null || !player.isAlive() || !SkillRuntime.isCasting(exec.casterId())) {
                continue;
            }
            if (exec.contextAction() != null && exec.context() != null && exec.plan() != null) {
                exec.contextAction().execute(new CastActionContext(exec.context(), exec.plan()));
            } else if (exec.action() != null) {
                exec.action().accept(player, exec.skillLevel());
            }
            // The snap is sent only after the action has run.
            if (exec.snapToTick() >= 0 && exec.snapAnimId() != null) {
                AnimationPlaybackSync.sendSelfAndTrackingSnap(player, AnimationSyncChannel.SKILL, exec.snapAnimId(), exec.snapToTick());
            }
        }
    }

    private enum ExecutionType {
        ACTION,
        HOLD_TIMEOUT,
        CAST_CLEANUP
    }

    /**
     * A single queued item; fields that do not apply to its type hold null, 0 or -1.
     */
    private record ScheduledExecution(UUID casterId, int generation, @Nullable SkillCastContext context,
                                      @Nullable CastPlan plan, @Nullable LivingEntity caster, int skillLevel,
                                      @Nullable BiConsumer<LivingEntity, Integer> action,
                                      @Nullable SkillAction contextAction, int snapToTick, @Nullable Identifier snapAnimId,
                                      long executionTick, ExecutionType type) {
    }
}
