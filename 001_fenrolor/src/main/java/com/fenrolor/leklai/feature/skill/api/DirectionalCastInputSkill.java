package com.fenrolor.leklai.feature.skill.api;

import com.fenrolor.leklai.feature.skill.context.SkillCastInput;

import org.lwjgl.glfw.GLFW;

/**
 * Skills that support movement-direction casting.
 */
public interface DirectionalCastInputSkill {
    default boolean requiresMovementInputForActivation() {
        return true;
    }

    /**
     * The default checks only for movement in the cast input and never consults the key list
     * below.
     */
    default boolean isValidDirectionalInput(SkillCastInput castInput) {
        return castInput.hasMovement();
    }

    /**
     * Movement keys that count as directional input for this skill.
     */
    default int[] getDirectionalActivationKeys() {
        // A fresh array is built on each call, so callers can change it without affecting each
        // other.
        return new int[]{
                GLFW.GLFW_KEY_W,
                GLFW.GLFW_KEY_A,
                GLFW.GLFW_KEY_S,
                GLFW.GLFW_KEY_D
        };
    }
}
