package com.fenrolor.leklai.client.input;

import com.fenrolor.leklai.system.skill.HoldableSkill;
import com.fenrolor.leklai.system.skill.Skill;
import com.fenrolor.leklai.system.skill.SkillCastingManager;
import com.fenrolor.leklai.system.skill.SkillPhase;
import com.fenrolor.leklai.system.skill.SkillRegistry;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Tracks which physical inputs are held for a hold-to-charge skill.
 * Releases the charge when any tracked activation key is no longer held.
 * Supports both keyboard keys and mouse buttons (GLFW codes 0-7).
 */
@Environment(EnvType.CLIENT)
public final class HoldSkillInputTracker {
    private HoldSkillInputTracker() {}

    @Nullable
    private static class_2960 activeHoldSkillId = null;
    private static int @Nullable [] activeHoldKeys = null;

    /**
     * Both fields are always set together. A null or empty key array selects the mouse-button
     * fallback in processHoldSkillInput. The array is kept by reference.
     */
    public static void notifyHoldStarted(class_2960 skillId, int @Nullable [] activationKeys) {
        activeHoldSkillId = skillId;
        activeHoldKeys = activationKeys;
    }

    public static void clearHoldTracking() {
        activeHoldSkillId = null;
        activeHoldKeys = null;
    }

    public static void processHoldSkillInput(class_310 client) {
        SkillCastingManager castingManager = SkillCastingManager.getInstance();

        if (!castingManager.isHolding()) return;
        // Nothing happens unless the manager reports a hold and a skill id has been recorded.
        if (activeHoldSkillId == null) return;

        // Not in charging phase — block vanilla keys during activation/cast
        if (castingManager.getCurrentPhase() != SkillPhase.CHARGING) {
            // Block vanilla keys during the release animation phase
            while (client.field_1690.field_1886.method_1436()) {}
            while (client.field_1690.field_1904.method_1436()) {}
            return;
        }

        // Fallback path: release only when a mouse button is down and the charge has reached the
        // skill's minimum. An unknown or non-holdable skill is never released here.
        if (activeHoldKeys == null || activeHoldKeys.length == 0) {
            // No specific keys tracked (charge started via different mechanism)
            // Fallback: check any held mouse button
            class_1041 window = client.method_22683();
            boolean mousePressed = isActivationKeyDown(window, GLFW.GLFW_MOUSE_BUTTON_1)
                    || isActivationKeyDown(window, GLFW.GLFW_MOUSE_BUTTON_2);
            if (mousePressed) {
                // Release once the skill has reached its minimum charge
                Skill skill = SkillRegistry.getSkill(activeHoldSkillId);
                if (skill instanceof HoldableSkill holdable
                        && castingManager.getChargePercent() >= holdable.getMinChargePercent()) {
                    castingManager.handleSkillRelease(activeHoldSkillId);
                }
            }
            return;
        }

        // Block vanilla attack/use while charging with tracked keys
        while (client.field_1690.field_1886.method_1436()) {}
        while (client.field_1690.field_1904.method_1436()) {}

        // Check if ALL activation keys are still held
        boolean allKeysStillHeld = true;
        // One key let go is enough. With two tracked keys, releasing either one releases the
        // skill.
        for (int key : activeHoldKeys) {
            if (!isActivationKeyDown(client.method_22683(), key)) {
                allKeysStillHeld = false;
                break;
            }
        }

        // The tracking fields are not reset here. Later calls stop early only once isHolding()
        // turns false or clearHoldTracking() runs.
        if (!allKeysStillHeld) {
            // A key was released — release the skill
            castingManager.handleSkillRelease(activeHoldSkillId);
        }
    }

    /**
     * Check if an activation key (keyboard or mouse button) is currently held.
     * Mouse buttons use GLFW codes 0-7; keyboard uses key codes.
     */
    public static boolean isActivationKeyDown(class_1041 window, int key) {
        // Any value 0-7 is read as a GLFW mouse button. Every other value, negatives included,
        // goes to the keyboard check.
        if (key >= 0 && key <= 7) {
            return GLFW.glfwGetMouseButton(window.method_4490(), key) == GLFW.GLFW_PRESS;
        }
        return class_3675.method_15987(window, key);
    }

    /**
     * Check if ALL given keys are currently held.
     */
    public static boolean areKeysHeld(int[] keys) {
        // An empty or null key set counts as not held, unlike the mouse fallback used while
        // charging.
        if (keys == null || keys.length == 0) return false;
        class_1041 window = class_310.method_1551().method_22683();
        for (int key : keys) {
            if (!isActivationKeyDown(window, key)) return false;
        }
        return true;
    }
}
