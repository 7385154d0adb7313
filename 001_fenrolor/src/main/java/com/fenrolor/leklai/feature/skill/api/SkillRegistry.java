/*
 * Static map from skill id to a single Skill instance, filled through register and read through
 * getSkill or an unmodifiable view.
 */
package com.fenrolor.leklai.feature.skill.api;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class SkillRegistry {
    private static final Map<Identifier, Skill> SKILLS = new HashMap<>();

    public static void register(Skill skill) {
        Identifier id = skill.getId();
        // A repeated id throws and names both classes, so the first registration is never
        // replaced.
        if (SKILLS.containsKey(id)) {
            throw new IllegalStateException("Duplicate skill registration: " + id
                    + " (existing=" + SKILLS.get(id).getClass().getName()
                    + ", new=" + skill.getClass().getName() + ")");
        }
        SKILLS.put(id, skill);
    }

    public static Skill getSkill(Identifier id) {
        // Returns null for an unknown id. SkillActivation.Queries then falls back to the raw id
        // string.
        return SKILLS.get(id);
    }

    public static Map<Identifier, Skill> getSkills() {
        return Collections.unmodifiableMap(SKILLS);
    }
}
