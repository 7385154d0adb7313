/*
 * Tracks the skill being held as a charge and decides when it is released. notifyHoldStarted
 * records the skill and its activation keys, processHoldSkillInput checks them against
 * ClientSkillRuntime, and clearHoldTracking forgets them. With recorded keys, letting go of any
 * one of them releases. Without keys, pressing the left or right mouse button releases.
 */
package com.fenrolor.leklai.client.input;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.fenrolor.leklai.feature.skill.api.SkillPhase;
import com.fenrolor.leklai.feature.skill.runtime.client.ClientSkillRuntime;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class SkillHoldInput {

    private static @Nullable Identifier activeHoldSkillId = null;
    private static int @Nullable [] activeHoldKeys = null;

    private SkillHoldInput() {}

    /**
     * A null or empty key array selects the mouse-press release mode in processHoldSkillInput.
     */
    public static void notifyHoldStarted(Identifier skillId, int @Nullable [] activationKeys) {
        activeHoldSkillId = skillId;
        activeHoldKeys = activationKeys;
    }

    public static void clearHoldTracking() {
        activeHoldSkillId = null;
        activeHoldKeys = null;
    }

    public static void processHoldSkillInput(Minecraft client) {
        ClientSkillRuntime castingManager = ClientSkillRuntime.getInstance();
        if (!castingManager.isHolding()) return;

        // If the runtime is holding but no skill was recorded, nothing is drained and nothing is
        // released.
        if (activeHoldSkillId == null) return;

        // Outside CHARGING, attack and use clicks are swallowed so they can't reach other readers,
        // and no release check runs.
        if (castingManager.getCurrentPhase() != SkillPhase.CHARGING) {
            while (client.options.keyAttack.consumeClick()) {}
            while (client.options.keyUse.consumeClick()) {}
            return;
        }

        // While charging with recorded keys, clicks are drained every call. Release fires when any
        // key is up: with keys {Ctrl, R} and R let go, the skill is released.
        if (activeHoldKeys != null && activeHoldKeys.length > 0) {
            while (client.options.keyAttack.consumeClick()) {}
            while (client.options.keyUse.consumeClick()) {}

            boolean allKeysStillHeld = true;
            for (int key : activeHoldKeys) {
                if (!isActivationKeyDown(client.getWindow(), key)) {
                    allKeysStillHeld = false;
                    break;
                }
            }
            if (!allKeysStillHeld) {
                // Tracking is not cleared here. The call repeats on later calls for as long as the
                // runtime still reports holding in CHARGING.
                castingManager.handleSkillRelease(activeHoldSkillId);
            }
        } else {
            // Here the release comes from a press rather than a let-go: either mouse button down
            // while charging ends the charge.
            Window window = client.getWindow();
            boolean mousePressed = isActivationKeyDown(window, InputConstants.MOUSE_BUTTON_LEFT)
                    || isActivationKeyDown(window, InputConstants.MOUSE_BUTTON_RIGHT);
            if (mousePressed) {
                castingManager.handleSkillRelease(activeHoldSkillId);
            }
        }
    }

    /**
     * Sends a code to GLFW mouse polling or to keyboard polling, so one activation array can mix
     * mouse buttons and keys.
     */
    public static boolean isActivationKeyDown(Window window, int key) {
        // Codes 0..7 are mouse buttons, everything else is a keyboard key
        if (key >= InputConstants.MOUSE_BUTTON_LEFT && key <= GLFW.GLFW_MOUSE_BUTTON_LAST) {
            return GLFW.glfwGetMouseButton(window.handle(), key) == GLFW.GLFW_PRESS;
        }
        return InputConstants.isKeyDown(window, key);
    }

    public static boolean areKeysHeld(int[] keys) {
        // Null or empty returns false, so having no keys never counts as all held.
        if (keys == null || keys.length == 0) return false;

        Window window = Minecraft.getInstance().getWindow();
        for (int key : keys) {
            if (!isActivationKeyDown(window, key)) return false;
        }
        return true;
    }
}
