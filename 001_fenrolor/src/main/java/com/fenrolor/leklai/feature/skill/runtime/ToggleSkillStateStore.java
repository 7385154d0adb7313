package com.fenrolor.leklai.feature.skill.runtime;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.Identifier;

/**
 * In-memory registry tracking which toggle-type skills a player currently has active.
 * Server-authoritative — {@link #removePlayer} clears all active toggles of a player.
 */
public final class ToggleSkillStateStore {

    private ToggleSkillStateStore() {}

    /** playerUUID → active toggle skill ids */
    private static final Map<UUID, Set<Identifier>> ACTIVE = new HashMap<>();

    /** Returns {@code true} if the given skill is currently toggled on for this player. */
    public static boolean isActive(UUID playerId, Identifier skillId) {
        Set<Identifier> set = ACTIVE.get(playerId);
        return set != null && set.contains(skillId);
    }

    /**
     * Toggles the skill state. Returns the NEW state (true = now active,
     * false = now inactive).
     */
    public static boolean toggle(UUID playerId, Identifier skillId) {
        Set<Identifier> set = ACTIVE.computeIfAbsent(playerId, k -> new HashSet<>());
        // Removing an existing id means it was on, so it is now off.
        if (set.remove(skillId)) return false;
        set.add(skillId);
        return true;
    }

    /** Forces a toggle-on skill off. */
    public static void forceOff(UUID playerId, Identifier skillId) {
        Set<Identifier> set = ACTIVE.get(playerId);
        // Unknown players or skills are a no-op. Emptied sets stay in the map until removePlayer.
        if (set != null) set.remove(skillId);
    }

    /** Clears all active toggles for a player. Returns the previously-active set so callers can run cleanup hooks. */
    public static Set<Identifier> removePlayer(UUID playerId) {
        Set<Identifier> was = ACTIVE.remove(playerId);
        // Returns an empty immutable set when the player had no toggles. Callers must not modify
        // it.
        return was != null ? was : Set.of();
    }
}
