package com.fenrolor.leklai.system.skill;

/**
 * Represents the current phase of skill execution.
 */
public enum SkillPhase {
    /**
     * Not casting - no active skill
     */
    IDLE,

    /**
     * Windup phase before the skill becomes active
     */
    WINDUP,

    /**
     * Charging phase
     */
    CHARGING,

    /**
     * Active execution
     */
    ACTIVE,

    /**
     * Recovery phase after the active execution
     */
    RECOVERY
}
