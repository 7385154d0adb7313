/*
 * Runs skill casts on the server: checks whether a skill can be used, takes its resource cost,
 * sends its animation to the client, tracks the player's current cast, queues its timed actions,
 * and keeps per-player cooldowns. Shared static state ties the paths together: a cooldown map plus
 * a heap ordered by expiry, a map of active casts keyed by player UUID, and a heap of scheduled
 * executions ordered by tick. execute or executeRelease starts a cast through startCasting or
 * startHoldCasting. tick must then be called with a rising tick value; it expires cooldowns, moves
 * crowd-control flags between phases, and runs due actions, cast cleanups and hold timeouts.
 */
package com.fenrolor.leklai.system.skill;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.event.animation.KeyframeInstructable;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.network.client.SendAnimationPayloadS2C;
import com.fenrolor.leklai.common.network.client.SendCooldownPayloadS2C;
import com.fenrolor.leklai.common.util.SkillUtil;
import com.fenrolor.leklai.system.classes.ClassSkillManager;
import com.fenrolor.leklai.system.loader.SkillAnimData;
import com.fenrolor.leklai.system.loader.SkillAnimDataRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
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

public class SkillManager {
    private static final boolean DEBUG = false;
    private static final int DEBUG_INTERVAL_TICKS = 40;

    /**
     * Min-heap of cooldown entries ordered by expiry tick. It is cleared lazily: replaced or reset
     * entries stay here, marked invalid, until their tick comes up in processExpiredCooldowns.
     */
    private static final PriorityQueue<CooldownEntry> COOLDOWN_QUEUE = new PriorityQueue<>(
            Comparator.comparingLong(CooldownEntry::expirationTick));
    /**
     * Holds the one current cooldown entry for each player and skill pair. isOnCooldown reads this
     * map, not the queue.
     */
    private static final Map<CooldownKey, CooldownEntry> COOLDOWN_LOOKUP = new HashMap<>();

    /**
     * At most one cast per player. Starting a new cast overwrites the previous entry after that
     * entry's CC flags are cleared.
     */
    private static final Map<UUID, ActiveCast> ACTIVE_CASTS = new HashMap<>();
    /**
     * Min-heap of pending actions, cast cleanups and hold timeouts, ordered by execution tick.
     * Entries are removed by player through cancelScheduledExecutions.
     */
    private static final PriorityQueue<ScheduledExecution> EXECUTION_QUEUE = new PriorityQueue<>(
            Comparator.comparingLong(ScheduledExecution::executionTick));

    // ========== SKILL EXECUTION API ==========

    public static boolean execute(class_3222 player, class_2960 skillId, int skipWindupTicks) {
        // The skill level comes from the player's class component and is used for the usability
        // check, the cost, the cooldown and the cast.
        PlayerClassComponent classComponent = LeklaiEntityComponents.PLAYER_CLASS.get(player);
        ClassSkillManager skillManager = classComponent.getClassManager().getSkillManager();
        int skillLevel = skillManager.getSkillLevel(skillId);

        // ========== SERVER-SIDE USABILITY VALIDATION ==========
        // CRITICAL: Validate skill can be used BEFORE consuming resources
        SkillUsabilityChecker.UsabilityCheck check = SkillUsabilityChecker.checkServerUsability(player, skillId, skillLevel);
        if (!check.isUsable()) {
            // Cannot use skill - do NOT consume resources
            return false;
        }
        // Cooldown is checked after usability and before any resource is taken, so a skill still
        // on cooldown costs nothing.
        if (isOnCooldown(player, skillId))
            return false;


        Skill skill = SkillRegistry.getSkill(skillId);
        if (skill == null)
            return false;

        float resourceCost = skill.getResourceCost(skillLevel);
        // useResource returning false means the cost was not taken. Nothing has been changed yet,
        // so the method can return without further work.
        if (!classComponent.useResource(resourceCost))
            return false;

        // If the skill's own use call rejects the cast, the cost just taken is given back, so a
        // failed cast has no net resource effect.
        if (!skill.use(player, skillLevel)) {
            classComponent.addResource(resourceCost);
            return false;
        }

        // Cooldown seconds times 20 gives ticks, the same 20 per second that sendCooldownToClient
        // uses with its 50 ms per tick. For example, 1.5 s becomes 30 ticks. A result of 0 sets no
        // cooldown.
        int cooldownTicks = Math.round(skill.getCooldown(skillLevel) * 20.0f);
        long currentTick = player.method_51469().method_8503().method_3780();
        if (cooldownTicks > 0) {
            setCooldown(player, skillId, cooldownTicks, currentTick);
        }

        // ========== SEND ANIMATION TO CLIENT IMMEDIATELY ==========
        // Send animation BEFORE scheduling/executing actions
        if (skill instanceof HoldableSkill holdable) {
            // A holdable skill plays its hold animation at speed 1.0. The action animation waits
            // for release or timeout.
            class_2960 holdAnimId = holdable.getHoldAnimation(player);
            if (holdAnimId != null) {
                SendAnimationPayloadS2C.sendSkillAnimation(player, holdAnimId, 1.0f);
            }
        } else if (skill instanceof CastableSkill castable) {
            class_2960 animId = castable.getActionAnimation(player);
            if (animId != null) {
                float speed = castable.getAnimationSpeed(player);
                SendAnimationPayloadS2C.sendSkillAnimation(player, animId, speed);
            }
        }

        // HoldableSkill is tested before CastableSkill in both branches, so a skill that
        // implements both starts as a hold cast.
        if (skill instanceof HoldableSkill holdable) {
            startHoldCastInternal(player, skillId, holdable, skillLevel);
        } else if (skill instanceof CastableSkill castable) {
            scheduleSkillActions(player, skillId, castable, skillLevel, skipWindupTicks);
        }

        return true;
    }

    // ========== ANIMATION-SYNCED CASTING API ==========
    public static boolean executeRelease(class_3222 player, class_2960 skillId, float chargePercent) {
        // Only holdable skills can be released. Any other skill, or an unknown id, returns false.
        Skill skill = SkillRegistry.getSkill(skillId);
        if (skill == null)
            return false;

        if (skill instanceof HoldableSkill holdable) {
            UUID playerId = player.method_5667();

            if (!isCasting(playerId))
                return false;

            ActiveCast activeCast = getActiveCast(playerId);
            if (activeCast == null || !activeCast.isHolding())
                return false;

            // The release must name the skill that is actually being held, so it cannot finish a
            // different hold cast.
            if (!activeCast.skillId().equals(skillId))
                return false;

            long currentTick = player.method_51469().method_8503().method_3780();
            long elapsed = currentTick - activeCast.startTick();
            int chargeTicks = Math.round(holdable.getChargeTimeSecs(activeCast.skillLevel()) * 20.0f);

            // Charge is measured from the server's own tick count. For example, 20 elapsed ticks
            // against a 40-tick charge gives 0.5. A zero charge time counts as fully charged.
            float serverChargePercent = chargeTicks > 0 ? Math.min(1.0f, (float) elapsed / (float) chargeTicks) : 1.0f;

            // Allow 10% tolerance above the server-measured charge
            float validatedCharge = Math.min(serverChargePercent + 0.1f, 1.0f);
            // The client's value is capped at the server value plus 0.1. For example, server 0.5
            // and client 0.9 give 0.6. A client value below the cap is used as sent.
            float finalCharge = Math.min(chargePercent, validatedCharge);

            // If the charge is too low, the hold is cancelled through interruptCasting with
            // skill-end handling: the stop-animation packet is sent, and onSkillEnd fires. No
            // release action runs.
            if (finalCharge < holdable.getMinChargePercent()) {
                interruptCasting(player);
                return false;
            }

            int skillLevel = activeCast.skillLevel();

            holdable.onRelease(player, skillLevel, finalCharge);

            // Send action animation to client
            class_2960 actionAnimId = holdable.getActionAnimation(player);
            if (actionAnimId != null) {
                float speed = holdable.getAnimationSpeed(player);
                SendAnimationPayloadS2C.sendSkillAnimation(player, actionAnimId, speed);
            }

            // Remove CC flags from holdable skill release (must clear flags applied during CHARGING)
            if (!activeCast.appliedCCFlags().isEmpty()) {
                // This must happen before interruptCasting. Once the hold cast is removed,
                // startCasting cannot find its flags to clear them.
                clearAppliedCCFlags(player, activeCast.appliedCCFlags());
            }

            // Passing false removes the hold cast and its queued timeout without the stop
            // animation or onSkillEnd, because the release continues as a new action cast.
            interruptCasting(player, false);

            // The release phase runs as an ordinary timed cast with no windup skip. This replaces
            // the hold entry in ACTIVE_CASTS.
            scheduleSkillActions(player, skillId, holdable, skillLevel, 0);
            return true;
        }

        return false;
    }

    private static void startHoldCastInternal(class_3222 player, class_2960 skillId, HoldableSkill holdable,
            int skillLevel) {
        long currentTick = player.method_51469().method_8503().method_3780();
        // The maximum hold time is converted from seconds to ticks (times 20). It becomes both the
        // cast's duration and the timeout tick.
        int maxHoldTicks = Math.round(holdable.getMaxHoldTimeSecs(skillLevel) * 20.0f);
        startHoldCasting(player, skillId, currentTick, maxHoldTicks, skillLevel);
    }

    /**
     * Builds the action phase of a cast. It picks timings and windup skip, scales them by
     * animation speed, registers the cast, and queues its actions on the scheduler.
     */
    private static void scheduleSkillActions(class_3222 player, class_2960 skillId, CastableSkill castable,
            int skillLevel, int skipWindupTicks) {
        float speed = castable.getAnimationSpeed(player);
        long currentTick = player.method_51469().method_8503().method_3780();
        class_2960 animId = castable.getActionAnimation(player);
        SkillAnimData animData = animId != null ? SkillAnimDataRegistry.INSTANCE.get(animId) : null;

        @Nullable
        SkillTimings base = castable.getTimings(skillLevel);
        // Timings from the skill code take priority. Timings from animation data are used only
        // when the skill returns null.
        if (base == null && animData != null && animData.hasTimings()) {
            base = animData.timings();
        }

        // The windup skip is chosen in order: the caller's value, then the skill's value, then the
        // animation data's value. Only a positive value replaces a zero.
        if (skipWindupTicks == 0 && castable.getSkipWindupTicks() > 0) {
            skipWindupTicks = castable.getSkipWindupTicks();
        }
        if (skipWindupTicks == 0 && animData != null && animData.skipWindupTicks() > 0) {
            skipWindupTicks = animData.skipWindupTicks();
        }

        SkillTimings timings = base != null ? base.adjustForSpeed(speed) : null;
        // The skip is divided by speed just as the timings are. For example, skip 6 at speed 2
        // becomes 3. A speed of zero or below leaves the value unscaled.
        int adjustedSkip = speed > 0 ? Math.round((float) skipWindupTicks / speed) : skipWindupTicks;

        SkillTimings adjustedTimings = adjustTimings(timings, adjustedSkip);

        // Keyframe-driven skills queue no actions here. Their effects arrive through
        // handleKeyframeInstruction, so their duration comes only from timings and is 0 without
        // them.
        if (castable instanceof KeyframeInstructable) {
            int durationTicks = calculateDuration(timings, List.of(), speed, adjustedSkip);
            startCasting(player, skillId, currentTick, durationTicks, adjustedTimings, 0);
            return;
        }

        List<CastableSkill.ScheduledAction> actions;
        List<CastableSkill.ScheduledAction> javaActions = castable.getScheduledActions(skillLevel);
        if (!javaActions.isEmpty()) {
            // Actions from skill code are used first and are sorted by tick. Animation-data
            // actions are used only when the code returns none.
            actions = javaActions.stream().sorted(Comparator.comparingInt(CastableSkill.ScheduledAction::tick)).toList();
        } else if (animData != null && animData.hasScheduledActions()) {
            actions = animData.scheduledActions().stream()
                    .map(entry -> CastableSkill.ScheduledAction.withContext(entry.tick(), ctx -> {
                        Skill skill = SkillRegistry.getSkill(skillId);
                        if (skill instanceof KeyframeInstructable instructable) {
                            instructable.onKeyframeInstruction(entry.instruction(), ctx);
                        }
                    }))
                    .sorted(Comparator.comparingInt(CastableSkill.ScheduledAction::tick))
                    .toList();
        } else {
            actions = List.of();
        }

        int durationTicks = calculateDuration(timings, actions, speed, adjustedSkip);
        startCasting(player, skillId, currentTick, durationTicks, adjustedTimings, 0);

        if (!actions.isEmpty()) {
            // A SkillCastContext is created only if at least one action needs one. Plain actions
            // get the caster and level instead.
            boolean hasContextActions = actions.stream().anyMatch(a -> a.contextAction() != null);
            SkillCastContext context = hasContextActions ?
                    new SkillCastContext(player.method_5667(), skillLevel, player.method_51469()) : null;

            // Note that the unscaled skipWindupTicks is passed here. scheduleActions subtracts it
            // from raw action ticks before dividing by speed.
            scheduleActions(player, skillLevel, actions, currentTick, skipWindupTicks, speed, context);
        }
    }

    private static int calculateDuration(@Nullable SkillTimings timings,
            List<CastableSkill.ScheduledAction> actions,
            float speed, int skipTicks) {
        if (timings != null) {
            // The timings given here are already scaled for speed. For example, a total of 40 with
            // skip 5 gives a duration of 35, clamped at 0.
            return Math.max(0, timings.totalDuration() - skipTicks);
        }
        if (!actions.isEmpty()) {
            // Without timings, the duration is the last action's tick scaled by speed. For
            // example, the latest tick 20 at speed 2 gives 10, minus the skip.
            int base = actions.stream().mapToInt(CastableSkill.ScheduledAction::tick).max().orElse(0);
            int adjusted = speed > 0 ? Math.round((float) base / speed) : base;
            return Math.max(0, adjusted - skipTicks);
        }
        return 0;
    }

    @Nullable
    private static SkillTimings adjustTimings(@Nullable SkillTimings timings, int skipTicks) {
        // With no skip, the same timings object is returned unchanged.
        if (timings == null || skipTicks <= 0)
            return timings;
        // Each phase boundary is moved earlier by the skip and clamped at 0. For example, a windup
        // end of 4 with skip 6 becomes 0, so the cast starts past windup.
        return new SkillTimings(
                Math.max(0, timings.windupEndTick() - skipTicks),
                Math.max(0, timings.activeEndTick() - skipTicks),
                Math.max(0, timings.recoveryStartTick() - skipTicks),
                Math.max(0, timings.recoveryEndTick() - skipTicks));
    }

    public static void setCooldown(class_3222 player, class_2960 skillId, int cooldownTicks, long currentTick) {
        UUID playerId = player.method_5667();
        long expirationTick = currentTick + cooldownTicks;
        CooldownKey key = new CooldownKey(playerId, skillId);
        // The replaced entry is marked invalid but stays in the queue. Without this flag, its
        // earlier expiry would later remove the new entry from the lookup map.
        CooldownEntry old = COOLDOWN_LOOKUP.remove(key);
        if (old != null)
            old.markInvalid();
        CooldownEntry entry = new CooldownEntry(playerId, skillId, expirationTick);
        COOLDOWN_LOOKUP.put(key, entry);
        COOLDOWN_QUEUE.offer(entry);
        // The client receives the expiry as wall-clock milliseconds, computed in
        // sendCooldownToClient.
        sendCooldownToClient(player, skillId, expirationTick);
    }

    public static boolean isOnCooldown(class_3222 player, class_2960 skillId) {
        long currentTick = player.method_51469().method_8503().method_3780();
        CooldownKey key = new CooldownKey(player.method_5667(), skillId);
        CooldownEntry entry = COOLDOWN_LOOKUP.get(key);
        if (entry == null)
            return false;
        // Expired entries are removed here as they are read, so the lookup map stays correct even
        // between ticks of processExpiredCooldowns.
        if (currentTick >= entry.expirationTick()) {
            COOLDOWN_LOOKUP.remove(key);
            entry.markInvalid();
            return false;
        }
        return true;
    }

    public static void resetCooldown(class_3222 player, class_2960 skillId) {
        CooldownKey key = new CooldownKey(player.method_5667(), skillId);
        CooldownEntry entry = COOLDOWN_LOOKUP.remove(key);
        if (entry != null) {
            entry.markInvalid();
            // An expiry tick of 0 makes the remaining time negative, so the client is sent 0,
            // which marks the cooldown as cleared.
            sendCooldownToClient(player, skillId, 0);
        }
    }

    public static void resetAllCooldowns(class_3222 player) {
        UUID playerId = player.method_5667();
        List<class_2960> cleared = new ArrayList<>();
        // Skill ids are collected during removal, and the packets are sent afterwards, outside the
        // removeIf pass.
        COOLDOWN_LOOKUP.entrySet().removeIf(e -> {
            if (e.getKey().playerId().equals(playerId)) {
                e.getValue().markInvalid();
                cleared.add(e.getKey().skillId());
                return true;
            }
            return false;
        });
        for (class_2960 skillId : cleared) {
            sendCooldownToClient(player, skillId, 0);
        }
    }

    public static void startCasting(class_3222 player, class_2960 skillId, long startTick, int durationTicks,
                                    @Nullable SkillTimings timings, int cooldownTicks) {
        UUID playerID = player.method_5667();
        // Every queued execution for this player is dropped, including a previous cast's cleanup
        // or hold timeout, so old work cannot end or act on the new cast.
        cancelScheduledExecutions(playerID);

        // Resolve CC protection policy from CastableSkill (if applicable)
        SkillProtectionPolicy protectionPolicy = resolveCCPolicy(skillId);
        EnumSet<PlayerCCResistanceComponent.PlayerStatus> initialFlags = EnumSet.noneOf(PlayerCCResistanceComponent.PlayerStatus.class);

        // The level is read from the class component again here, because this method is public and
        // callers pass no level.
        int skillLevel = LeklaiEntityComponents.PLAYER_CLASS.get(player).getClassManager().getSkillManager().getSkillLevel(skillId);
        ActiveCast previousCast = ACTIVE_CASTS.get(playerID);
        // The old cast's flags must be cleared before its record is overwritten, or they would
        // stay set with no record left to clear them.
        if (previousCast != null && !previousCast.appliedCCFlags().isEmpty()) clearAppliedCCFlags(player, previousCast.appliedCCFlags());

        // initialFlags is the same set object stored in the record. applyCCFlagsForPhase fills it
        // in place, so the cast's appliedCCFlags reflects what was set.
        ACTIVE_CASTS.put(playerID, new ActiveCast(skillId, startTick, durationTicks, timings, cooldownTicks, false, false, skillLevel, null, protectionPolicy, initialFlags));

        // Apply windup-phase CC flags immediately (startCasting means windup starts now)
        if (!protectionPolicy.isEmpty())
            applyCCFlagsForPhase(player, protectionPolicy, SkillPhase.WINDUP, initialFlags);

        // With a duration of 0, no cleanup is queued, and finishCasting is not reached for this
        // cast.
        if (durationTicks > 0)
            scheduleCleanup(playerID, startTick + durationTicks);
    }

    public static void startHoldCasting(class_3222 player, class_2960 skillId, long startTick, int maxHoldTicks,
            int skillLevel) {
        UUID playerID = player.method_5667();
        cancelScheduledExecutions(playerID);

        // Resolve CC protection policy from CastableSkill (if applicable)
        SkillProtectionPolicy protectionPolicy = resolveCCPolicy(skillId);
        EnumSet<PlayerCCResistanceComponent.PlayerStatus> initialFlags = EnumSet.noneOf(PlayerCCResistanceComponent.PlayerStatus.class);

        ActiveCast previousCast = ACTIVE_CASTS.get(playerID);
        if (previousCast != null && !previousCast.appliedCCFlags().isEmpty()) clearAppliedCCFlags(player, previousCast.appliedCCFlags());

        // A hold cast stores no timings and a cooldown of 0. Its cooldown is applied in execute
        // and, on timeout, in handleHoldTimeout.
        ACTIVE_CASTS.put(playerID, new ActiveCast(skillId, startTick, maxHoldTicks, null, 0, false, true, skillLevel, null, protectionPolicy, initialFlags));

        // Apply CHARGING phase flags immediately
        if (!protectionPolicy.isEmpty())
            applyCCFlagsForPhase(player, protectionPolicy, SkillPhase.CHARGING, initialFlags);

        // The timeout is queued unconditionally. If the hold is released first, interruptCasting
        // or a new cast removes it from the queue.
        scheduleHoldTimeout(playerID, startTick + maxHoldTicks);
    }

    @Nullable
    public static ActiveCast getActiveCast(UUID playerId) {
        return ACTIVE_CASTS.get(playerId);
    }

    public static boolean isCasting(UUID playerId) {
        return ACTIVE_CASTS.containsKey(playerId);
    }

    public static ActiveCast interruptCasting(class_3222 player) {
        return interruptCasting(player, true);
    }

    public static ActiveCast interruptCasting(class_3222 player, boolean fireSkillEnd) {
        // Removing the cast from the map first means any queued action that is already due fails
        // the isCasting check in processScheduledExecutions.
        ActiveCast cast = ACTIVE_CASTS.remove(player.method_5667());
        if (cast != null) {
            cancelScheduledExecutions(player.method_5667());

            // The stop-animation packet goes only for hold casts, and only when skill-end handling
            // is requested.
            if (cast.isHolding() && fireSkillEnd)
                SendAnimationPayloadS2C.sendStopSkillAnimation(player);
            if (fireSkillEnd)
                notifySkillEnd(player, cast);
        }
        return cast;
    }

    /**
     * Lets a player leave a cast early during its recovery window. The cast is kept but marked
     * chained-out, its stored cooldown starts now, and its queued work is dropped.
     */
    public static boolean handleChainRequest(class_3222 player) {
        UUID playerId = player.method_5667();
        ActiveCast currentCast = ACTIVE_CASTS.get(playerId);
        if (currentCast == null)
            return false;

        long currentTick = player.method_51469().method_8503().method_3780();
        if (!isInRecoveryWindow(currentCast, currentTick))
            return false;

        // withChainedOut keeps the same appliedCCFlags set. notifySkillEnd below clears it, and
        // the new record sees that.
        ACTIVE_CASTS.put(playerId, currentCast.withChainedOut());
        if (currentCast.cooldownTicks() > 0)
            setCooldown(player, currentCast.skillId(), currentCast.cooldownTicks(), currentTick);

        cancelScheduledExecutions(playerId);
        notifySkillEnd(player, currentCast);
        return true;
    }

    public static boolean isInRecoveryWindow(class_3222 player) {
        ActiveCast cast = ACTIVE_CASTS.get(player.method_5667());
        if (cast == null)
            return false;
        return isInRecoveryWindow(cast, player.method_51469().method_8503().method_3780());
    }

    private static boolean isInRecoveryWindow(ActiveCast cast, long currentTick) {
        if (cast.timings() == null) {
            long elapsed = currentTick - cast.startTick();
            // Without timings, recovery is the last quarter of the duration. For example, a
            // 40-tick cast enters recovery at elapsed tick 30.
            return elapsed >= cast.durationTicks() * 0.75;
        }
        return cast.timings().isInRecoveryWindow((int) (currentTick - cast.startTick()));
    }

    public static SkillPhase getCurrentPhase(class_3222 player) {
        ActiveCast cast = ACTIVE_CASTS.get(player.method_5667());
        if (cast == null)
            return SkillPhase.IDLE;
        int elapsed = (int) (player.method_51469().method_8503().method_3780() - cast.startTick());
        if (cast.timings() != null)
            return cast.timings().getPhaseAtTick(elapsed);
        // Without timings, the cast reports ACTIVE until its duration has passed, then IDLE. A
        // zero-duration cast reads as IDLE at once.
        return elapsed >= cast.durationTicks() ? SkillPhase.IDLE : SkillPhase.ACTIVE;
    }

    // ========== INTERNAL CAST MANAGEMENT ==========

    private static void finishCasting(UUID playerId, MinecraftServer server) {
        // The cast is removed even if the player cannot be found, so an absent player leaves no
        // entry behind. Cooldown and skill-end handling run only when the player is found.
        ActiveCast cast = ACTIVE_CASTS.remove(playerId);
        if (cast == null)
            return;
        class_3222 player = server.method_3760().method_14602(playerId);
        if (player != null) {
            // A chained-out cast already got its cooldown in handleChainRequest, so it is skipped
            // here.
            if (!cast.chainedOut() && cast.cooldownTicks() > 0)
                setCooldown(player, cast.skillId(), cast.cooldownTicks(), server.method_3780());
            notifySkillEnd(player, cast);
        }
    }

    private static void handleHoldTimeout(UUID playerId, MinecraftServer server) {
        ActiveCast cast = ACTIVE_CASTS.get(playerId);
        // If the hold was already released or replaced, the timeout does nothing. This covers a
        // stale timeout entry that is still queued.
        if (cast == null || !cast.isHolding())
            return;
        class_3222 player = server.method_3760().method_14602(playerId);
        if (player == null) {
            ACTIVE_CASTS.remove(playerId);
            return;
        }

        Skill skill = SkillRegistry.getSkill(cast.skillId());
        if (skill instanceof HoldableSkill holdable) {
            holdable.onHoldTimeout(player, cast.skillLevel());
            class_2960 actionAnimId = holdable.getActionAnimation(player);
            if (actionAnimId != null) {
                float speed = holdable.getAnimationSpeed(player);
                SendAnimationPayloadS2C.sendSkillAnimation(player, actionAnimId, speed);
            }
            // The cooldown is computed fresh from the skill, because hold casts store a cooldown
            // of 0 in their record.
            int cooldownTicks = Math.round(skill.getCooldown(cast.skillLevel()) * 20.0f);
            if (cooldownTicks > 0)
                setCooldown(player, cast.skillId(), cooldownTicks, server.method_3780());
        }
        notifySkillEnd(player, cast);
        ACTIVE_CASTS.remove(playerId);
    }

    /**
     * Queues each action at its own tick. Actions before startTick are skipped, and the rest are
     * shifted and scaled by speed. For example, tick 10 with start 4 at speed 2 runs 3 ticks after
     * currentTick.
     */
    public static void scheduleActions(class_1309 caster, int skillLevel,
            List<CastableSkill.ScheduledAction> actions,
            long currentTick, int startTick, float speed,
            @Nullable SkillCastContext context) {
        if (actions.isEmpty())
            return;
        UUID casterId = caster.method_5667();
        for (CastableSkill.ScheduledAction action : actions) {
            if (action.tick() < startTick)
                continue;
            int baseTick = action.tick() - startTick;
            int adjustedTick = speed > 0 ? Math.round((float) baseTick / speed) : baseTick;
            EXECUTION_QUEUE.offer(new ScheduledExecution(
                    casterId, context, caster, skillLevel, action.action(), action.contextAction(),
                    currentTick + adjustedTick, ExecutionType.ACTION));
        }
    }

    private static void scheduleCleanup(UUID playerId, long cleanupTick) {
        EXECUTION_QUEUE.offer(new ScheduledExecution(playerId, null, null, 0, null, null, cleanupTick,
                ExecutionType.CAST_CLEANUP));
    }

    private static void scheduleHoldTimeout(UUID playerId, long timeoutTick) {
        EXECUTION_QUEUE.offer(
                new ScheduledExecution(playerId, null, null, 0, null, null, timeoutTick, ExecutionType.HOLD_TIMEOUT));
    }

    private static void cancelScheduledExecutions(UUID playerId) {
        // Matches on casterId alone, so cleanup, timeout and action entries for the player are all
        // removed together.
        EXECUTION_QUEUE.removeIf(exec -> exec.casterId().equals(playerId));
    }

    // ========== CC PHASE STATE MACHINE ==========

    private static SkillProtectionPolicy resolveCCPolicy(class_2960 skillId) {
        Skill skill = SkillRegistry.getSkill(skillId);
        if (skill instanceof CastableSkill castable) {
            SkillProtectionPolicy policy = castable.getProtectionPolicy();
            // A null or empty policy, or a skill that is not a CastableSkill, resolves to the NONE
            // policy. Callers can then test isEmpty without a null check.
            if (policy != null && !policy.isEmpty())
                return policy;
        }
        return SkillProtectionPolicy.NONE;
    }

    private static void applyCCFlagsForPhase(class_3222 player, SkillProtectionPolicy policy, SkillPhase phase,
            EnumSet<PlayerCCResistanceComponent.PlayerStatus> appliedFlags) {
        // The applied set is changed in place to match the phase. For example, applied {IFRAME}
        // with desired {SUPER_ARMOR} turns IFRAME off and SUPER_ARMOR on.
        EnumSet<PlayerCCResistanceComponent.PlayerStatus> desired = policy.getFlagsAt(phase);
        // The loop iterates over a copy so flags can be removed from appliedFlags during the loop.
        for (PlayerCCResistanceComponent.PlayerStatus flag : EnumSet.copyOf(appliedFlags)) {
            if (!desired.contains(flag)) {
                setPlayerCCFlag(player, flag, false);
                appliedFlags.remove(flag);
            }
        }
        for (PlayerCCResistanceComponent.PlayerStatus flag : desired) {
            if (!appliedFlags.contains(flag)) {
                setPlayerCCFlag(player, flag, true);
                appliedFlags.add(flag);
            }
        }
    }

    private static void clearAppliedCCFlags(class_3222 player, EnumSet<PlayerCCResistanceComponent.PlayerStatus> appliedFlags) {
        for (PlayerCCResistanceComponent.PlayerStatus flag : appliedFlags)
            setPlayerCCFlag(player, flag, false);
        appliedFlags.clear();
    }

    private static void setPlayerCCFlag(class_3222 player, PlayerCCResistanceComponent.PlayerStatus flag, boolean active) {
        // Only these three statuses are set on the player. Any other PlayerStatus is ignored.
        switch (flag) {
            case IFRAME -> SkillUtil.Status.setIFrame(player, active);
            case SUPER_ARMOR -> SkillUtil.Status.setSuperArmor(player, active);
            case FORWARD_GUARD -> SkillUtil.Status.setForwardGuard(player, active);
            default -> {
            }
        }
    }

    /**
     * Phase flags are updated before scheduled executions run, so an action or cleanup in this
     * tick sees the flags for the current phase.
     */
    public static void tick(MinecraftServer server) {
        long currentTick = server.method_3780();
        processExpiredCooldowns(currentTick);
        processCCPhaseTransitions(server, currentTick);
        processScheduledExecutions(server, currentTick);
    }

    private static void processCCPhaseTransitions(MinecraftServer server, long currentTick) {
        for (Map.Entry<UUID, ActiveCast> entry : ACTIVE_CASTS.entrySet()) {
            ActiveCast cast = entry.getValue();
            // Hold casts, chained-out casts and untimed casts are skipped. Their flags change only
            // at start, release or skill end.
            if (cast.protectionPolicy().isEmpty())
                continue;
            if (cast.isHolding())
                continue; // Holdable skills are handled at startHoldCasting/release time
            if (cast.chainedOut())
                continue;
            if (cast.timings() == null)
                continue; // Non-timed skills: flags are applied at start, cleared at notifySkillEnd

            int elapsed = (int) (currentTick - cast.startTick());
            SkillPhase currentPhase = cast.timings().getPhaseAtTick(elapsed);

            EnumSet<PlayerCCResistanceComponent.PlayerStatus> desired = cast.protectionPolicy().getFlagsAt(currentPhase);
            EnumSet<PlayerCCResistanceComponent.PlayerStatus> applied = cast.appliedCCFlags();
            // The player lookup happens only when the flags must change, which spares a lookup on
            // most ticks.
            if (desired.equals(applied))
                continue; // No change needed

            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null)
                continue;

            applyCCFlagsForPhase(player, cast.protectionPolicy(), currentPhase, applied);
        }
    }

    // ========== TICK PROCESSING ==========

    private static void processExpiredCooldowns(long currentTick) {
        while (!COOLDOWN_QUEUE.isEmpty()) {
            CooldownEntry entry = COOLDOWN_QUEUE.peek();
            // Every entry due by currentTick is drained. Entries that are invalid were already
            // removed from the lookup map or replaced there, so they are simply discarded.
            if (entry == null || entry.expirationTick() > currentTick)
                break;
            COOLDOWN_QUEUE.poll();
            if (!entry.isValid())
                continue;
            COOLDOWN_LOOKUP.remove(new CooldownKey(entry.playerId(), entry.skillId()));
        }
    }

    private static void processScheduledExecutions(MinecraftServer server, long currentTick) {
        while (!EXECUTION_QUEUE.isEmpty()) {
            ScheduledExecution exec = EXECUTION_QUEUE.peek();
            if (exec == null || exec.executionTick() > currentTick)
                break;
            EXECUTION_QUEUE.poll();
            // Cleanup and timeout entries run even if the player is absent, because they must
            // clear the cast state.
            if (exec.type() == ExecutionType.CAST_CLEANUP) {
                finishCasting(exec.casterId(), server);
                continue;
            }
            if (exec.type() == ExecutionType.HOLD_TIMEOUT) {
                handleHoldTimeout(exec.casterId(), server);
                continue;
            }

            class_3222 player = server.method_3760().method_14602(exec.casterId());
            // An action runs only when the player is found, method_5805 returns true, and a cast
            // is still registered for the player.
            if (player == null || !player.method_5805() || !isCasting(exec.casterId()))
                continue;
            // When both are present, the context action is preferred over the plain action.
            if (exec.contextAction() != null && exec.context() != null) {
                exec.contextAction().execute(exec.context());
            } else if (exec.action() != null) {
                exec.action().accept(player, exec.skillLevel());
            }
        }
    }

    private static void notifySkillEnd(class_3222 player, ActiveCast cast) {
        // Clear any remaining CC flags applied by the protection policy state machine.
        if (!cast.appliedCCFlags().isEmpty())
            clearAppliedCCFlags(player, cast.appliedCCFlags());

        Skill skill = SkillRegistry.getSkill(cast.skillId());
        if (skill instanceof CastableSkill castable) {
            castable.onSkillEnd(player, cast.skillLevel());
        }
    }

    // ========== DISCONNECT CLEANUP ==========

    public static void onPlayerDisconnect(UUID playerId) {
        // The player's cooldowns, cast and queued work are dropped without calling notifySkillEnd
        // or sending packets.
        COOLDOWN_LOOKUP.entrySet().removeIf(e -> {
            if (e.getKey().playerId().equals(playerId)) {
                e.getValue().markInvalid();
                return true;
            }
            return false;
        });
        ACTIVE_CASTS.remove(playerId);
        EXECUTION_QUEUE.removeIf(exec -> exec.casterId().equals(playerId));
    }

    // ========== NETWORK SYNCHRONIZATION ==========

    private static void sendCooldownToClient(class_3222 player, class_2960 skillId, long expirationTick) {
        MinecraftServer server = player.method_51469().method_8503();
        // Remaining ticks times 50 ms gives a wall-clock expiry. For example, 30 ticks left is now
        // plus 1500 ms. Zero or negative remaining time is sent as 0.
        long ticksRemaining = expirationTick - server.method_3780();
        long expirationTimeMs = ticksRemaining > 0 ? System.currentTimeMillis() + (ticksRemaining * 50L) : 0;
        SendCooldownPayloadS2C.send(player, skillId, expirationTimeMs);
    }

    /**
     * Resends each unexpired, valid cooldown the player holds, so a client can rebuild its
     * cooldown display.
     */
    public static void syncCooldownsToClient(class_3222 player) {
        UUID playerId = player.method_5667();
        long currentTick = player.method_51469().method_8503().method_3780();
        for (Map.Entry<CooldownKey, CooldownEntry> entry : COOLDOWN_LOOKUP.entrySet()) {
            CooldownKey key = entry.getKey();
            CooldownEntry cd = entry.getValue();
            if (key.playerId().equals(playerId) && cd.isValid() && currentTick < cd.expirationTick())
                sendCooldownToClient(player, key.skillId(), cd.expirationTick());
        }
    }

    // ========== DEBUG SYSTEM ==========

    private static void printDebugReport() {
        // Logs the sizes of the cooldown map, the active-cast map and the execution queue.
        Leklai.LOGGER.info("[SkillManager] Cooldowns: {}, Casts: {}, Queue: {}",
                COOLDOWN_LOOKUP.size(), ACTIVE_CASTS.size(), EXECUTION_QUEUE.size());
    }

    /**
     * Handle keyframe instruction callback from client animation system.
     *
     * @param player The player who triggered the instruction
     * @param instruction The raw instruction string
     */
    public static void handleKeyframeInstruction(class_3222 player, String instruction) {
        UUID playerId = player.method_5667();

        // Look up current active cast (for context)
        ActiveCast cast = ACTIVE_CASTS.get(playerId);
        // A cast that has already ended makes a late instruction a no-op.
        if (cast == null) {
            // No active cast - player might have finished casting before keyframe arrived
            return;
        }

        // Sanitize instruction - remove all semicolons and surrounding whitespace
        String sanitized = instruction.replace(";", "").trim();

        // Validate instruction is not empty
        if (sanitized.isEmpty()) {
            return;
        }

        // Find the skill that should handle this
        Skill skill = SkillRegistry.getSkill(cast.skillId());

        // Call the onKeyframeInstruction handler if skill implements KeyframeInstructable
        if (skill instanceof KeyframeInstructable instructable) {
            // First call: overload with player parameter
            instructable.onKeyframeInstruction(sanitized, player, cast.skillLevel());

            // Second call: overload with context (created and stored on the cast if missing)
            SkillCastContext ctx = cast.context();
            // The context is created once per cast and stored by replacing the record. Later
            // instructions for the same cast reuse it, and the same appliedCCFlags set carries
            // over.
            if (ctx == null) {
                ctx = new SkillCastContext(playerId, cast.skillLevel(), player.method_51469());
                ACTIVE_CASTS.put(playerId, new ActiveCast(
                        cast.skillId(), cast.startTick(), cast.durationTicks(), cast.timings(),
                        cast.cooldownTicks(), cast.chainedOut(), cast.isHolding(), cast.skillLevel(),
                        ctx, cast.protectionPolicy(), cast.appliedCCFlags()));
            }
            instructable.onKeyframeInstruction(sanitized, ctx);
            return;
        }

        // Skill doesn't implement KeyframeInstructable - ignore
    }

    // ========== INNER TYPES ==========

    private enum ExecutionType {
        /**
         * ACTION runs skill code. CAST_CLEANUP leads to finishCasting, and HOLD_TIMEOUT leads to
         * handleHoldTimeout.
         */
        ACTION, CAST_CLEANUP, HOLD_TIMEOUT
    }

    /**
     * Snapshot of one player's cast. appliedCCFlags is a mutable set shared by every copy made
     * from this record, so flag changes made through any copy are seen by all of them.
     */
    public record ActiveCast(class_2960 skillId, long startTick, int durationTicks, @Nullable SkillTimings timings,
                             int cooldownTicks, boolean chainedOut, boolean isHolding, int skillLevel,
                             @Nullable SkillCastContext context,
                             SkillProtectionPolicy protectionPolicy,
                             EnumSet<PlayerCCResistanceComponent.PlayerStatus> appliedCCFlags) {

        // CC policy disabled
        public ActiveCast(class_2960 skillId, long startTick, int durationTicks, @Nullable SkillTimings timings,
                          int cooldownTicks, boolean chainedOut, boolean isHolding, int skillLevel) {
            // Secondary constructors use the NONE policy and a fresh empty flag set.
            this(skillId, startTick, durationTicks, timings, cooldownTicks, chainedOut, isHolding, skillLevel,
                 null, SkillProtectionPolicy.NONE, EnumSet.noneOf(PlayerCCResistanceComponent.PlayerStatus.class));
        }

        public ActiveCast(class_2960 skillId, long startTick, int durationTicks, @Nullable SkillTimings timings,
                          int cooldownTicks, boolean chainedOut, boolean isHolding, int skillLevel,
                          @Nullable SkillCastContext context) {
            this(skillId, startTick, durationTicks, timings, cooldownTicks, chainedOut, isHolding, skillLevel,
                 context, SkillProtectionPolicy.NONE, EnumSet.noneOf(PlayerCCResistanceComponent.PlayerStatus.class));
        }

        public ActiveCast withChainedOut() {
            return new ActiveCast(skillId, startTick, durationTicks, timings, cooldownTicks, true, isHolding, skillLevel, context,
                    protectionPolicy, appliedCCFlags);
        }
    }

    /**
     * Record equality on player and skill makes this the map key for one cooldown per pair.
     */
    private record CooldownKey(UUID playerId, class_2960 skillId) {
    }

    private static final class CooldownEntry {
        private final UUID playerId;
        private final class_2960 skillId;
        private final long expirationTick;
        /**
         * Set to false when the entry is replaced, reset or removed, so the queue can discard it
         * later.
         */
        private volatile boolean valid = true;

        CooldownEntry(UUID playerId, class_2960 skillId, long expirationTick) {
            this.playerId = playerId;
            this.skillId = skillId;
            this.expirationTick = expirationTick;
        }

        UUID playerId() {
            return playerId;
        }

        class_2960 skillId() {
            return skillId;
        }

        long expirationTick() {
            return expirationTick;
        }

        boolean isValid() {
            return valid;
        }

        void markInvalid() {
            valid = false;
        }
    }

    /**
     * For cleanup and timeout entries, caster, context and both actions are null, and only
     * casterId, tick and type are used.
     */
    private record ScheduledExecution(UUID casterId, @Nullable SkillCastContext context, @Nullable class_1309 caster,
                                      int skillLevel,
                                      @Nullable BiConsumer<class_1309, Integer> action,
                                      @Nullable CastableSkill.ContextAction contextAction, long executionTick,
                                      ExecutionType type) {
    }
}
