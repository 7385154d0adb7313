package com.fenrolor.leklai.system.skill;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.event.animation.KeyframeInstructable;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.network.client.SendAnimationPayloadS2C;
import com.fenrolor.leklai.common.network.client.SendCooldownPayloadS2C;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Unified manager for skill cooldowns and active casts with schedulable actions.
 * <p>
 * Responsibilities:
 * <ul>
 *     <li>Building skill context</li>
 *     <li>Cooldown tracking with server time validation</li>
 *     <li>Casting phase management (startup → active → recovery)</li>
 *     <li>Recovery cancellation (for combo systems)</li>
 *     <li>Resource consumption</li>
 *     <li>Ability to schedule actions after delays</li>
 *     <li>Execute scheduled actions when time elapses</li>
 *     <li>Prevent actions if player disconnects or skill is cancelled</li>
 * </ul>
 */
public class SkillManager {

    /**
     * When true, tick logs the sizes of the collections every DEBUG_INTERVAL_TICKS ticks.
     */
    private static final boolean DEBUG = false;
    private static final int DEBUG_INTERVAL_TICKS = 40;

    // ==================== Cooldown Storage ====================
    private static final PriorityQueue<CooldownEntry> COOLDOWN_QUEUE =
            new PriorityQueue<>(Comparator.comparingLong(CooldownEntry::expirationTick));
    /**
     * Holds at most one live cooldown per player and skill. COOLDOWN_QUEUE may hold older,
     * invalidated entries for the same key. These collections have no locking, so they have to be
     * used from a single thread.
     */
    private static final Map<CooldownKey, CooldownEntry> COOLDOWN_LOOKUP = new HashMap<>();

    // ==================== Active Cast Storage ====================
    private static final Map<UUID, ActiveCast> ACTIVE_CASTS = new HashMap<>();

    // ==================== Execution Scheduling ====================
    private static final PriorityQueue<ScheduledExecution> EXECUTION_QUEUE =
            new PriorityQueue<>(Comparator.comparingLong(ScheduledExecution::executionTick));

    // ==================== Execution (Unified) ====================

    /**
     * Execute a skill for a player (full flow).
     * <p>
     * Checks usability, resources, cooldown, executes skill, sets cooldown,
     * and schedules all timed actions.
     *
     * @param player         the casting player
     * @param skillId        the skill to execute
     * @param skipWindupTicks ticks to subtract from the start of the skill's windup.
     *                       Set 0 to disable.
     * @return true if skill was executed, false otherwise
     */
    public static boolean execute(class_3222 player, class_2960 skillId, int skipWindupTicks) {
        var classComponent = LeklaiEntityComponents.PLAYER_CLASS.get(player);
        var skillManager = classComponent.getClassManager().getSkillManager();
        int skillLevel = skillManager.getSkillLevel(skillId);

        // 1. Check usability (resources, conditions, immunities) in server
        var check = SkillUsabilityChecker.checkServerUsability(player, skillId, skillLevel);
        if (!check.isUsable()) return false;

        // 2. Check cooldown
        if (isOnCooldown(player, skillId)) {
            return false;
        }

        // 3. Get skill instance
        Skill skill = SkillRegistry.getSkill(skillId);
        if (skill == null) return false;

        // 4. Consume resources
        float resourceCost = skill.getResourceCost(skillLevel);
        // Resources are taken before use() and refunded below if use() returns false. The cooldown
        // is set only after a successful use.
        if (!classComponent.useResource(resourceCost)) return false;

        // 5. Execute skill
        if (!skill.use(player, skillLevel)) {
            classComponent.addResource(resourceCost); // Refund on failure
            return false;
        }

        // 6. Set cooldown (seconds to ticks)
        int cooldownTicks = Math.round(skill.getCooldown(skillLevel) * 20.0f);
        long currentTick = player.method_51469().method_8503().method_3780();
        if (cooldownTicks > 0) {
            setCooldown(player, skillId, cooldownTicks, currentTick);
        }

        // 7. Play casting animation via server packet
        if (skill instanceof HoldableSkill holdable) {
            // HoldableSkills: play hold animation (client handles animation timing)
            class_2960 holdAnimId = holdable.getHoldAnimation(player);
            if (holdAnimId != null) {
                SendAnimationPayloadS2C.sendSkillAnimation(player, holdAnimId, 1.0f);
            }
        } else if (skill instanceof CastableSkill castable) {
            // Non-holdable CastableSkills: play immediately
            class_2960 animId = castable.getActionAnimation(player);
            if (animId != null) {
                float speed = castable.getAnimationSpeed(player);
                SendAnimationPayloadS2C.sendSkillAnimation(player, animId, speed);
            }
        }

        // 8. Schedule skill content
        if (skill instanceof HoldableSkill holdable) {
            startHoldCastInternal(player, skillId, holdable, skillLevel);
        } else if (skill instanceof CastableSkill castable) {
            scheduleSkillActions(player, skillId, castable, skillLevel, skipWindupTicks);
        }

        return true;
    }

    /**
     * Release a hold cast skill.
     * <p>
     * Called when the player releases the key.
     * Validates the cast, checks minimum hold time, triggers onRelease(),
     * plays action animation, and schedules the release actions.
     *
     * @param player        the casting player
     * @param skillId       the skill being released
     * @param chargePercent charge progress (0.0 to 1.0)
     * @return true if release was successful, false otherwise
     */
    public static boolean executeRelease(class_3222 player, class_2960 skillId, float chargePercent) {
        Skill skill = SkillRegistry.getSkill(skillId);
        if (skill == null) {
            return false;
        }

        if (skill instanceof HoldableSkill holdable) {
            UUID playerId = player.method_5667();

            // 1. Verify player is actually holding
            if (!isCasting(playerId)) {
                return false;
            }

            ActiveCast activeCast = getActiveCast(playerId);
            if (activeCast == null || !activeCast.isHolding()) {
                return false;
            }

            // 2. Verify correct skill
            if (!activeCast.skillId().equals(skillId)) {
                return false;
            }

            // 3. Calculate server-authoritative charge percent
            long currentTick = player.method_51469().method_8503().method_3780();
            long elapsed = currentTick - activeCast.startTick();
            int chargeTicks = Math.round(holdable.getChargeTimeSecs(activeCast.skillLevel()) * 20.0f);
            // Example: 15 elapsed ticks over a charge time of 20 ticks gives 0.75. A charge time
            // that rounds to 0 counts as fully charged.
            float serverChargePercent = chargeTicks > 0
                    ? Math.min(1.0f, (float) elapsed / chargeTicks)
                    : 1.0f;
            
            // Allow 0.1 tolerance over the server-measured charge
            float validatedCharge = Math.min(serverChargePercent + 0.1f, 1.0f);
            // The client value is capped at the server measurement plus 0.1. Example: a server
            // measurement of 0.75 allows up to 0.85, so a client claim of 0.9 becomes 0.85. A
            // lower client value is kept as sent.
            float finalCharge = Math.min(chargePercent, validatedCharge);

            // 4. Check minimum hold time
            if (finalCharge < holdable.getMinChargePercent()) {
                // This fires onSkillEnd and sends the stop-animation packet, because the cast is
                // still holding.
                interruptCasting(player);
                return false;
            }

            // 5. Trigger release action
            int skillLevel = activeCast.skillLevel();
            holdable.onRelease(player, skillLevel, finalCharge);

            // 6. Play action animation via server packet
            class_2960 actionAnimId = holdable.getActionAnimation(player);
            if (actionAnimId != null) {
                float speed = holdable.getAnimationSpeed(player);
                SendAnimationPayloadS2C.sendSkillAnimation(player, actionAnimId, speed);
            }

            // 7. Stop casting and schedule release actions
            // Don't fire onSkillEnd yet - release actions still need to execute
            interruptCasting(player, false);

            // This starts a fresh timed cast through startCasting. The skip is 0, so all release
            // actions are scheduled relative to this tick.
            scheduleSkillActions(player, skillId, holdable, skillLevel, 0);

            return true;
        }

        // Not a HoldableSkill
        return false;
    }

    /**
     * Start a hold cast for a HoldableSkill.
     */
    private static void startHoldCastInternal(class_3222 player, class_2960 skillId, HoldableSkill holdable, int skillLevel) {
        long currentTick = player.method_51469().method_8503().method_3780();
        int maxHoldTicks = Math.round(holdable.getMaxHoldTimeSecs(skillLevel) * 20.0f);
        startHoldCasting(player, skillId, currentTick, maxHoldTicks, skillLevel);
    }

    private static void scheduleSkillActions(class_3222 player, class_2960 skillId, CastableSkill castable, int skillLevel, int skipWindupTicks ) {
        // Query animation speed and calculate executions
        float speed = castable.getAnimationSpeed(player);
        long currentTick = player.method_51469().method_8503().method_3780();
        @Nullable SkillTimings base = castable.getTimings(skillLevel);
        SkillTimings timings = base != null ? base.adjustForSpeed(speed) : null;
        // Adjust skipTicks at the same rate as durations
        int adjustedSkip = speed > 0 ? Math.round(skipWindupTicks / speed) : skipWindupTicks;

        // Adjust timings for windup compensation
        SkillTimings adjustedTimings = adjustTimings(timings, adjustedSkip);


        if (castable instanceof KeyframeInstructable) {
            // KeyframeInstructable has no scheduled actions (driven by keyframes)
            int durationTicks = calculateDuration(timings, List.of(), speed, adjustedSkip);
            // startCasting is given 0 cooldown ticks, so neither finishCasting nor
            // handleChainRequest sets a second cooldown for this cast. The cooldown was already
            // set in execute step 6.
            startCasting(player, skillId, currentTick, durationTicks, adjustedTimings, 0);
            return;
        }

        // Sort actions by tick (safety guarantee)
        List<CastableSkill.ScheduledAction> actions = castable.getScheduledActions(skillLevel)
                .stream()
                .sorted(Comparator.comparingInt(CastableSkill.ScheduledAction::tick))
                .toList();

        int durationTicks = calculateDuration(timings, actions, speed, adjustedSkip);
        startCasting(player, skillId, currentTick, durationTicks, adjustedTimings, 0);

        if (!actions.isEmpty()) {
            // Check if any actions use context
            boolean hasContextActions = actions.stream()
                    .anyMatch(a -> a.contextAction() != null);

            // Create context if needed
            SkillCastContext context = hasContextActions
                    ? new SkillCastContext(player.method_5667(), skillLevel, player.method_51469())
                    : null;

            // Schedule actions (they share the context)
            scheduleActions(player, skillLevel, actions, currentTick, skipWindupTicks, speed, context);
        }

    }
    private static int calculateDuration(
            @Nullable SkillTimings timings,
            List<CastableSkill.ScheduledAction> actions,
            float speed,
            int skipTicks
    ) {
        if (timings != null) {
            // These timings are already speed-adjusted, and skipTicks is the speed-adjusted skip,
            // so both use the same time scale.
            return Math.max(0, timings.totalDuration() - skipTicks);
        } else if (!actions.isEmpty()) {
            int base = actions.stream()
                    .mapToInt(CastableSkill.ScheduledAction::tick)
                    .max()
                    .orElse(0);
            // Example: the latest action at tick 40 with speed 1.25 gives round(32.0) = 32 ticks.
            // A skip of 5 then leaves 27. The result is clamped so it never goes below 0.
            int adjusted = speed > 0 ? Math.round(base / speed) : base;
            return Math.max(0, adjusted - skipTicks);
        }
        return 0;
    }

    @Nullable
    private static SkillTimings adjustTimings(@Nullable SkillTimings timings, int skipTicks) {
        if (timings == null || skipTicks <= 0) return timings;

        // Each phase boundary is shifted earlier by the skip and clamped at 0. Example:
        // windupEndTick 8 with a skip of 10 becomes 0.
        return new SkillTimings(
                Math.max(0, timings.windupEndTick() - skipTicks),
                Math.max(0, timings.activeEndTick() - skipTicks),
                Math.max(0, timings.recoveryStartTick() - skipTicks),
                Math.max(0, timings.recoveryEndTick() - skipTicks)
        );
    }


    // ==================== Cooldown Operations ====================

    /**
     * Set a cooldown for a player's skill.
     *
     * @param player        the player
     * @param skillId       the skill identifier
     * @param cooldownTicks duration in ticks
     * @param currentTick   the current server tick
     */
    public static void setCooldown(class_3222 player, class_2960 skillId, int cooldownTicks, long currentTick) {
        UUID playerId = player.method_5667();
        long expirationTick = currentTick + cooldownTicks;
        CooldownKey key = new CooldownKey(playerId, skillId);

        // Remove existing cooldown if any
        CooldownEntry old = COOLDOWN_LOOKUP.remove(key);
        if (old != null) {
            old.markInvalid();
        }

        // Create new entry
        CooldownEntry entry = new CooldownEntry(playerId, skillId, expirationTick);
        COOLDOWN_LOOKUP.put(key, entry);
        COOLDOWN_QUEUE.offer(entry);

        // Send to client for HUD display
        sendCooldownToClient(player, skillId, expirationTick);
    }

    /**
     * Check if a skill is on cooldown.
     *
     * @param player  the player
     * @param skillId the skill identifier
     * @return true if on cooldown, false if ready to use
     */
    public static boolean isOnCooldown(class_3222 player, class_2960 skillId) {
        // CRITICAL: Use server time, never client time
        long currentTick = player.method_51469().method_8503().method_3780();
        CooldownKey key = new CooldownKey(player.method_5667(), skillId);

        CooldownEntry entry = COOLDOWN_LOOKUP.get(key);
        if (entry == null) {
            return false;
        }

        // Check if expired
        if (currentTick >= entry.expirationTick()) {
            // An expired entry is removed here before the queue sweep reaches it. It is marked
            // invalid so the sweep skips it.
            COOLDOWN_LOOKUP.remove(key);
            entry.markInvalid();
            return false;
        }

        return true;
    }

    /**
     * Reset (clear) a cooldown for a specific skill.
     *
     * @param player  the player
     * @param skillId the skill identifier
     */
    public static void resetCooldown(class_3222 player, class_2960 skillId) {
        CooldownKey key = new CooldownKey(player.method_5667(), skillId);
        CooldownEntry entry = COOLDOWN_LOOKUP.remove(key);

        if (entry != null) {
            entry.markInvalid();
            // An expiration of 0 is always in the past, so the client receives 0 and clears the
            // cooldown.
            sendCooldownToClient(player, skillId, 0);
        }
    }

    /**
     * Reset all cooldowns for a player.
     *
     * @param player the player
     */
    public static void resetAllCooldowns(class_3222 player) {
        UUID playerId = player.method_5667();
        List<class_2960> cleared = new ArrayList<>();

        // Only the lookup is cleared. The matching queue entries are marked invalid and discarded
        // once they expire.
        COOLDOWN_LOOKUP.entrySet().removeIf(e -> {
            if (e.getKey().playerId().equals(playerId)) {
                e.getValue().markInvalid();
                cleared.add(e.getKey().skillId());
                return true;
            }
            return false;
        });

        // Send all cleared cooldowns to client
        for (class_2960 skillId : cleared) {
            sendCooldownToClient(player, skillId, 0);
        }
    }

   // ==================== Casting phase ====================

    /**
     * Start casting a skill with optional timing phases.
     *
     * @param player         the casting player
     * @param skillId        the skill being cast
     * @param startTick      the current tick
     * @param durationTicks  total duration (used for cleanup scheduling)
     * @param timings        optional SkillTimings for phase tracking (null for instant-phase)
     * @param cooldownTicks  cooldown duration
     */
    public static void startCasting(class_3222 player, class_2960 skillId, long startTick, int durationTicks,
                                    @Nullable SkillTimings timings, int cooldownTicks) {
        UUID playerID = player.method_5667();

        // Cancel any existing casts (new cast interrupts old)
        cancelScheduledExecutions(playerID);

        // Store active cast state
        int skillLevel = LeklaiEntityComponents.PLAYER_CLASS.get(player).getClassManager().getSkillManager().getSkillLevel(skillId);
        ACTIVE_CASTS.put(playerID, new ActiveCast(skillId, startTick, durationTicks, timings, cooldownTicks, false, false, skillLevel));

        // Schedule automatic cleanup after cast completes
        if (durationTicks > 0) {
            scheduleCleanup(playerID, startTick + durationTicks);
        }
    }

    /**
     * Start a hold cast for a player (called when casting begins).
     * Unlike normal casts, this has no fixed duration - it ends when the skill is released
     * or when max hold time is reached.
     *
     * @param player      the casting player
     * @param skillId     the skill being held
     * @param startTick   tick when hold started
     * @param maxHoldTicks maximum hold duration (safety timeout)
     * @param skillLevel   the skill level stored for release
     */
    public static void startHoldCasting(class_3222 player, class_2960 skillId, long startTick, int maxHoldTicks, int skillLevel) {
        UUID playerID = player.method_5667();

        // Cancel any existing casts
        cancelScheduledExecutions(playerID);

        // Store active hold cast
        ACTIVE_CASTS.put(playerID, new ActiveCast(skillId, startTick, maxHoldTicks, null, 0, false, true, skillLevel));

        // Safety timeout to prevent infinite holding
        scheduleHoldTimeout(playerID, startTick + maxHoldTicks);
    }

    /**
     * Get the active cast for a player.
     */
    @Nullable
    public static ActiveCast getActiveCast(UUID playerId) {
        return ACTIVE_CASTS.get(playerId);
    }

    /**
     * Check if a player is currently casting.
     */
    public static boolean isCasting(UUID playerId) {
        return ACTIVE_CASTS.containsKey(playerId);
    }

    /**
     * Interrupt/cancel a player's cast.
     * Also cancels all scheduled executions for the player.
     * Fires onSkillEnd() to notify the skill that the cast ended.
     *
     * @param player the player whose cast to interrupt
     * @return the interrupted cast, or null if not casting
     */
    public static ActiveCast interruptCasting(class_3222 player) {
        return interruptCasting(player, true);
    }

    /**
     * Interrupt/cancel a player's cast with optional onSkillEnd notification.
     *
     * @param player the player whose cast to interrupt
     * @param fireSkillEnd whether to fire onSkillEnd() callback
     * @return the interrupted cast, or null if not casting
     */
    public static ActiveCast interruptCasting(class_3222 player, boolean fireSkillEnd) {
        ActiveCast cast = ACTIVE_CASTS.remove(player.method_5667());
        if (cast != null) {
            cancelScheduledExecutions(player.method_5667());

            // Stop animation on client if it was holding
            if (cast.isHolding() && fireSkillEnd) {
                SendAnimationPayloadS2C.sendStopSkillAnimation(player);
            }

            // Notify skill that it ended (optional)
            if (fireSkillEnd) {
                notifySkillEnd(player, cast);
            }
        }
        return cast;
    }

    /**
     * Handle chain request - check recovery window, cancel remaining executions, apply cooldown.
     *
     * @return true if chain was successful
     */
    public static boolean handleChainRequest(class_3222 player) {
        UUID playerId = player.method_5667();
        ActiveCast currentCast = ACTIVE_CASTS.get(playerId);

        if (currentCast == null) {
            return false;
        }

        // Check recovery window
        long currentTick = player.method_51469().method_8503().method_3780();
        if (!isInRecoveryWindow(currentCast, currentTick)) {
            return false;
        }

        // Mark as chained
        ACTIVE_CASTS.put(playerId, currentCast.withChainedOut());

        // Apply cooldown on chain out
        if (currentCast.cooldownTicks() > 0) {
            setCooldown(player, currentCast.skillId(), currentCast.cooldownTicks(), currentTick);
        }

        // Cancel remaining scheduled executions
        cancelScheduledExecutions(playerId);

        // Notify skill that it ended (for cleanup like stopping particles)
        notifySkillEnd(player, currentCast);

        return true;
    }

    /**
     * Check if a player is in cancellable recovery phase.
     */
    public static boolean isInRecoveryWindow(class_3222 player) {
        ActiveCast cast = ACTIVE_CASTS.get(player.method_5667());
        if (cast == null) return false;

        long currentTick = player.method_51469().method_8503().method_3780();
        return isInRecoveryWindow(cast, currentTick);
    }

    private static boolean isInRecoveryWindow(ActiveCast cast, long currentTick) {
        if (cast.timings() == null) {
            // No timings = treat the last 25% as cancellable
            long elapsed = currentTick - cast.startTick();
            // Example: a duration of 40 ticks opens the window at 30 elapsed ticks. A duration of
            // 0 is always inside the window.
            return elapsed >= cast.durationTicks() * 0.75;
        }
        return cast.timings().isInRecoveryWindow((int)(currentTick - cast.startTick()));
    }

    /**
     * Get current phase for a player's cast.
     */
    public static SkillPhase getCurrentPhase(class_3222 player) {
        ActiveCast cast = ACTIVE_CASTS.get(player.method_5667());
        if (cast == null) return SkillPhase.IDLE;

        int elapsed = (int)(player.method_51469().method_8503().method_3780() - cast.startTick());

        if (cast.timings() != null) {
            return cast.timings().getPhaseAtTick(elapsed);
        }

        // No timings = just active
        return elapsed >= cast.durationTicks() ? SkillPhase.IDLE : SkillPhase.ACTIVE;
    }

    /**
     * Called when a cast duration expires (via scheduled cleanup).
     */
    private static void finishCasting(UUID playerId, MinecraftServer server) {
        ActiveCast cast = ACTIVE_CASTS.remove(playerId);

        // A null cast means a chain, interrupt or replacement already removed it. A chained-out
        // cast reaches here only if its cleanup was not cancelled, and it gets no cooldown.
        if (cast == null) {
            return; // Already cleared (chained or interrupted)
        }

        class_3222 player = server.method_3760().method_14602(playerId);
        if (player != null) {
            // Apply cooldown if not chained
            if (!cast.chainedOut() && cast.cooldownTicks() > 0) {
                setCooldown(player, cast.skillId(), cast.cooldownTicks(), server.method_3780());
            }

            // Notify skill that it ended
            notifySkillEnd(player, cast);
        }
    }

    /**
     * Called when a hold cast timeout expires (safety timeout for forgotten holds).
     */
    private static void handleHoldTimeout(UUID playerId, MinecraftServer server) {
        // This uses get rather than remove, because the callbacks below still see the cast as
        // active. The entry is removed at the end.
        ActiveCast cast = ACTIVE_CASTS.get(playerId);

        // Only handle if still holding (not already released)
        if (cast == null || !cast.isHolding()) {
            return;
        }

        class_3222 player = server.method_3760().method_14602(playerId);
        // For a player who is no longer found, the hold is dropped without callbacks or cooldown.
        if (player == null) {
            ACTIVE_CASTS.remove(playerId);
            return;
        }

        // Get skill and call onHoldTimeout()
        Skill skill = SkillRegistry.getSkill(cast.skillId());
        if (skill instanceof HoldableSkill holdable) {
            holdable.onHoldTimeout(player, cast.skillLevel());

            // Play timeout animation (forced release)
            class_2960 actionAnimId = holdable.getActionAnimation(player);
            if (actionAnimId != null) {
                float speed = holdable.getAnimationSpeed(player);
                SendAnimationPayloadS2C.sendSkillAnimation(player, actionAnimId, speed);
            }

            // Apply cooldown for forced release (seconds to ticks)
            int cooldownTicks = Math.round(skill.getCooldown(cast.skillLevel()) * 20.0f);
            // This counts from the timeout tick and replaces any cooldown set when the hold
            // started.
            if (cooldownTicks > 0) {
                setCooldown(player, cast.skillId(), cooldownTicks, server.method_3780());
            }
        }

        // Notify skill that it ended
        notifySkillEnd(player, cast);

        ACTIVE_CASTS.remove(playerId);
    }

    // ==================== Execution ====================
    public static void scheduleActions(class_1309 caster, int skillLevel, List<CastableSkill.ScheduledAction> actions, long currentTick, int startTick, float speed, @Nullable SkillCastContext context) {
        if (actions.isEmpty()) return;

        UUID casterId = caster.method_5667();

        for (CastableSkill.ScheduledAction action : actions) {
            // Skip actions before the start tick
            if (action.tick() < startTick) {
                continue;
            }
            // The raw skip is subtracted before scaling, and actions before it are dropped.
            // Example: tick 30, skip 10, speed 2.0 gives round(20 / 2.0) = 10 ticks after
            // currentTick. The float division means fractional speeds round to the nearest tick.
            int baseTick = action.tick() - startTick;
            int adjustedTick = speed > 0 ? Math.round(baseTick / speed) : baseTick;
            EXECUTION_QUEUE.offer(new ScheduledExecution(
                    casterId, context, caster, skillLevel, action.action(), action.contextAction(), currentTick + adjustedTick, ExecutionType.ACTION
            ));
        }
    }

    /**
     * Schedule automatic cleanup when cast duration expires.
     *
     * @param playerId    the casting player
     * @param cleanupTick tick when cleanup should occur
     */
    private static void scheduleCleanup(UUID playerId, long cleanupTick) {
        // Cleanup and timeout entries carry no caster, action or context. They are identified by
        // type and casterId only.
        EXECUTION_QUEUE.offer(new ScheduledExecution(
                playerId, null, null, 0, null, null, cleanupTick, ExecutionType.CAST_CLEANUP
        ));
    }

    /**
     * Schedule a hold timeout safety check.
     *
     * @param playerId    the casting player
     * @param timeoutTick tick when timeout should occur
     */
    private static void scheduleHoldTimeout(UUID playerId, long timeoutTick) {
        EXECUTION_QUEUE.offer(new ScheduledExecution(
                playerId, null, null, 0, null, null, timeoutTick, ExecutionType.HOLD_TIMEOUT
        ));
    }

    /**
     * Cancel all scheduled executions for a player.
     */
    private static void cancelScheduledExecutions(UUID playerId) {
        EXECUTION_QUEUE.removeIf(exec -> exec.casterId().equals(playerId));
    }

    /**
     * Server tick handler - call from server tick event.
     */
    public static void tick(MinecraftServer server) {
        long currentTick = server.method_3780();

        // Process cooldown expirations
        processExpiredCooldowns(currentTick);

        // Process scheduled executions
        processScheduledExecutions(server, currentTick);

        // Debug report
        if (DEBUG && currentTick % DEBUG_INTERVAL_TICKS == 0) {
            printDebugReport();
        }
    }

    /**
     * COOLDOWN_QUEUE uses lazy deletion. Reset, replaced or already-expired entries are never
     * taken out of the queue directly. They are only marked invalid and are dropped here when
     * their tick comes up. Valid entries are removed from COOLDOWN_LOOKUP at that point.
     */
    private static void processExpiredCooldowns(long currentTick) {
        while (!COOLDOWN_QUEUE.isEmpty()) {
            CooldownEntry entry = COOLDOWN_QUEUE.peek();
            if (entry == null || entry.expirationTick() > currentTick) {
                break;
            }

            COOLDOWN_QUEUE.poll();

            // Skip if already invalidated (reset)
            if (!entry.isValid()) {
                continue;
            }

            // Remove from lookup
            CooldownKey key = new CooldownKey(entry.playerId(), entry.skillId());
            COOLDOWN_LOOKUP.remove(key);
        }
    }

    private static void processScheduledExecutions(MinecraftServer server, long currentTick) {
        while (!EXECUTION_QUEUE.isEmpty()) {
            ScheduledExecution exec = EXECUTION_QUEUE.peek();
            if (exec == null || exec.executionTick() > currentTick) {
                break;
            }

            EXECUTION_QUEUE.poll();

            // Handle cleanup and timeout entries (marked by execution type)
            if (exec.type() == ExecutionType.CAST_CLEANUP) {
                finishCasting(exec.casterId(), server);
                continue;
            }

            if (exec.type() == ExecutionType.HOLD_TIMEOUT) {
                handleHoldTimeout(exec.casterId(), server);
                continue;
            }

            class_3222 player = server.method_3760().method_14602(exec.casterId());
            // Only ACTION entries reach this point. They are dropped when the caster is not found
            // or fails method_5805.
            if (player == null || !player.method_5805()) {
                continue;
            }

            // Skip if cast was cancelled (recovery chain or interrupt)
            if (!isCasting(exec.casterId())) {
                continue;
            }

            // Execute with or without context
            if (exec.contextAction() != null && exec.context() != null) {
                // Context-based execution
                exec.contextAction().execute(exec.context());

            } else if (exec.action() != null) {
                // Plain execution (no context)
                exec.action().accept(player, exec.skillLevel());
            }
        }
    }


    /**
     * Notify skill that it ended (if skill implements CastableSkill).
     * Called for any cast end: natural completion, chain out, or interrupt.
     */
    private static void notifySkillEnd(class_3222 player, ActiveCast cast) {
        Skill skill = SkillRegistry.getSkill(cast.skillId());
        if (skill instanceof CastableSkill castable) {
            castable.onSkillEnd(player, cast.skillLevel());
        }
    }

    // ==================== Lifecycle Hooks ====================

    /**
     * Call when a player disconnects.
     * Removes all player data to prevent memory leaks.
     *
     * @param playerId the disconnecting player's UUID
     */
    public static void onPlayerDisconnect(UUID playerId) {
        // Remove cooldowns
        COOLDOWN_LOOKUP.entrySet().removeIf(e -> {
            if (e.getKey().playerId().equals(playerId)) {
                e.getValue().markInvalid();
                return true;
            }
            return false;
        });

        // Cancel active cast
        ACTIVE_CASTS.remove(playerId);

        // Cancel scheduled executions
        EXECUTION_QUEUE.removeIf(exec -> exec.casterId().equals(playerId));
    }

    // ==================== Internal Helpers ====================

    private static void sendCooldownToClient(class_3222 player, class_2960 skillId, long expirationTick) {
        MinecraftServer server = player.method_51469().method_8503();

        // Convert remaining ticks to a wall-clock expiration time (0 = no cooldown)
        long ticksRemaining = expirationTick - server.method_3780();
        // One tick is 50 ms at 20 ticks per second. Example: 30 ticks remaining gives now + 1500
        // ms. Any expiration at or before the current tick, including the 0 passed by resets, is
        // sent as 0, which means no cooldown.
        long expirationTimeMs = ticksRemaining > 0
                ? System.currentTimeMillis() + (ticksRemaining * 50L)
                : 0;

        SendCooldownPayloadS2C.send(player, skillId, expirationTimeMs);
    }

    /**
     * Sync all active cooldowns for a player to the client.
     *
     * @param player the player to sync cooldowns for
     */
    public static void syncCooldownsToClient(class_3222 player) {
        UUID playerId = player.method_5667();
        long currentTick = player.method_51469().method_8503().method_3780();

        // Collect all active cooldowns for this player
        for (var entry : COOLDOWN_LOOKUP.entrySet()) {
            CooldownKey key = entry.getKey();
            CooldownEntry cd = entry.getValue();

            // Filter: belongs to player AND still active
            if (key.playerId().equals(playerId) && cd.isValid() && currentTick < cd.expirationTick()) {
                // Send this cooldown to client
                sendCooldownToClient(player, key.skillId(), cd.expirationTick());
            }
        }
    }

    private static void printDebugReport() {
        Leklai.LOGGER.info("[SkillManager] Cooldowns: {}, Casts: {}, Queue: {}",
                COOLDOWN_LOOKUP.size(), ACTIVE_CASTS.size(), EXECUTION_QUEUE.size());
    }

    /**
     * Process a keyframe instruction from an animation.
     * <p>
     * Called when a keyframe instruction in an animation is reached. Forwards
     * the instruction to the active skill's handler if it implements {@link KeyframeInstructable}.
     * <p>
     * The skill's {@link KeyframeInstructable#onKeyframeInstruction} is responsible for
     * handling all instruction parsing.
     *
     * @param player      the casting player
     * @param instruction the instruction string
     */
    public static void handleKeyframeInstruction(class_3222 player, String instruction) {
        UUID playerId = player.method_5667();

        // Verify player is actually casting
        ActiveCast cast = ACTIVE_CASTS.get(playerId);
        if (cast == null) {
            return;
        }

        // Parse instruction - basic validation only
        String sanitized = instruction.replace(";", "").trim();
        if (sanitized.isEmpty()) {
            return;
        }

        // Get skill instance
        Skill skill = SkillRegistry.getSkill(cast.skillId());
        if (skill instanceof KeyframeInstructable instructable) {
            // Player/level handler first
            instructable.onKeyframeInstruction(sanitized, player, cast.skillLevel());

            // Forward to skill's handler - let it parse and route
            SkillCastContext ctx = cast.context();
            if (ctx == null) {
                ctx = new SkillCastContext(playerId, cast.skillLevel(), player.method_51469());
                // Records are immutable, so the cast is rebuilt to store the new context. Later
                // instructions in the same cast reuse it.
                ACTIVE_CASTS.put(playerId, new ActiveCast(
                        cast.skillId(), cast.startTick(), cast.durationTicks(),
                        cast.timings(), cast.cooldownTicks(), cast.chainedOut(),
                        cast.isHolding(), cast.skillLevel(), ctx
                ));
            }
            instructable.onKeyframeInstruction(sanitized, ctx);
        }
    }

    // ==================== Inner Types ====================

    /**
     * Composite key for cooldown lookup (player + skill).
     * Using record for automatic equals/hashCode implementation.
     */
    private record CooldownKey(UUID playerId, class_2960 skillId) {}

    /**
     * A mutable flag is used so that a replaced or reset entry can be retired without searching
     * the priority queue.
     */
    private static final class CooldownEntry {
        private final UUID playerId;
        private final class_2960 skillId;
        private final long expirationTick;
        private volatile boolean valid = true;

        CooldownEntry(UUID playerId, class_2960 skillId, long expirationTick) {
            this.playerId = playerId;
            this.skillId = skillId;
            this.expirationTick = expirationTick;
        }

        UUID playerId() { return playerId; }
        class_2960 skillId() { return skillId; }
        long expirationTick() { return expirationTick; }
        boolean isValid() { return valid; }
        void markInvalid() { valid = false; }
    }

    /**
     * Active cast state for a player.
     */
    public record ActiveCast(
            class_2960 skillId,
            long startTick,
            int durationTicks,
            @Nullable SkillTimings timings,
            int cooldownTicks,
            boolean chainedOut,
            boolean isHolding,
            int skillLevel,
            @Nullable SkillCastContext context
    ) {
        /**
         * This constructor is used for casts that start without a context. Keyframe casts get
         * their context later, in handleKeyframeInstruction.
         */
        public ActiveCast(class_2960 skillId, long startTick, int durationTicks,
                         @Nullable SkillTimings timings, int cooldownTicks, boolean chainedOut,
                         boolean isHolding, int skillLevel) {
            this(skillId, startTick, durationTicks, timings, cooldownTicks, chainedOut, isHolding, skillLevel, null);
        }

        /**
         * Create a copy with chainedOut flag set (preserves context).
         */
        public ActiveCast withChainedOut() {
            return new ActiveCast(skillId, startTick, durationTicks, timings, cooldownTicks, true, isHolding, skillLevel, context);
        }
    }

    /**
     * Type of scheduled execution.
     */
    private enum ExecutionType {
        /** Regular action execution */
        ACTION,
        /** Automatic cast cleanup when duration expires */
        CAST_CLEANUP,
        /** Hold timeout safety check */
        HOLD_TIMEOUT
    }

    /**
     * Scheduled action execution.
     * <p>
     * Supports both plain (BiConsumer) and context-based (ContextAction) execution.
     */
    private record ScheduledExecution(
            UUID casterId,
            @Nullable SkillCastContext context,
            @Nullable class_1309 caster,
            int skillLevel,
            @Nullable BiConsumer<class_1309, Integer> action,
            @Nullable CastableSkill.ContextAction contextAction,
            long executionTick,
            ExecutionType type
    ) {}
}
