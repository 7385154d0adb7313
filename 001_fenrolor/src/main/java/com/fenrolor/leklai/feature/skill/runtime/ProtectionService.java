package com.fenrolor.leklai.feature.skill.runtime;

import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent.PlayerStatus;
import com.fenrolor.leklai.common.util.SkillUtil;
import com.fenrolor.leklai.feature.skill.api.SkillPhase;
import com.fenrolor.leklai.feature.skill.plan.CastTimeline;
import com.fenrolor.leklai.feature.skill.plan.ProtectionWindows;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Applies phase-based CC resistance flags during skill cast execution.
 * <p>
 * At the registered phase transitions, the caster's CC-resistance flags are updated to match the
 * cast's protection windows.
 */
public final class ProtectionService {

    /**
     * Transition tick → casters that need a phase check at that tick.
     * <p>
     * Entries whose cast is no longer in {@link ActiveCastStore} are skipped at process time.
     */
    private static final HashMap<Long, List<UUID>> PENDING_TRANSITIONS = new HashMap<>();

    private ProtectionService() {}

    /**
     * Applies flags for the given phase, clearing flags no longer covered by any window.
     * <p>
     * Only modifies flags that are in {@code appliedFlags} (previously issued for this cast) or
     * flags that the current phase calls for.
     */
    public static void applyForPhase(ServerPlayer player, ProtectionWindows policy, SkillPhase phase,
                                     EnumSet<PlayerStatus> appliedFlags) {
        EnumSet<PlayerStatus> desired = policy.getFlagsAt(phase);

        // Iterates a copy because the loop removes from appliedFlags, and removing from the set
        // being iterated would throw ConcurrentModificationException.
        for (PlayerStatus flag : EnumSet.copyOf(appliedFlags)) {
            if (!desired.contains(flag)) {
                setFlag(player, flag, false);
                appliedFlags.remove(flag);
            }
        }

        for (PlayerStatus flag : desired) {
            if (!appliedFlags.contains(flag)) {
                setFlag(player, flag, true);
                appliedFlags.add(flag);
            }
        }
    }

    /**
     * Clears all phase-applied flags.
     */
    public static void clearAll(ServerPlayer player, EnumSet<PlayerStatus> appliedFlags) {
        for (PlayerStatus flag : appliedFlags) {
            setFlag(player, flag, false);
        }
        // Emptied after the loop, not during it, for the same iteration reason as in
        // applyForPhase.
        appliedFlags.clear();
    }

    /**
     * Registers the absolute-tick phase transitions for the given cast timeline. Does nothing
     * without a timeline or with an empty protection policy.
     * <p>
     * The four transitions registered are:
     * <ol>
     *   <li>{@code startTick + windupEndTick}</li>
     *   <li>{@code startTick + activeEndTick}</li>
     *   <li>{@code startTick + recoveryStartTick}</li>
     *   <li>{@code startTick + recoveryEndTick}</li>
     * </ol>
     */
    public static void registerPhaseTransitions(UUID casterId, CastTimeline timings, long startTick,
                                                ProtectionWindows policy) {
        // With startTick 1000 and windupEndTick 5, the first transition is at tick 1005. If two
        // timeline values are equal, the caster is listed twice under that tick. The second visit
        // then finds desired equal to applied and skips.
        if (timings == null || policy.isEmpty()) return;

        addTransition(startTick + timings.windupEndTick(), casterId);
        addTransition(startTick + timings.activeEndTick(), casterId);
        addTransition(startTick + timings.recoveryStartTick(), casterId);

        // Transition at the cast's natural end.
        addTransition(startTick + timings.recoveryEndTick(), casterId);
    }

    private static void addTransition(long tick, UUID casterId) {
        PENDING_TRANSITIONS.computeIfAbsent(tick, k -> new ArrayList<>(2)).add(casterId);
    }

    /**
     * Reconciles protection flags for every caster with a transition due at {@code currentTick}.
     * Holding casts and casts without a timeline or protection policy are skipped.
     */
    public static void processPhaseTransitions(MinecraftServer server, long currentTick) {
        // Removing the tick's list means each tick is processed at most once.
        List<UUID> casters = PENDING_TRANSITIONS.remove(currentTick);
        if (casters == null) return;

        for (var casterId : casters) {
            var cast = ActiveCastStore.get(casterId);
            if (cast == null) continue;
            if (cast.timings() == null || cast.isHolding()) continue;

            var policy = cast.protectionPolicy();
            if (policy.isEmpty()) continue;

            // With currentTick 1005 and startTick 1000, elapsed is 5, which is the
            // timeline-relative tick.
            int elapsed = (int) (currentTick - cast.startTick());
            SkillPhase currentPhase = cast.timings().getPhaseAtTick(elapsed);

            var desired = policy.getFlagsAt(currentPhase);
            var applied = cast.appliedCCFlags();
            // Skips the flag writes when the flags already match.
            if (desired.equals(applied)) continue;

            var player = server.getPlayerList().getPlayer(casterId);
            // A caster not found by getPlayer is skipped. Its entry for this tick was already
            // removed, so it gets no retry at this tick.
            if (player == null) continue;

            applyForPhase(player, policy, currentPhase, applied);
        }
    }

    /**
     * Count of pending phase transitions across all ticks.
     * <p>
     * Sums value-list sizes rather than the key count, since one tick can hold several casters.
     */
    public static int pendingTransitionCount() {
        int total = 0;
        for (var list : PENDING_TRANSITIONS.values()) total += list.size();
        return total;
    }

    private static void setFlag(ServerPlayer player, PlayerStatus flag, boolean active) {
        switch (flag) {
            case IFRAME -> SkillUtil.Status.setIFrame(player, active);
            case SUPER_ARMOR -> SkillUtil.Status.setSuperArmor(player, active);
            case FORWARD_GUARD -> SkillUtil.Status.setForwardGuard(player, active);
        }
    }
}
