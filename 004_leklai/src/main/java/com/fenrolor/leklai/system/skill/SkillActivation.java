package com.fenrolor.leklai.system.skill;

import net.minecraft.class_2960;
import net.minecraft.class_3675;

import org.jetbrains.annotations.Nullable;

public interface SkillActivation {

    default boolean allowQuickSlot() {
        return true;
    }

    /**
     * Keyboard/mouse keys for instant skill activation.
     *
     * @return Array of key codes (0-6 are mouse buttons, anything else a keyboard key)
     */
    default int[] getActivationKeys() {
        // An empty array means the skill has no instant activation key.
        return new int[0];
    }

    /**
     * Defines post-skill activation requirements.
     *
     * @param requiredSkillId The specific skill that must be activated first (null = any skill)
     */
    record PostSkillSource(@Nullable class_2960 requiredSkillId) {
        /**
         * Factory: Player can use this skill after any previous skill
         */
        public static PostSkillSource fromAny() {
            // A null required id means any previous skill satisfies the chain.
            return new PostSkillSource(null);
        }

        /**
         * Factory: Player can only use this skill after specific skill
         */
        public static PostSkillSource fromSkill(class_2960 skillId) {
            return new PostSkillSource(skillId);
        }

        /**
         * Check if this requires a specific skill
         */
        public boolean hasRequiredSkill() {
            return requiredSkillId != null;
        }

        /**
         * Get the required skill ID for this skill
         */
        @Nullable
        public class_2960 requiredSkillId() {
            return requiredSkillId;
        }
    }

    /**
     * Get post-skill activation source.
     *
     * @return Post-skill source if skill requires chaining, null if normal skill
     */
    default @Nullable PostSkillSource getPostSkillActivationSource() {
        // Null marks a normal skill. Non-null makes it a chain skill, as
        // Queries.isPostSkillActivation checks.
        return null;
    }

    /**
     * Utility helpers for checking SkillActivation state.
     */
    final class Queries {
        private Queries() {}

        /**
         * Check if skill is a post-skill/chain skill (depends on another skill).
         */
        public static boolean isPostSkillActivation(SkillActivation activation) {
            return activation.getPostSkillActivationSource() != null;
        }

        /**
         * Get human-readable key binding display string, keys joined with "+".
         */
        public static String getKeyBindingDisplay(SkillActivation activation) {
            int[] keys = activation.getActivationKeys();
            if (keys.length == 0) {
                return "";
            }

            StringBuilder display = new StringBuilder();
            for (int key : keys) {
                // A "+" goes before every key except the first. Keys A and B give "A+B".
                if (!display.isEmpty()) {
                    display.append("+");
                }
                // Codes 0 to 6 are looked up as mouse buttons, and every other code as a keyboard
                // key.
                if (key >= 0 && key <= 6) {
                    display.append(class_3675.class_307.field_1672.method_1447(key).method_27445().getString());
                } else {
                    display.append(class_3675.class_307.field_1668.method_1447(key).method_27445().getString());
                }
            }
            return display.toString();
        }

        /**
         * Get post-skill chain requirement display string (any skill or specific skill name).
         */
        public static String getPostSkillChainDisplay(SkillActivation activation) {
            PostSkillSource source = activation.getPostSkillActivationSource();
            if (source == null) {
                return "";
            }

            if (!source.hasRequiredSkill()) {
                // This label is a fixed English string, not a translation.
                return "Any Skill";
            }

            class_2960 skillId = source.requiredSkillId();
            Skill skill = SkillRegistry.getSkill(skillId);
            // An id missing from the registry is shown raw instead of by name.
            return skill != null ? skill.getName().getString() : skillId.toString();
        }
    }
}
