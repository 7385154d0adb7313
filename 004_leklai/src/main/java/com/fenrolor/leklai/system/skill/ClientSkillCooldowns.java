package com.fenrolor.leklai.system.skill;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

/**
 * CLIENT-ONLY: Tracks active skill cooldowns for display in UI.
 * <p>
 * Cooldowns are keyed by skill id, not slot index, so a cooldown follows
 * the skill when it moves between quickslots.
 */
@Environment(EnvType.CLIENT)
public final class ClientSkillCooldowns {

    private ClientSkillCooldowns() {}

    /**
     * Cooldown entry: (skillId -> endTimeMs, totalDurationMs)
     */
    private static final Map<class_2960, CooldownData> COOLDOWNS = new HashMap<>();

    private record CooldownData(long endTimeMs, long totalDurationMs) {}

    /**
     * Set or update a cooldown for a skill.
     *
     * @param skillId The skill id
     * @param cooldownEndTimeMs The timestamp when cooldown ends
     */
    public static void setCooldown(class_2960 skillId, long cooldownEndTimeMs) {
        // Times use the local wall clock in milliseconds. The end time must be on that same clock.
        long currentTime = System.currentTimeMillis();

        // If cooldown already expired, remove it
        if (cooldownEndTimeMs <= currentTime) {
            // An end time at or before now clears any existing entry instead of storing one.
            COOLDOWNS.remove(skillId);
            return;
        }

        // Calculate total duration from now to end
        long totalDurationMs = cooldownEndTimeMs - currentTime;
        COOLDOWNS.put(skillId, new CooldownData(cooldownEndTimeMs, totalDurationMs));
    }

    /**
     * Get remaining cooldown seconds for a skill.
     *
     * @param skillId The skill id
     * @return Remaining cooldown in seconds, or 0 if no cooldown
     */
    public static float getRemainingSeconds(class_2960 skillId) {
        CooldownData data = COOLDOWNS.get(skillId);
        if (data == null) {
            return 0.0f;
        }

        long remaining = data.endTimeMs - System.currentTimeMillis();
        if (remaining <= 0) {
            // Expired entries are only removed here, lazily, when they are read.
            COOLDOWNS.remove(skillId);
            return 0.0f;
        }

        // For example, 1500 ms remaining gives 1.5f.
        return remaining / 1000.0f;
    }

    /**
     * Get all skills with active cooldowns.
     */
    public static List<class_2960> getActiveCooldownSkills() {
        long currentTime = System.currentTimeMillis();
        // Expired entries are filtered out of the result but stay in the map.
        return COOLDOWNS.entrySet().stream()
                .filter(entry -> entry.getValue().endTimeMs > currentTime)
                .map(Map.Entry::getKey)
                .toList();
    }

    /**
     * Clear all cooldowns.
     */
    public static void clear() {
        COOLDOWNS.clear();
    }

}
