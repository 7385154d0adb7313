package com.fenrolor.leklai.system.skill;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;

/**
 * Registry for all skills in the game.
 */
public final class SkillRegistry {
    /**
     * One skill per id; register is the only writer, and it refuses repeats.
     */
    private static final Map<class_2960, Skill> SKILLS = new HashMap<>();

    /**
     * Registers a skill. Duplicate IDs are rejected.
     *
     * @param skill The skill to register
     */
    public static void register(Skill skill) {
        class_2960 id = skill.getId();
        // Checked before put so the first registration stays in place; a bare put would replace it
        // silently, and this message names both classes.
        if (SKILLS.containsKey(id)) {
            throw new IllegalStateException(
                "Duplicate skill registration: " + id
                    + " (existing=" + SKILLS.get(id).getClass().getName()
                    + ", new=" + skill.getClass().getName() + ")");
        }
        SKILLS.put(id, skill);
    }

    /**
     * Gets a skill by its identifier.
     *
     * @param id The skill identifier
     * @return The skill, or null if not found
     */
    public static Skill getSkill(class_2960 id) {
        return SKILLS.get(id);
    }

    /**
     * Gets all registered skills.
     * The returned map is unmodifiable to prevent external mutation.
     *
     * @return Unmodifiable map of all registered skills
     */
    public static Map<class_2960, Skill> getSkills() {
        // A read-only view of the live map, so skills registered later still show through it.
        return Collections.unmodifiableMap(SKILLS);
    }
}
