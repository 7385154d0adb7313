/*
 * Runs skill actions and cast lifecycle events on the server from one static queue that every
 * caster shares and that is ordered by execution tick. schedule resolves a skill's timings, scales
 * them and any skipped windup by animation speed, starts the cast through SkillManager, then
 * queues the skill's actions. The cleanup and hold-timeout methods queue marker entries instead.
 * Nothing runs until process is called with the current server tick. cancel and removeForPlayer
 * drop all of a caster's entries, markers included.
 */
package com.fenrolor.leklai.system.skill.cast.server;

import com.fenrolor.leklai.system.animation.sync.AnimationInstructionDriven;
import com.fenrolor.leklai.system.loader.SkillAnimData;
import com.fenrolor.leklai.system.loader.SkillAnimDataRegistry;
import com.fenrolor.leklai.system.skill.CastableSkill;
import com.fenrolor.leklai.system.skill.SkillCastContext;
import com.fenrolor.leklai.system.skill.SkillManager;
import com.fenrolor.leklai.system.skill.SkillTimings;

import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

/**
 * Server-side scheduler for skill actions and cast lifecycle boundaries.
 */
public final class ServerSkillActionScheduler {

    /**
     * Min-heap on executionTick, so peek yields the earliest due entry; entries sharing a tick
     * come out in no guaranteed order.
     */
    private static final PriorityQueue<ScheduledExecution> EXECUTION_QUEUE =
            new PriorityQueue<>(Comparator.comparingLong(ScheduledExecution::executionTick));

    private ServerSkillActionScheduler() {
    }

    public static void schedule(ServerPlayer player, Identifier skillId, CastableSkill castable, int skillLevel, int skipWindupTicks) {
        schedule(player, skillId, castable, skillLevel, skipWindupTicks, false, null);
    }

    public static void schedule(ServerPlayer player, Identifier skillId, CastableSkill castable, int skillLevel, int skipWindupTicks, boolean recoveryRecast, @Nullable SkillCastContext context) {
        float speed = castable.getAnimationSpeed(player);
        long currentTick = player.level().getServer().getTickCount();
        SkillTimings timing = resolveTimings(player, castable, skillLevel, speed);
        // Skipped windup is in unscaled ticks, so it is divided by speed like the timings: speed
        // 2.0 with 10 skipped ticks gives 5. A speed of zero or below leaves it unscaled.
        int adjustedSkip = speed > 0.0f ? Math.round(skipWindupTicks / speed) : skipWindupTicks;
        SkillTimings adjustedTiming = adjustTimings(timing, adjustedSkip);
        float recoveryDamageMult = recoveryRecast
                ? castable.getRecoveryRecastData(player, skillLevel).damageMultiplier()
                : 1.0f;

        // Instruction-driven skills start the cast with no queued actions, so their duration comes
        // only from the timings, or is 0 without them.
        if (castable instanceof AnimationInstructionDriven) {
            int totalDuration = calculateDuration(timing, java.util.List.of(), speed, adjustedSkip);
            SkillManager.startCasting(player, skillId, currentTick, totalDuration, adjustedTiming, 0, skillLevel, context, recoveryRecast, recoveryDamageMult);
            return;
        }

        List<CastableSkill.ScheduledAction> actions = castable.getScheduledActions(skillLevel).stream()
                .sorted(Comparator.comparingInt(CastableSkill.ScheduledAction::tick))
                .toList();
        int totalDuration = calculateDuration(timing, actions, speed, adjustedSkip);

        // The cast is registered before actions are queued; process skips actions whose caster is
        // no longer casting.
        SkillManager.startCasting(player, skillId, currentTick, totalDuration, adjustedTiming, 0, skillLevel, context, recoveryRecast, recoveryDamageMult);

        if (!actions.isEmpty()) {
            // Actions get the raw skipWindupTicks because their authored ticks are unscaled;
            // scheduleActions applies the speed itself.
            scheduleActions(player, skillLevel, actions, currentTick, skipWindupTicks, speed, context);
        }
    }

    public static void scheduleActions(LivingEntity caster, int skillLevel, List<CastableSkill.ScheduledAction> actions, long currentTick, int startTick, float speed, @Nullable SkillCastContext context) {
        if (actions.isEmpty()) return;

        UUID casterId = caster.getUUID();

        for (CastableSkill.ScheduledAction actionEntry : actions) {
            // Actions authored before the skip point are dropped, not fired at once.
            if (actionEntry.tick() < startTick) {
                continue;
            }

            // Delay counts from the skip point and is scaled by speed: an action at tick 30 with
            // 10 skipped ticks at speed 2.0 runs 10 ticks after currentTick.
            int originalDelay = actionEntry.tick() - startTick;
            int adjustedDelay = speed > 0.0f ? Math.round(originalDelay / speed) : originalDelay;
            long executionTick = currentTick + adjustedDelay;
            EXECUTION_QUEUE.offer(new ScheduledExecution(casterId, context, caster, skillLevel, actionEntry.action(), actionEntry.contextAction(), executionTick, ExecutionType.ACTION));
        }
    }

    /**
     * Sentinel entry: when processed, the finish-casting callback is invoked
     * for the player.
     */
    public static void scheduleCleanup(UUID playerId, long cleanupTick) {
        // Marker entries carry no caster, action or context; process reacts to them by type alone.
        EXECUTION_QUEUE.offer(new ScheduledExecution(playerId, null, null, 0, null, null, cleanupTick, ExecutionType.CAST_CLEANUP));
    }

    /**
     * Sentinel entry: when processed, the hold-timeout handler is invoked
     * for the player.
     */
    public static void scheduleHoldTimeout(UUID playerId, long timeoutTick) {
        EXECUTION_QUEUE.offer(new ScheduledExecution(playerId, null, null, 0, null, null, timeoutTick, ExecutionType.HOLD_TIMEOUT));
    }

    public static void cancel(UUID playerId) {
        EXECUTION_QUEUE.removeIf(exec -> exec.casterId().equals(playerId));
    }

    public static void removeForPlayer(UUID playerId) {
        EXECUTION_QUEUE.removeIf(exec -> exec.casterId().equals(playerId));
    }

    /**
     * Loops until the earliest entry lies in the future, so every entry due on this or an earlier
     * tick runs in one call.
     */
    public static void process(MinecraftServer server, long currentTick, BiConsumer<UUID, MinecraftServer> finishCasting, BiConsumer<UUID, MinecraftServer> handleHoldTimeout) {
        while (!EXECUTION_QUEUE.isEmpty()) {
            ScheduledExecution exec = EXECUTION_QUEUE.peek();
            if (exec == null || exec.executionTick() > currentTick) break;

            EXECUTION_QUEUE.poll();

            // Markers go straight to their callbacks, with no check that the player is online or
            // still casting.
            if (exec.type() == ExecutionType.CAST_CLEANUP) {
                finishCasting.accept(exec.casterId(), server);
                continue;
            }
            if (exec.type() == ExecutionType.HOLD_TIMEOUT) {
                handleHoldTimeout.accept(exec.casterId(), server);
                continue;
            }

            // The player is looked up by UUID at run time instead of using the stored caster; the
            // action is skipped if that player left, died or stopped casting.
            ServerPlayer player = server.getPlayerList().getPlayer(exec.casterId());
            if (player == null || !player.isAlive() || !SkillManager.isCasting(exec.casterId())) {
                continue;
            }

            // A context action wins when it and a context both exist; otherwise the plain action
            // gets the player and the skill level stored at scheduling.
            if (exec.contextAction() != null && exec.context() != null) {
                exec.contextAction().execute(exec.context());
            } else if (exec.action() != null) {
                exec.action().accept(player, exec.skillLevel());
            }
        }
    }

    // ── Internals ────────────────────────────────────────────────────────

    private enum ExecutionType { ACTION, CAST_CLEANUP, HOLD_TIMEOUT }

    /**
     * Timings defined by the skill come first, then those of the registered animation data for its
     * action animation. The result is already scaled to speed, or null when neither source has
     * timings.
     */
    @Nullable
    private static SkillTimings resolveTimings(ServerPlayer player, CastableSkill castable, int skillLevel, float speed) {
        var actionAnimation = castable.getActionAnimation(player);
        var animData = actionAnimation != null ? SkillAnimDataRegistry.INSTANCE.get(actionAnimation) : null;

        SkillTimings timings = castable.getTimings(skillLevel);
        if (timings == null && animData != null && animData.hasTimings()) {
            timings = animData.timings();
        }

        return timings != null ? timings.adjustForSpeed(speed) : null;
    }

    /**
     * With timings, duration is their total minus skipped ticks. Otherwise the last action tick is
     * scaled by speed and reduced by skipped ticks, e.g. max tick 40 at speed 2.0 with 5 skipped
     * gives 15. Never negative, and 0 with neither source.
     */
    private static int calculateDuration(@Nullable SkillTimings timings, List<CastableSkill.ScheduledAction> actions, float speed, int skipTicks) {
        if (timings != null) {
            return Math.max(0, timings.totalDuration() - skipTicks);
        }

        if (!actions.isEmpty()) {
            int maxActionTick = actions.stream().mapToInt(CastableSkill.ScheduledAction::tick).max().orElse(0);
            int adjusted = speed > 0.0f ? Math.round(maxActionTick / speed) : maxActionTick;
            return Math.max(0, adjusted - skipTicks);
        }

        return 0;
    }

    @Nullable
    private static SkillTimings adjustTimings(@Nullable SkillTimings timings, int skipTicks) {
        // Shifts each phase boundary earlier by the skipped ticks, floored at 0, so a skip past a
        // phase collapses it to the start. With no skip the same object is returned.
        if (timings == null || skipTicks <= 0) return timings;
        return new SkillTimings(
                Math.max(0, timings.windupEndTick() - skipTicks),
                Math.max(0, timings.activeEndTick() - skipTicks),
                Math.max(0, timings.recoveryStartTick() - skipTicks),
                Math.max(0, timings.recoveryEndTick() - skipTicks)
        );
    }

    /**
     * Action entries fill the caster fields, while marker entries set only casterId, executionTick
     * and type.
     */
    private record ScheduledExecution(
            UUID casterId,
            @Nullable SkillCastContext context,
            @Nullable LivingEntity caster,
            int skillLevel,
            @Nullable BiConsumer<LivingEntity, Integer> action,
            CastableSkill.@Nullable ContextAction contextAction,
            long executionTick,
            ExecutionType type
    ) {
    }
}
