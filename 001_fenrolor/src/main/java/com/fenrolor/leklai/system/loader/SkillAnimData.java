package com.fenrolor.leklai.system.loader;

import com.fenrolor.leklai.system.skill.SkillTimings;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Bundles everything a skill needs to know about an animation:
 * its identifier, its phase timings, and the resource-pack-declared
 * skip_windup_ticks value.
 * <p>
 * Populated from the "skill" block inside an animation entry in any
 * player_animations JSON file:
 * <pre>{@code
 * "skill": {
 *   "timings": { "windup_end": N, "active_end": M, "total_end": K },
 *   "skip_windup_ticks": 50
 * }
 * }</pre>
 * The "timings" sub-object is optional; if absent, timings is null.
 * The "skip_windup_ticks" field is optional and defaults to 0.
 */
public record SkillAnimData(
        Identifier animationId,
        @Nullable SkillTimings timings,
        int skipWindupTicks
) {
    /**
     * Empty record — no timings, no skip.
     */
    public static SkillAnimData empty(Identifier animationId) {
        // Same result as a "skill" block with neither field present.
        return new SkillAnimData(animationId, null, 0);
    }

    /**
     * Timings are null when the "skill" block has no "timings" object, so check this before using
     * them.
     */
    public boolean hasTimings() {
        return timings != null;
    }

    @Nullable
    public SkillTimings timings() {
        return timings;
    }
}
