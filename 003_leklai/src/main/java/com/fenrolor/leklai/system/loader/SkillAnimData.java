package com.fenrolor.leklai.system.loader;

import com.fenrolor.leklai.system.skill.SkillTimings;

import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/**
 * A single entry in the skill animation data system, parsed from a "skill" block
 * of an animation in a player animation JSON file.
 *
 * <p>The {@code timings} field is {@code null} when the "skill" block has no "timings" object.
 * The presence of a "skill" block is the sufficient condition to enter the registry.
 */
public record SkillAnimData(
        class_2960 animationId,
        @Nullable SkillTimings timings,
        /**
         * Windup ticks to skip; 0 = use normal windup timing.
         */
        int skipWindupTicks
) {
    /**
     * Create an entry with no timing data at all.
     */
    public static SkillAnimData empty(class_2960 animationId) {
        // Null timings make hasTimings false, and skip 0 keeps the normal windup.
        return new SkillAnimData(animationId, null, 0);
    }

    /**
     * @return true if this entry carries active skill timings
     */
    public boolean hasTimings() {
        // Callers must check this before reading timings(), which is null for entries with no
        // "timings" object.
        return timings != null;
    }

    @Nullable
    public SkillTimings timings() {
        return timings;
    }
}
