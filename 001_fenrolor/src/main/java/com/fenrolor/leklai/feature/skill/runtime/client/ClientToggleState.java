package com.fenrolor.leklai.feature.skill.runtime.client;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.resources.Identifier;

/// Client-side toggle/active state tracking.
/// Tracks which skills are currently active (toggled on).
@Environment(EnvType.CLIENT)
public final class ClientToggleState {
    /**
     * This set is static, so toggle state persists until clear() is called. Nothing here ties it
     * to one world or player.
     */
    private static final Set<Identifier> ACTIVE = new HashSet<>();

    private ClientToggleState() {}

    /// Check if a skill is currently active (toggled on).
    public static boolean isActive(Identifier skillId) {
        return ACTIVE.contains(skillId);
    }

    /// Set skill active state.
    public static void set(Identifier skillId, boolean active) {
        // Adding an id that is already present, or removing one that is absent, leaves the set
        // unchanged.
        if (active) {
            ACTIVE.add(skillId);
        } else {
            ACTIVE.remove(skillId);
        }
    }

    /// Clear all toggle states.
    public static void clear() {
        ACTIVE.clear();
    }
}
