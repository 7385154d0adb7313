/*
 * Runs skills on the server: it checks and charges a cast, starts cooldowns, keeps one active cast
 * per player, sets crowd-control protection flags per phase, and handles hold release and chaining
 * during a recovery window. All state is static: a heap of cooldown entries ordered by expiry, a
 * lookup map from player and skill to the current entry, and a map of active casts keyed by player
 * UUID. tick must run each server tick. It expires cooldowns, updates protection flags, and then
 * lets ServerSkillActionScheduler call finishCasting and handleHoldTimeout. A replaced cooldown is
 * flagged invalid rather than taken out of the heap, so the heap can hold stale entries that are
 * skipped when polled.
 */
package com.fenrolor.leklai.system.skill;

import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.network.client.SendCooldownPayloadS2C;
import com.fenrolor.leklai.common.util.SkillUtil;
import com.fenrolor.leklai.system.animation.sync.AnimationInstructionDriven;
import com.fenrolor.leklai.system.animation.sync.AnimationSyncChannel;
import com.fenrolor.leklai.system.animation.sync.server.AnimationPlaybackSync;
import com.fenrolor.leklai.system.classes.ClassSkillManager;
import com.fenrolor.leklai.system.skill.cast.server.ServerHoldCastValidator;
import com.fenrolor.leklai.system.skill.cast.server.ServerSkillActionScheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

public class SkillManager {
	/**
	 * Min-heap by expiration tick, so only the head needs checking each tick. Entries that were
	 * superseded or cleared stay here with valid false until they reach the head and are dropped.
	 */
	private static final PriorityQueue<CooldownEntry> COOLDOWN_QUEUE = new PriorityQueue<>(Comparator.comparingLong(CooldownEntry::expirationTick));
	/**
	 * Holds the current cooldown for each player and skill pair; a skill counts as on cooldown
	 * only if it has an entry here. These are the same objects as in the heap, so marking one
	 * invalid affects both.
	 */
	private static final Map<CooldownKey, CooldownEntry> COOLDOWN_LOOKUP = new HashMap<>();

	/**
	 * Holds at most one cast per player. startCasting and startHoldCasting replace the previous
	 * entry after clearing its protection flags.
	 */
	private static final Map<UUID, ActiveCast> ACTIVE_CASTS = new HashMap<>();

	/**
	 * Plain cast with no recovery recast and no extra input.
	 */
	public static boolean execute(ServerPlayer player, Identifier skillId, int skipWindupTicks) {
		return execute(player, skillId, skipWindupTicks, false);
	}

	public static boolean execute(ServerPlayer player, Identifier skillId, int skipWindupTicks, boolean recoveryRecast) {
		return execute(player, skillId, skipWindupTicks, recoveryRecast, SkillCastInput.NONE);
	}

	/**
	 * Steps run in this order: blocked check, skill lookup, recovery-recast gate, usability check
	 * with the scaled cost, cooldown check, resource charge, skill.use, cooldown start, animation
	 * broadcast, then hold start or action scheduling. Returns true only once skill.use has
	 * succeeded. Recovery recasts skip the cooldown check. Without that skip, a same-skill recast
	 * would be refused, because chainOutCurrentCast has just put that skill on cooldown when its
	 * cooldown is positive.
	 */
	public static boolean execute(ServerPlayer player, Identifier skillId, int skipWindupTicks, boolean recoveryRecast, SkillCastInput castInput) {
		if (SkillUsabilityChecker.isCastingBlocked(player)) return false;

		PlayerClassComponent classComponent = LeklaiEntityComponents.PLAYER_CLASS.get(player);
		ClassSkillManager skillManager = classComponent.getClassManager().getSkillManager();

		int skillLevel = skillManager.getSkillLevel(skillId);
		Skill skill = SkillRegistry.getSkill(skillId);
		if (skill == null) return false;
		// A recovery recast is allowed only for a CastableSkill whose recovery data is enabled at
		// this level. Any other skill type returns false here.
		if (recoveryRecast && !(skill instanceof CastableSkill castable && castable.getRecoveryRecastData(player, skillLevel).enabled())) return false;
		// The multiplier is 1.0 for normal casts. The same value feeds the usability check, so the
		// resource test matches the amount charged below.
		float resourceCostMultiplier = getResourceCostMultiplier(player, skill, skillLevel, recoveryRecast);
		SkillUsabilityChecker.UsabilityCheck check = SkillUsabilityChecker.checkServerUsability(player, skillId, skillLevel, resourceCostMultiplier);
		if (!check.isUsable()) return false;
		if (!recoveryRecast && isOnCooldown(player, skillId)) return false;

		// Example: a base cost of 40 with a recovery multiplier of 0.5 charges 20.
		float resourceCost = skill.getResourceCost(skillLevel) * resourceCostMultiplier;
		boolean consumesResource = !SkillUsabilityChecker.ignoresResourceCost(player);
		// A false result from useResource aborts before the skill runs, so nothing needs
		// refunding.
		if (consumesResource && !classComponent.useResource(resourceCost)) return false;

		// If the skill refuses, the resource taken above is returned and no cooldown is set, so a
		// failed use costs nothing.
		if (!skill.use(player, skillLevel)) {
			if (consumesResource) classComponent.addResource(resourceCost);
			return false;
		}

		// Converts seconds to ticks at 20 ticks per second, rounded. For example, 1.5 s becomes 30
		// ticks, while 0.02 s becomes 0 and sets no cooldown.
		int cooldownTicks = Math.round(skill.getCooldown(skillLevel) * 20.0f);
		long currentTick = player.level().getServer().getTickCount();

		// This cooldown starts at cast time. finishCasting and chainOutCurrentCast set cooldowns
		// separately, from ActiveCast.cooldownTicks.
		if (cooldownTicks > 0) {
			setCooldown(player, skillId, cooldownTicks, currentTick);
		}

		// Play the hold or action animation for tracking clients
		if (skill instanceof HoldableSkill holdable) {
			Identifier holdAnimId = holdable.getHoldAnimation(player);
			// Hold animations play at speed 1.0; castable animations use the skill's own speed.
			if (holdAnimId != null) AnimationPlaybackSync.sendTracking(player, AnimationSyncChannel.SKILL, holdAnimId, 1.0F);
		} else if (skill instanceof CastableSkill castableSkill) {
			Identifier animId = castableSkill.getActionAnimation(player);
			if (animId != null) AnimationPlaybackSync.sendTracking(player, AnimationSyncChannel.SKILL, animId, castableSkill.getAnimationSpeed(player));
		}

		// Holdable skill: bypass instant scheduling — manager tự drive
		if (skill instanceof HoldableSkill holdable) {
			// Hold skills only get a HOLDING ActiveCast here. Their action chain is scheduled
			// later, in executeRelease.
			startHoldCastInternal(player, skillId, holdable, skillLevel);
		} else if (skill instanceof CastableSkill castableSkill) {
			// Only recovery recasts scale damage; the multiplier travels in the cast context.
			float damageMultiplier = recoveryRecast ? castableSkill.getRecoveryRecastData(player, skillLevel).damageMultiplier() : 1.0f;
			SkillCastContext castContext = new SkillCastContext(player.getUUID(), skillLevel, player.level(), recoveryRecast, damageMultiplier, castInput);
			// skipWindupTicks is passed to the scheduler unchanged.
			ServerSkillActionScheduler.schedule(player, skillId, castableSkill, skillLevel, skipWindupTicks, recoveryRecast, castContext);
		}

		return true;
	}

	public static boolean tryActivateSkill(ServerPlayer player, Identifier skillId) {
		return execute(player, skillId, 0);
	}

	public static boolean tryActivateSkill(ServerPlayer player, Identifier skillId, int skipWindupTicks) {
		return execute(player, skillId, skipWindupTicks);
	}

	/**
	 * Finishes a hold. If casting is blocked, any active cast is interrupted with skill end fired.
	 * A release succeeds only when the player is holding this same skill and the validator reports
	 * an effect; otherwise the hold is interrupted and false is returned. A skill id that is not
	 * holdable returns false without touching state.
	 */
	public static boolean executeRelease(ServerPlayer player, Identifier skillId, float chargePercent) {
		if (SkillUsabilityChecker.isCastingBlocked(player)) {
			interruptCasting(player);
			return false;
		}

		Skill skill = SkillRegistry.getSkill(skillId);
		if (skill instanceof HoldableSkill holdable) {
			UUID playerId = player.getUUID();
			if (!isCasting(playerId)) return false;

			ActiveCast activeCast = getActiveCast(playerId);
			// Rejects releases for casts that are not in the holding state, such as a castable
			// still running its actions.
			if (activeCast == null || !activeCast.isHolding()) return false;
			if (!activeCast.skillId().equals(skillId)) return false;
			// The validator may adjust the client-reported charge, so onRelease receives
			// releaseResult.chargePercent() rather than the raw argument.
			ServerHoldCastValidator.ServerHoldReleaseResult releaseResult = ServerHoldCastValidator.validate(player, holdable, activeCast, chargePercent);
			if (!releaseResult.hasEffect()) {
				interruptCasting(player);
				return false;
			}

			int skillLevel = activeCast.skillLevel();
			holdable.onRelease(player, skillLevel, releaseResult.chargePercent());

			Identifier actionAnimId = holdable.getActionAnimation(player);
			if (actionAnimId != null) AnimationPlaybackSync.sendTracking(player, AnimationSyncChannel.SKILL, actionAnimId, holdable.getAnimationSpeed(player));

			// Flags are cleared here because the interrupt below runs with fireSkillEnd false and
			// will not clear them.
			if (!activeCast.appliedCCFlags().isEmpty()) clearAppliedCCFlags(player, activeCast.appliedCCFlags());
			interruptCasting(player, false); // clear HOLDING state without firing skill end
			// This comes after the interrupt, whose call to ServerSkillActionScheduler.cancel for
			// this player could otherwise reach the newly scheduled chain.
			ServerSkillActionScheduler.schedule(player, skillId, holdable, skillLevel, 0); // action tick chain
			return true;
		}

		return false;
	}

	/**
	 * Alias of executeRelease.
	 */
	public static boolean releaseHoldSkill(ServerPlayer player, Identifier skillId, float chargePercent) {
		return executeRelease(player, skillId, chargePercent);
	}

	private static float getResourceCostMultiplier(ServerPlayer player, Skill skill, int skillLevel, boolean recoveryRecast) {
		if (recoveryRecast && skill instanceof CastableSkill castable) {
			return castable.getRecoveryRecastData(player, skillLevel).resourceCostMultiplier();
		}
		return 1.0f;
	}

	// ========== Holdable Skill ==========

	private static void startHoldCastInternal(ServerPlayer player, Identifier skillId, HoldableSkill holdable, int skillLevel) {
		long currentTick = player.level().getServer().getTickCount();
		// Same 20-per-second rounding as cooldowns; for example, 2.5 s gives 50 ticks.
		int maxHoldTicks = Math.round(holdable.getMaxHoldTimeSecs(skillLevel) * 20.0f);
		startHoldCasting(player, skillId, currentTick, maxHoldTicks, skillLevel);
	}

	// ========== Cooldown Queue ==========

	public static void setCooldown(ServerPlayer player, Identifier skillId, int cooldownTicks, long currentTick) {
		UUID playerId = player.getUUID();
		long expirationTick = currentTick + cooldownTicks;
		CooldownKey key = new CooldownKey(playerId, skillId);

		CooldownEntry old = COOLDOWN_LOOKUP.remove(key);
		// The old entry stays in the heap, flagged invalid; processExpiredCooldowns drops it when
		// it reaches the head.
		if (old != null) old.markInvalid();

		CooldownEntry entry = new CooldownEntry(playerId, skillId, expirationTick);
		COOLDOWN_LOOKUP.put(key, entry);
		COOLDOWN_QUEUE.offer(entry);

		sendCooldownToClient(player, skillId, expirationTick);
	}

	/**
	 * Expires lazily. An entry whose tick has passed is removed and invalidated here, possibly
	 * before the tick handler sees it, and the client is told the cooldown ends now. For example,
	 * an expiry of 1200 checked at tick 1200 counts as off cooldown.
	 */
	public static boolean isOnCooldown(ServerPlayer player, Identifier skillId) {
		long currentTick = player.level().getServer().getTickCount();
		CooldownKey key = new CooldownKey(player.getUUID(), skillId);
		CooldownEntry entry = COOLDOWN_LOOKUP.get(key);
		if (entry == null) return false;
		if (currentTick >= entry.expirationTick()) {
			COOLDOWN_LOOKUP.remove(key);
			entry.markInvalid();
			sendCooldownToClient(player, skillId, currentTick);
			return false;
		}
		return true;
	}

	/**
	 * Sends an update only if a cooldown existed. Sending 0 reports an expiry tick that has
	 * already passed.
	 */
	public static void resetCooldown(ServerPlayer player, Identifier skillId) {
		CooldownKey key = new CooldownKey(player.getUUID(), skillId);
		CooldownEntry entry = COOLDOWN_LOOKUP.remove(key);
		if (entry != null) {
			entry.markInvalid();
			sendCooldownToClient(player, skillId, 0L);
		}
	}

	/**
	 * Skill ids are collected inside removeIf and sent afterwards, so no packets go out while the
	 * map is being iterated.
	 */
	public static void resetAllCooldowns(ServerPlayer player) {
		UUID playerId = player.getUUID();
		List<Identifier> cleared = new ArrayList<>();

		COOLDOWN_LOOKUP.entrySet().removeIf(entry -> {
			if (entry.getKey().playerId().equals(playerId)) {
				entry.getValue().markInvalid();
				cleared.add(entry.getKey().skillId());
				return true;
			}
			return false;
		});

		for (Identifier skillId : cleared) {
			sendCooldownToClient(player, skillId, 0L);
		}
	}

	// ========== Casting ==========

	public static void startCasting(ServerPlayer player, Identifier skillId, long startTick, int durationTicks, @Nullable SkillTimings timings, int cooldownTicks, int skillLevel) {
		startCasting(player, skillId, startTick, durationTicks, timings, cooldownTicks, skillLevel, null, false, 1.0f);
	}

	/**
	 * Starts a timed cast and replaces any previous one. Pending scheduler work is cancelled, the
	 * old cast's protection flags are cleared, and the new record starts with an empty applied
	 * set. WINDUP-phase flags are then applied at once. A positive duration schedules
	 * finishCasting at startTick + durationTicks; a zero or negative duration schedules no cleanup
	 * here.
	 */
	public static void startCasting(ServerPlayer player, Identifier skillId, long startTick, int durationTicks, @Nullable SkillTimings timings, int cooldownTicks, int skillLevel, @Nullable SkillCastContext context, boolean recoveryRecast, float damageMultiplier) {
		UUID playerId = player.getUUID();
		ServerSkillActionScheduler.cancel(playerId);

		SkillProtectionPolicy protectionPolicy = resolveCCPolicy(skillId);
		// This set is stored in the record and changed in place by applyCCFlagsForPhase, so the
		// record tracks the flags set on the player.
		EnumSet<PlayerCCResistanceComponent.PlayerStatus> initialFlags = EnumSet.noneOf(PlayerCCResistanceComponent.PlayerStatus.class);

		ActiveCast previousCast = ACTIVE_CASTS.get(playerId);
		if (previousCast != null && !previousCast.appliedCCFlags().isEmpty()) clearAppliedCCFlags(player, previousCast.appliedCCFlags());

		// A negative damage multiplier is clamped to 0.
		ACTIVE_CASTS.put(playerId, new ActiveCast(skillId, startTick, durationTicks, timings, cooldownTicks, false, false, skillLevel, context, protectionPolicy, initialFlags, recoveryRecast, Math.max(0f, damageMultiplier)));

		if (!protectionPolicy.isEmpty()) applyCCFlagsForPhase(player, protectionPolicy, SkillPhase.WINDUP, initialFlags);
		if (durationTicks > 0) ServerSkillActionScheduler.scheduleCleanup(playerId, startTick + durationTicks);
	}

	/**
	 * Hold variant. durationTicks carries the maximum hold length, there are no timings and no
	 * cooldown, and the record is marked holding. CHARGING-phase flags are applied, and a timeout
	 * is scheduled at startTick + maxHoldTicks.
	 */
	public static void startHoldCasting(ServerPlayer player, Identifier skillId, long startTick, int maxHoldTicks, int skillLevel) {
		UUID playerId = player.getUUID();
		ServerSkillActionScheduler.cancel(playerId);

		SkillProtectionPolicy protectionPolicy = resolveCCPolicy(skillId);
		EnumSet<PlayerCCResistanceComponent.PlayerStatus> initialFlags = EnumSet.noneOf(PlayerCCResistanceComponent.PlayerStatus.class);

		ActiveCast previousCast = ACTIVE_CASTS.get(playerId);
		if (previousCast != null && !previousCast.appliedCCFlags().isEmpty()) clearAppliedCCFlags(player, previousCast.appliedCCFlags());

		// The short constructor sets recoveryRecast to false and damageMultiplier to 1.0.
		ACTIVE_CASTS.put(playerId, new ActiveCast(skillId, startTick, maxHoldTicks, null, 0, false, true, skillLevel, null, protectionPolicy, initialFlags));

		if (!protectionPolicy.isEmpty()) applyCCFlagsForPhase(player, protectionPolicy, SkillPhase.CHARGING, initialFlags);
		ServerSkillActionScheduler.scheduleHoldTimeout(playerId, startTick + maxHoldTicks);
	}

	public static @Nullable ActiveCast getActiveCast(UUID playerId) {
		return ACTIVE_CASTS.get(playerId);
	}

	public static boolean isCasting(UUID playerId) {
		return ACTIVE_CASTS.containsKey(playerId);
	}

	/**
	 * Returns false when the entity has no active cast. Lookup is by UUID, and only ServerPlayer
	 * UUIDs are put into the map.
	 */
	public static boolean isRecoveryRecast(LivingEntity caster) {
		ActiveCast cast = ACTIVE_CASTS.get(caster.getUUID());
		return cast != null && cast.recoveryRecast();
	}

	/**
	 * Returns 1.0 when no cast is active.
	 */
	public static float getActiveCastDamageMultiplier(LivingEntity caster) {
		ActiveCast cast = ACTIVE_CASTS.get(caster.getUUID());
		return cast != null ? cast.damageMultiplier() : 1.0f;
	}

	public static ActiveCast interruptCasting(ServerPlayer player) {
		return interruptCasting(player, true);
	}

	/**
	 * Removes the cast and cancels its scheduled work. With fireSkillEnd true, a holding cast also
	 * gets a stop-animation broadcast, and skill end runs and clears protection flags. With false,
	 * neither happens, so the caller must clear flags itself, as executeRelease does. Returns the
	 * removed cast, or null if there was none.
	 */
	public static ActiveCast interruptCasting(ServerPlayer player, boolean fireSkillEnd) {
		ActiveCast cast = ACTIVE_CASTS.remove(player.getUUID());
		if (cast != null) {
			ServerSkillActionScheduler.cancel(player.getUUID());
			if (cast.isHolding() && fireSkillEnd) AnimationPlaybackSync.sendTrackingStop(player, AnimationSyncChannel.SKILL);
			if (fireSkillEnd) notifySkillEnd(player, cast);
		}
		return cast;
	}

	public static boolean handleChainRequest(ServerPlayer player) {
		return chainOutCurrentCast(player);
	}

	/**
	 * Accepts a new cast only during the current cast's recovery window. Recasting the same skill
	 * requires recovery recast to be enabled at the current cast's level; a different skill must
	 * allow being chained into. On success the current cast is chained out and the result reports
	 * whether it was a same-skill recast. The next cast is not started here.
	 */
	public static RecoveryCastResult handleRecoveryCastRequest(ServerPlayer player, Identifier nextSkillId) {
		if (SkillUsabilityChecker.isCastingBlocked(player)) return RecoveryCastResult.rejected();
		UUID playerId = player.getUUID();
		ActiveCast currentCast = ACTIVE_CASTS.get(playerId);
		if (currentCast == null) return RecoveryCastResult.rejected();

		long currentTick = player.level().getServer().getTickCount();
		if (!isInRecoveryWindow(currentCast, currentTick)) return RecoveryCastResult.rejected();

		Skill nextSkill = SkillRegistry.getSkill(nextSkillId);
		if (nextSkill instanceof CastableSkill castable) {
			boolean recastSameSkill = currentCast.skillId().equals(nextSkillId);
			if (recastSameSkill) {
				if (!castable.getRecoveryRecastData(player, currentCast.skillLevel()).enabled()) return RecoveryCastResult.rejected();
			} else if (!castable.canBeChainedInto()) {
				return RecoveryCastResult.rejected();
			}
			return chainOutCurrentCast(player) ? RecoveryCastResult.accepted(recastSameSkill) : RecoveryCastResult.rejected();
		}

		return RecoveryCastResult.rejected();
	}

	/**
	 * Ends the current cast early without removing it. The record is replaced by a chainedOut
	 * copy, its cooldown starts now, scheduled work is cancelled and skill end runs. The
	 * chainedOut flag makes finishCasting skip a second cooldown if it still runs, and makes
	 * processCCPhaseTransitions skip the cast.
	 */
	private static boolean chainOutCurrentCast(ServerPlayer player) {
		UUID playerId = player.getUUID();
		ActiveCast currentCast = ACTIVE_CASTS.get(playerId);
		if (currentCast == null) return false;

		long currentTick = player.level().getServer().getTickCount();
		if (!isInRecoveryWindow(currentCast, currentTick)) return false;

		ACTIVE_CASTS.put(playerId, currentCast.withChainedOut());

		if (currentCast.cooldownTicks() > 0) setCooldown(player, currentCast.skillId(), currentCast.cooldownTicks(), currentTick);

		ServerSkillActionScheduler.cancel(playerId);
		notifySkillEnd(player, currentCast);
		return true;
	}

	public static boolean isInRecoveryWindow(ServerPlayer player) {
		ActiveCast cast = ACTIVE_CASTS.get(player.getUUID());
		if (cast == null) return false;

		return isInRecoveryWindow(cast, player.level().getServer().getTickCount());
	}

	/**
	 * Without timings, the last quarter of the duration counts as recovery: for 40 ticks, an
	 * elapsed count of 30 or more qualifies. With timings, the elapsed tick count is cast to int
	 * and the timings decide.
	 */
	private static boolean isInRecoveryWindow(ActiveCast cast, long currentTick) {
		if (cast.timings() == null) {
			long elapsed = currentTick - cast.startTick();
			return elapsed >= cast.durationTicks() * 0.75;
		}
		return cast.timings().isInRecoveryWindow((int) (currentTick - cast.startTick()));
	}

	/**
	 * Returns IDLE when there is no cast. Otherwise the phase comes from the timings, or without
	 * timings it is ACTIVE until durationTicks have elapsed and IDLE after. A holding cast has no
	 * timings, so it reports ACTIVE until its maximum hold ticks pass.
	 */
	public static SkillPhase getCurrentPhase(ServerPlayer player) {
		ActiveCast cast = ACTIVE_CASTS.get(player.getUUID());
		if (cast == null) return SkillPhase.IDLE;

		int elapsed = (int) (player.level().getServer().getTickCount() - cast.startTick());
		if (cast.timings() != null) {
			return cast.timings().getPhaseAtTick(elapsed);
		}
		return elapsed >= cast.durationTicks() ? SkillPhase.IDLE : SkillPhase.ACTIVE;
	}

	// ========== Timed action tick callbacks ==========

	private static void finishCasting(UUID playerId, MinecraftServer server) {
		ActiveCast cast = ACTIVE_CASTS.remove(playerId);
		if (cast == null) return;

		ServerPlayer player = server.getPlayerList().getPlayer(playerId);
		if (player != null) {
			if (!cast.chainedOut() && cast.cooldownTicks() > 0) {
				setCooldown(player, cast.skillId(), cast.cooldownTicks(), server.getTickCount());
			}
			notifySkillEnd(player, cast);
		}
	}

	/**
	 * Scheduler callback when a hold expires. It acts only on a cast that is still holding; an
	 * offline player's cast is simply dropped. Otherwise the timeout hook fires, the action
	 * animation is broadcast, and the cooldown is read from the skill now, since hold records
	 * store 0.
	 */
	private static void handleHoldTimeout(UUID playerId, MinecraftServer server) {
		ActiveCast cast = ACTIVE_CASTS.get(playerId);
		if (cast == null || !cast.isHolding()) return;

		ServerPlayer player = server.getPlayerList().getPlayer(playerId);
		if (player == null) {
			ACTIVE_CASTS.remove(playerId);
			return;
		}

		Skill skill = SkillRegistry.getSkill(cast.skillId());
		if (skill instanceof HoldableSkill holdable) {
			holdable.onHoldTimeout(player, cast.skillLevel());
			Identifier actionAnimId = holdable.getActionAnimation(player);
			if (actionAnimId != null) AnimationPlaybackSync.sendTracking(player, AnimationSyncChannel.SKILL, actionAnimId, holdable.getAnimationSpeed(player));
			int cooldownTicks = Math.round(skill.getCooldown(cast.skillLevel()) * 20.0f);
			if (cooldownTicks > 0) setCooldown(player, cast.skillId(), cooldownTicks, server.getTickCount());
		}

		// Skill end clears protection flags before the cast is removed.
		notifySkillEnd(player, cast);
		ACTIVE_CASTS.remove(playerId);
	}

	// ========== CC Protection ==========

	public static void scheduleActions(LivingEntity caster, int skillLevel, List<CastableSkill.ScheduledAction> actions, long currentTick, int startTick, float speed, @Nullable SkillCastContext context) {
		ServerSkillActionScheduler.scheduleActions(caster, skillLevel, actions, currentTick, startTick, speed, context);
	}

	/**
	 * Only a CastableSkill can supply a policy. A null or empty policy becomes NONE, so records
	 * never hold null.
	 */
	private static SkillProtectionPolicy resolveCCPolicy(Identifier skillId) {
		Skill skill = SkillRegistry.getSkill(skillId);
		if (skill instanceof CastableSkill castable) {
			SkillProtectionPolicy policy = castable.getProtectionPolicy();
			if (policy != null && !policy.isEmpty()) return policy;
		}
		return SkillProtectionPolicy.NONE;
	}

	/**
	 * Compares the applied flags with the phase's desired set. Unwanted flags are switched off
	 * first, then missing ones are switched on, and appliedFlags is updated in place. Looping over
	 * a copy allows removal during the first loop. For example, applied {IFRAME} and desired
	 * {SUPER_ARMOR} turns IFRAME off and SUPER_ARMOR on.
	 */
	private static void applyCCFlagsForPhase(ServerPlayer player, SkillProtectionPolicy policy, SkillPhase phase, EnumSet<PlayerCCResistanceComponent.PlayerStatus> appliedFlags) {
		EnumSet<PlayerCCResistanceComponent.PlayerStatus> desired = policy.getFlagsAt(phase);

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

	private static void clearAppliedCCFlags(ServerPlayer player, EnumSet<PlayerCCResistanceComponent.PlayerStatus> appliedFlags) {
		for (PlayerCCResistanceComponent.PlayerStatus flag : appliedFlags) {
			setPlayerCCFlag(player, flag, false);
		}
		// The set is shared with the ActiveCast, so clearing it makes any later clear on the same
		// record do nothing.
		appliedFlags.clear();
	}

	/**
	 * Maps each of IFRAME, SUPER_ARMOR and FORWARD_GUARD to its SkillUtil setter.
	 */
	private static void setPlayerCCFlag(ServerPlayer player, PlayerCCResistanceComponent.PlayerStatus flag, boolean active) {
		switch (flag) {
			case IFRAME -> SkillUtil.Status.setIFrame(player, active);
			case SUPER_ARMOR -> SkillUtil.Status.setSuperArmor(player, active);
			case FORWARD_GUARD -> SkillUtil.Status.setForwardGuard(player, active);
		}
	}

	// ========== Tick Handler ==========

	public static void tick(MinecraftServer server) {
		long currentTick = server.getTickCount();

		processExpiredCooldowns(server, currentTick);
		processCCPhaseTransitions(server, currentTick);

		ServerSkillActionScheduler.process(server, currentTick, SkillManager::finishCasting, SkillManager::handleHoldTimeout);
	}

	/**
	 * Updates protection flags for timed casts as their phase changes. Casts that are unprotected,
	 * holding, chained out or without timings are skipped, so holding casts keep the CHARGING
	 * flags set at start. Comparing the sets first avoids a player lookup when nothing changed.
	 * Offline players are skipped and checked again next tick.
	 */
	private static void processCCPhaseTransitions(MinecraftServer server, long currentTick) {
		for (Map.Entry<UUID, ActiveCast> entry : ACTIVE_CASTS.entrySet()) {
			ActiveCast cast = entry.getValue();
			if (cast.protectionPolicy().isEmpty() || cast.isHolding() || cast.chainedOut() || cast.timings() == null) continue;

			int elapsed = (int) (currentTick - cast.startTick());
			SkillPhase currentPhase = cast.timings().getPhaseAtTick(elapsed);
			EnumSet<PlayerCCResistanceComponent.PlayerStatus> desired = cast.protectionPolicy().getFlagsAt(currentPhase);
			EnumSet<PlayerCCResistanceComponent.PlayerStatus> applied = cast.appliedCCFlags();

			if (desired.equals(applied)) continue;

			ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
			if (player == null) continue;

			applyCCFlagsForPhase(player, cast.protectionPolicy(), currentPhase, applied);
		}
	}

	// ========== Internal Helpers ==========

	private static void processExpiredCooldowns(MinecraftServer server, long currentTick) {
		while (!COOLDOWN_QUEUE.isEmpty()) {
			CooldownEntry entry = COOLDOWN_QUEUE.peek();
			if (entry == null) break;
			if (entry.expirationTick() > currentTick) break;
			COOLDOWN_QUEUE.poll();
			if (!entry.isValid()) continue;

			COOLDOWN_LOOKUP.remove(new CooldownKey(entry.playerId(), entry.skillId()));

			ServerPlayer player = server.getPlayerList().getPlayer(entry.playerId());
			if (player != null) sendCooldownToClient(player, entry.skillId(), currentTick);
		}
	}

	/**
	 * Clears any protection flags. onSkillEnd runs only for castable skills.
	 */
	private static void notifySkillEnd(ServerPlayer player, ActiveCast cast) {
		if (!cast.appliedCCFlags().isEmpty()) clearAppliedCCFlags(player, cast.appliedCCFlags());
		Skill skill = SkillRegistry.getSkill(cast.skillId());
		if (skill instanceof CastableSkill castable) castable.onSkillEnd(player, cast.skillLevel());
	}

	/**
	 * Drops the player's cooldowns and active cast and clears their scheduler work. Cooldown
	 * entries are invalidated so their heap copies are skipped.
	 */
	public static void onPlayerDisconnect(UUID playerId) {
		COOLDOWN_LOOKUP.entrySet().removeIf(entry -> {
			if (entry.getKey().playerId().equals(playerId)) {
				entry.getValue().markInvalid();
				return true;
			}
			return false;
		});

		ACTIVE_CASTS.remove(playerId);
		ServerSkillActionScheduler.removeForPlayer(playerId);
	}

	/**
	 * Sends the current server tick together with the given expiry tick.
	 */
	private static void sendCooldownToClient(ServerPlayer player, Identifier skillId, long expirationTick) {
		MinecraftServer server = player.level().getServer();
		SendCooldownPayloadS2C.send(player, skillId, server.getTickCount(), expirationTick);
	}

	/**
	 * Re-sends each still-running cooldown this player has, skipping expired or invalid ones. It
	 * scans the whole lookup map, including other players' entries.
	 */
	public static void syncCooldownsToClient(ServerPlayer player) {
		UUID playerId = player.getUUID();
		long currentTick = player.level().getServer().getTickCount();

		for (Map.Entry<CooldownKey, CooldownEntry> entry : COOLDOWN_LOOKUP.entrySet()) {
			CooldownKey key = entry.getKey();
			CooldownEntry cooldown = entry.getValue();

			if (!key.playerId().equals(playerId)) continue;
			if (!cooldown.isValid()) continue;
			if (currentTick >= cooldown.expirationTick()) continue;

			sendCooldownToClient(player, key.skillId(), cooldown.expirationTick());
		}
	}

	/**
	 * Forwards an animation keyframe instruction to the active skill if that skill is
	 * AnimationInstructionDriven. Semicolons are removed and whitespace trimmed, so " hit;"
	 * becomes "hit"; an empty result is ignored.
	 */
	public static void handleKeyframeInstruction(ServerPlayer player, String instruction) {
		UUID playerId = player.getUUID();
		ActiveCast cast = ACTIVE_CASTS.get(playerId);
		if (cast == null) return;

		String sanitized = instruction.replace(";", "").trim();
		if (sanitized.isEmpty()) return;

		Skill skill = SkillRegistry.getSkill(cast.skillId());
		if (skill instanceof AnimationInstructionDriven instructable) {
			SkillCastContext context = cast.context();
			// Casts started without a context, such as hold casts or the short startCasting
			// overload, get one built here. It is stored in a copied record so later instructions
			// reuse it, and the copy shares the same applied-flags set.
			if (context == null) {
				context = new SkillCastContext(playerId, cast.skillLevel(), player.level(), cast.recoveryRecast(), cast.damageMultiplier());
				ACTIVE_CASTS.put(playerId, new ActiveCast(cast.skillId(), cast.startTick(), cast.durationTicks(), cast.timings(), cast.cooldownTicks(), cast.chainedOut(), cast.isHolding(), cast.skillLevel(), context, cast.protectionPolicy(), cast.appliedCCFlags(), cast.recoveryRecast(), cast.damageMultiplier()));
			}
			// Both overloads run for each instruction, the context-based one first.
			instructable.onAnimationInstruction(sanitized, context);
			instructable.onAnimationInstruction(sanitized, player, cast.skillLevel());
		}
	}

	// ========== Records ==========

	public record RecoveryCastResult(boolean accepted, boolean recastSameSkill) {
		/**
		 * Returns the same value as rejected().
		 */
		public static RecoveryCastResult none() {
			return new RecoveryCastResult(false, false);
		}

		public static RecoveryCastResult rejected() {
			return new RecoveryCastResult(false, false);
		}

		public static RecoveryCastResult accepted(boolean recastSameSkill) {
			return new RecoveryCastResult(true, recastSameSkill);
		}
	}

	/**
	 * Record equality lets a freshly built key find the stored entry.
	 */
	private record CooldownKey(UUID playerId, Identifier skillId) {}

	/**
	 * Serves as both the heap element and the lookup value. valid starts true and only ever
	 * becomes false; once invalid, the entry is skipped by the heap processing and by
	 * syncCooldownsToClient.
	 */
	private static final class CooldownEntry {
		private final UUID playerId;
		private final Identifier skillId;
		private final long expirationTick;
		private volatile boolean valid = true;

		CooldownEntry(UUID playerId, Identifier skillId, long expirationTick) {
			this.playerId = playerId;
			this.skillId = skillId;
			this.expirationTick = expirationTick;
		}

		UUID playerId() {
			return playerId;
		}

		Identifier skillId() {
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
	 * Snapshot of one player's cast. Records are replaced rather than changed, except
	 * appliedCCFlags, an EnumSet that is shared across copies and changed in place.
	 */
	public record ActiveCast(Identifier skillId, long startTick, int durationTicks, @Nullable SkillTimings timings, int cooldownTicks, boolean chainedOut, boolean isHolding, int skillLevel, @Nullable SkillCastContext context, SkillProtectionPolicy protectionPolicy, EnumSet<PlayerCCResistanceComponent.PlayerStatus> appliedCCFlags, boolean recoveryRecast, float damageMultiplier) {
		/**
		 * Short form: recoveryRecast is false and damageMultiplier is 1.0.
		 */
		public ActiveCast(Identifier skillId, long startTick, int durationTicks, @Nullable SkillTimings timings, int cooldownTicks, boolean chainedOut, boolean isHolding, int skillLevel, @Nullable SkillCastContext context, SkillProtectionPolicy protectionPolicy, EnumSet<PlayerCCResistanceComponent.PlayerStatus> appliedCCFlags) {
			this(skillId, startTick, durationTicks, timings, cooldownTicks, chainedOut, isHolding, skillLevel, context, protectionPolicy, appliedCCFlags, false, 1.0f);
		}

		/**
		 * Copy with chainedOut set to true; every other field carries over, including the same
		 * appliedCCFlags set.
		 */
		public ActiveCast withChainedOut() {
			return new ActiveCast(skillId, startTick, durationTicks, timings, cooldownTicks, true, isHolding, skillLevel, context, protectionPolicy, appliedCCFlags, recoveryRecast, damageMultiplier);
		}
	}
}
