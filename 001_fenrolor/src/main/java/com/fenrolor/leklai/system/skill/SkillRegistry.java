package com.fenrolor.leklai.system.skill;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Registry for all skills.
 * Maps skill IDs to their implementations.
 */
public final class SkillRegistry {
    /**
     * Static and unsynchronized. Nothing here ever removes an entry.
     */
    private static final Map<Identifier, Skill> SKILLS = new HashMap<>();
    
    /**
     * Registers a skill.
     * @throws IllegalStateException if a skill with the same ID is already registered
     */
    public static void register(Skill skill) {
        Identifier id = skill.getId();
        // The check runs before put, so the first registration is kept and the error names both
        // classes.
        if (SKILLS.containsKey(id)) {
            throw new IllegalStateException("Duplicate skill registration: " + id
                    + " (existing=" + SKILLS.get(id).getClass().getName()
                    + ", new=" + skill.getClass().getName() + ")");
        }
        SKILLS.put(id, skill);
    }
    
    /**
     * Gets a skill by ID, or null if none is registered.
     */
    public static Skill getSkill(Identifier id) {
        return SKILLS.get(id);
    }
    
    /**
     * Gets all registered skills.
     */
    public static Map<Identifier, Skill> getSkills() {
        // A read-only view, not a copy. Later registrations show up through it.
        return Collections.unmodifiableMap(SKILLS);
    }
}
