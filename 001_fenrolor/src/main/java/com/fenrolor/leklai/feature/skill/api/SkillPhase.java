package com.fenrolor.leklai.feature.skill.api;

/**
 * Lifecycle stage of a skill cast.
 */
public enum SkillPhase {
    /** No skill in progress. */
    IDLE,
    /** Windup before the active cast. */
    WINDUP,
    /** Held charge or channel. */
    CHARGING,
    /** The cast itself. */
    ACTIVE,
    /** Post-cast recovery before returning to IDLE. */
    RECOVERY
}
