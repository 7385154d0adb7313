package com.fenrolor.leklai.feature.skill.api;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Composition seam: how a skill is activated. Split out from {@link Skill} so
 * activation-shape axes (post-skill chain, quick-slot eligibility, input-key
 * bindings) live in one place and off the base type.
 */
public interface SkillActivation {
    /** Whether this skill can be bound to the quick-slot bar. Default true. */
    default boolean allowQuickSlot() {
        return true;
    }

    /**
     * Input codes that activate this skill; codes 0-6 are mouse buttons,
     * anything else a keyboard key. Empty by default.
     */
    default int[] getActivationKeys() {
        // A new empty array is returned each call. No keys means the binding display is an empty
        // string.
        return new int[0];
    }

    /**
     * Returns the post-skill activation source configuration, or null if this is a normal skill.
     * When returned, this skill can only be activated after another skill.
     */
    default @Nullable PostSkillSource getPostSkillActivationSource() {
        // Null marks a normal skill. Queries.isPostSkillActivation relies on exactly this null
        // check.
        return null;
    }

    /**
     * Configuration for post-skill activation chains.
     * <p>
     * A post-skill can have optional filtering to only accept certain skills as triggers.
     *
     * @param requiredSkillId null to accept any skill, or specific skill ID to filter
     */
    record PostSkillSource(@Nullable Identifier requiredSkillId) {
        /**
         * Creates a source that accepts any skill as a valid trigger.
         */
        public static PostSkillSource fromAny() {
            return new PostSkillSource(null);
        }

        /**
         * Creates a source that only accepts a specific skill as a trigger.
         */
        public static PostSkillSource fromSkill(Identifier skillId) {
            return new PostSkillSource(skillId);
        }

        /**
         * Returns true if this source restricts which skills can trigger it.
         */
        public boolean hasRequiredSkill() {
            return requiredSkillId != null;
        }
    }

    /** Convenience accessors over the {@link SkillActivation} shape. */
    final class Queries {
        private Queries() {
        }

        public static boolean isPostSkillActivation(SkillActivation activation) {
            return activation.getPostSkillActivationSource() != null;
        }

        /**
         * Display names of the activation keys, with codes 0-6 shown as mouse
         * buttons. Multiple keys joined with {@code +}.
         */
        public static String getKeyBindingDisplay(SkillActivation activation) {
            int[] keys = activation.getActivationKeys();
            if (keys.length == 0) return "";
            StringBuilder sb = new StringBuilder();
            for (int k : keys) {
                // A separator goes before every key except the first. For example, two keys
                // display as "A+B".
                if (!sb.isEmpty()) sb.append("+");
                // Only codes 0–6 are looked up as mouse buttons. Negative codes and all higher
                // codes go through the keyboard lookup.
                if (k >= 0 && k <= 6) {
                    sb.append(InputConstants.Type.MOUSE.getOrCreate(k).getDisplayName().getString());
                } else {
                    sb.append(InputConstants.Type.KEYSYM.getOrCreate(k).getDisplayName().getString());
                }
            }
            return sb.toString();
        }

        public static String getPostSkillChainDisplay(SkillActivation activation) {
            PostSkillSource source = activation.getPostSkillActivationSource();
            if (source == null) return "";

            // This label is a fixed English string, not a translated component.
            if (!source.hasRequiredSkill()) return "Any Skill";

            Identifier skillId = source.requiredSkillId();
            Skill skill = SkillRegistry.getSkill(skillId);
            // If the required skill is not registered, the raw identifier is shown instead of a
            // name.
            return skill != null ? skill.getName().getString() : skillId.toString();
        }
    }
}
