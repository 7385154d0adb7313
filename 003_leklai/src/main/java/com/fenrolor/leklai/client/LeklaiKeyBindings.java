/*
 * Declares the mod's key bindings, registers them, and turns their presses into actions whenever
 * handleKeyInputs is called. Utility keys (stance, class screen, sit, excretion, debug overlay)
 * work in any stance. Skill input runs only in combat stance, in a fixed order: highlight expiry,
 * jump chains, hold-skill tracking, the nine slot keys, then quick-cast combos. Static arrays
 * record when each slot key was last pressed so callers can show a short highlight. A flag set by
 * notifySkillCompleted makes a later combat-stance call drain leftover attack and use presses.
 * register must run before handleKeyInputs, which reads the fields it assigns.
 */
package com.fenrolor.leklai.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.compat.imgui.ImGuiOverlayManager;
import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.client.input.HoldSkillInputTracker;
import com.fenrolor.leklai.client.input.JumpChainHandler;
import com.fenrolor.leklai.client.screen.ClassEvolutionScreen;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.component.cca.PlayerStanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.network.server.ExcretionActionPayloadC2S;
import com.fenrolor.leklai.common.network.server.ToggleSitPayloadC2S;
import com.fenrolor.leklai.common.network.server.ToggleStancePayloadC2S;
import com.fenrolor.leklai.system.skill.CastableSkill;
import com.fenrolor.leklai.system.skill.Skill;
import com.fenrolor.leklai.system.skill.SkillActivation;
import com.fenrolor.leklai.system.skill.SkillCastingManager;
import com.fenrolor.leklai.system.skill.SkillRegistry;
import com.fenrolor.leklai.system.skill.SkillUsabilityChecker;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1041;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

public class LeklaiKeyBindings {
    /**
     * Assigned by register and null until it runs.
     */
    public static class_304 SIT;
    public static class_304 SWITCH_STANCE;
    public static class_304 CLASS_SELECTOR;
    /**
     * IMGUI stays null outside a development environment, which is why handleKeyInputs null-checks
     * it and no other binding.
     */
    public static class_304 IMGUI;

    public static class_304 URINATE;
    public static class_304 DEFECATE;

    public static final int SKILL_SLOT_COUNT = 9;
    /**
     * Filled by register with one binding per slot; SKILL_SLOTS[i] uses the translation key
     * key.leklai.skill_slot_(i+1) and the default key SLOT_GLFW_KEYS[i].
     */
    public static final class_304[] SKILL_SLOTS = new class_304[SKILL_SLOT_COUNT];

    /**
     * Categories the bindings are grouped under, each built from a Leklai.id.
     */
    public static final class_304.class_11900 COMBAT = class_304.class_11900.method_74698(Leklai.id("combat"));
    public static final class_304.class_11900 SKILLS = class_304.class_11900.method_74698(Leklai.id("skills"));
    public static final class_304.class_11900 SURVIVAL = class_304.class_11900.method_74698(Leklai.id("survival"));
    public static final class_304.class_11900 DEBUG = class_304.class_11900.method_74698(Leklai.id("debug"));

    /**
     * keyVisualStates[i] turns true on a slot press and stays true until updateVisualStates sees
     * too much time has passed; keyVisualPressTimes[i] holds that press time from
     * class_156.method_658.
     */
    private static final boolean[] keyVisualStates = new boolean[SKILL_SLOT_COUNT];
    private static final long[] keyVisualPressTimes = new long[SKILL_SLOT_COUNT];
    /**
     * Because the expiry check uses a strict >, a press at t=1000 is still lit at t=1150 and
     * clears on the first update at t=1151 or later. Updates only run in combat stance, so a
     * highlight stays on out of combat until the next combat-stance call.
     */
    private static final long KEY_HIGHLIGHT_DURATION = 150L;

    /**
     * Reset only at the very end of handleKeyInputs. Any early return (no player,
     * client.method_1493() true, not in combat stance) leaves it set for a later call.
     */
    private static boolean skillJustCompleted = false;

    /**
     * Order must match slot index: entry i is the default key for SKILL_SLOTS[i].
     */
    private static final int[] SLOT_GLFW_KEYS = {
        GLFW.GLFW_KEY_1, GLFW.GLFW_KEY_2, GLFW.GLFW_KEY_3,
        GLFW.GLFW_KEY_4, GLFW.GLFW_KEY_5, GLFW.GLFW_KEY_6,
        GLFW.GLFW_KEY_7, GLFW.GLFW_KEY_8, GLFW.GLFW_KEY_9
    };

    public static void register() {
        SIT = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.leklai.sit",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_INSERT,
                COMBAT
        ));
        SWITCH_STANCE = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.leklai.switch_stance",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_R,
                COMBAT
        ));
        CLASS_SELECTOR = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.leklai.class_selector",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_K,
                COMBAT
        ));
        URINATE = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.leklai.urinate",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_U,
                SURVIVAL
        ));
        DEFECATE = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.leklai.defecate",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_J,
                SURVIVAL
        ));

        // Only the debug binding depends on the environment; all other bindings are always
        // registered.
        if (FabricLoader.getInstance().isDevelopmentEnvironment()) {
            IMGUI = KeyBindingHelper.registerKeyBinding(new class_304(
                    "key.leklai.debug_imgui",
                    class_3675.class_307.field_1668,
                    GLFW.GLFW_KEY_RIGHT_SHIFT,
                    DEBUG
            ));
        }

        for (int i = 0; i < SKILL_SLOT_COUNT; i++) {
            SKILL_SLOTS[i] = KeyBindingHelper.registerKeyBinding(new class_304(
                    "key.leklai.skill_slot_" + (i + 1),
                    class_3675.class_307.field_1668,
                    SLOT_GLFW_KEYS[i],
                    SKILLS
            ));
        }
    }

    public static void handleKeyInputs(class_310 client) {
        // When this returns early, no presses are consumed, so they stay queued for a later call.
        if (client.field_1724 == null || client.method_1493()) return;

        // Handle stance toggle key (always available)
        if (SWITCH_STANCE.method_1436()) {
            // Each method_1436 call consumes one queued press, so every if here handles at most
            // one press per call; further presses stay queued for later calls.
            ToggleStancePayloadC2S.send();
        }

        if (CLASS_SELECTOR.method_1436()) {
            // Opens a new ClassEvolutionScreen on every press.
            client.method_1507(new ClassEvolutionScreen(client));
        }

        if (SIT.method_1436()) {
            // The press is consumed even when it is ignored. Sit toggles only if
            // client.field_1724.method_5765() is false, the player is not in combat stance and no
            // sit transition is running. The payload to the server and the local animation toggle
            // go out together.
            if (!client.field_1724.method_5765()) {
                var stance = LeklaiEntityComponents.PLAYER_STANCE.get(client.field_1724);
                if (!stance.isInCombatStance() && !AnimationManager.isInSitTransition()) {
                    ToggleSitPayloadC2S.send();
                    AnimationManager.toggleSit(client.field_1724);
                }
            }
        }

        // Null-checked because IMGUI is created only in development.
        if (IMGUI != null && IMGUI.method_1436()) {
            ImGuiOverlayManager.toggle();
        }

        if (URINATE.method_1436()) {
            ExcretionActionPayloadC2S.sendUrinate();
        }
        if (DEFECATE.method_1436()) {
            ExcretionActionPayloadC2S.sendDefecate();
        }

        // Only handle skill inputs if in combat stance
        PlayerStanceComponent playerStance = LeklaiEntityComponents.PLAYER_STANCE.get(client.field_1724);
        PlayerClassComponent playerClass = LeklaiEntityComponents.PLAYER_CLASS.get(client.field_1724);

        // Returning here also skips the attack/use drain at the end, so skillJustCompleted stays
        // set until the next call made in combat stance.
        if (!playerStance.isInCombatStance()) {
            // Drain queued skill slot presses so they don't fire on entering combat stance
            for (class_304 slotKey : SKILL_SLOTS) {
                while (slotKey.method_1436()) {}
            }
            return;
        }

        // Update time tracking for visual states
        long currentTime = class_156.method_658();
        // Expiry runs before this call's slot presses set new highlights, so a key pressed now
        // stays lit for at least the full KEY_HIGHLIGHT_DURATION.
        updateVisualStates(currentTime);

        // Handle input chains
        JumpChainHandler.tick(client, currentTime);

        // Handle hold-skill input (continuous fire / cast-on-release)
        HoldSkillInputTracker.processHoldSkillInput(client);

        // Handle regular skill slots
        processSkillSlots(playerClass, currentTime);

        // Handle quick cast keys
        processQuickCastKeys(client, playerClass);

        // Drain queued attack/use presses left over from the finished skill
        if (skillJustCompleted) {
            // Both loops call method_1436 until it returns false, emptying every queued press of
            // client.field_1690.field_1886 and field_1904. This runs after all skill handling, so
            // the clears land after this call's skill input.
            skillJustCompleted = false;
            while (client.field_1690.field_1886.method_1436()) {}
            while (client.field_1690.field_1904.method_1436()) {}
        }
    }

    /**
     * Every slot is polled on each call. A queued press both tries the skill and lights the
     * highlight, whether or not the skill turns out usable.
     */
    private static void processSkillSlots(PlayerClassComponent playerClass, long currentTime) {
        for (int i = 0; i < SKILL_SLOT_COUNT; i++) {
            // NO cooldown check here - let SkillCastingManager handle all timing
            if (SKILL_SLOTS[i].method_1436()) {
                attemptSkillUse(playerClass, i);

                // Set visual state for key highlighting (visual only)
                setKeyVisualPressed(i, currentTime);
            }
        }
    }

    /**
     * Scans learned skills in the order getLearnedSkills(false) gives them and acts on the first
     * castable skill whose activation keys are all held, then returns. At most one quick cast
     * happens per call, and an unusable match also ends the scan after its fail message. For
     * example, if skills A and B share one held key and A is unusable, only A's failure shows and
     * B is not tried.
     */
    private static void processQuickCastKeys(class_310 client, PlayerClassComponent playerClass) {
        // Only process quick cast if not currently holding a skill
        if (SkillCastingManager.getInstance().isHolding()) {
            return;
        }

        class_1041 window = client.method_22683();

        for (class_2960 skillId : playerClass.getLearnedSkills(false)) {
            Skill skill = SkillRegistry.getSkill(skillId);

            // Skip non-castable skills
            if (!(skill instanceof CastableSkill tickable)) {
                continue;
            }

            // Skip if not quick cast enabled
            if (tickable.getActivationKeys().length == 0) {
                continue;
            }

            // Check if GLFW activation keys are pressed
            int[] glfwKeys = tickable.getActivationKeys();
            // An empty key array has to be skipped because the all-held loop below starts from
            // true and would report an empty combo as pressed.
            if (glfwKeys.length == 0) {
                continue;
            }

            // Every key in the combo must be down; the first one that isn't ends the check.
            boolean glfwPressed = true;
            for (int glfwKey : glfwKeys) {
                if (!HoldSkillInputTracker.isActivationKeyDown(window, glfwKey)) {
                    glfwPressed = false;
                    break;
                }
            }
            boolean inputPressed = glfwPressed;

            // Post-skill activation skills only trigger during another skill's recovery window.
            if (inputPressed && SkillActivation.Queries.isPostSkillActivation(tickable)) {
                var manager = SkillCastingManager.getInstance();
                if (!manager.isInAction() || !manager.isInRecoveryWindow()) continue;
                // If the source restricts the trigger to a specific skill, only allow it
                // when that exact skill is the current one.
                SkillActivation.PostSkillSource source = tickable.getPostSkillActivationSource();
                // When the source is null or names no required skill, any current skill inside its
                // recovery window lets the trigger through.
                if (source != null && source.hasRequiredSkill()) {
                    class_2960 currentSkill = manager.getCurrentSkill();
                    if (!source.requiredSkillId().equals(currentSkill)) continue;
                }
            }

            if (inputPressed) {
                int skillLevel = playerClass.getSkillLevel(skillId);
                var check = SkillUsabilityChecker
                    .checkClientUsability(client.field_1724, skillId, skillLevel);
                if (!check.isUsable()) {
                    check.showFailMessage(client.field_1724);
                    return;
                }
                SkillCastingManager.getInstance().handleSkillInput(skillId, skillLevel);
                return;
            }
        }
    }

    private static void attemptSkillUse(PlayerClassComponent playerClass, int slotIndex) {
        class_2960 skillId = playerClass.getBoundSkill(slotIndex);

        if (skillId == null) return;

        // The player is read from class_310.method_1551() here because only the class component is
        // passed in.
        class_310 client = class_310.method_1551();
        if(client.field_1724 == null) return;

        int skillLevel = playerClass.getSkillLevel(skillId);
        var check = SkillUsabilityChecker.checkClientUsability(client.field_1724, skillId, skillLevel);
        // An unbound slot returns above without a message. A bound skill is checked at its current
        // level and either handed to SkillCastingManager or shows its fail message.
        if (check.isUsable()) {
            SkillCastingManager.getInstance().handleSkillInput(skillId, skillLevel);
        } else {
            check.showFailMessage(client.field_1724);
        }
    }

    /**
     * Check if any mouse-bound skill combo is being pressed
     * Works for both single buttons AND multi-button combos
     * Includes post-skill activation skills (if in recovery window)
     */
    public static boolean isAnyMouseSkillComboPressed() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return false;

        // getNullable means a player without the stance or class component gets false rather than
        // a lookup on a missing component.
        PlayerStanceComponent stance = LeklaiEntityComponents.PLAYER_STANCE.getNullable(client.field_1724);
        if (stance == null || !stance.isInCombatStance()) return false;

        PlayerClassComponent playerClass = LeklaiEntityComponents.PLAYER_CLASS.getNullable(client.field_1724);
        if (playerClass == null) return false;

        class_1041 window = client.method_22683();

        for (class_2960 skillId : playerClass.getLearnedSkills(false)) {
            Skill skill = SkillRegistry.getSkill(skillId);

            if (skill instanceof CastableSkill tickable) {
                int[] glfwKeys = tickable.getActivationKeys();
                if (glfwKeys.length == 0) continue;

                // Check if ANY mouse button is in the combo
                boolean hasMouseButton = false;
                for (int glfwKey : glfwKeys) {
                    // Codes 0 to 7 are counted as mouse buttons, matching GLFW's button range up
                    // to GLFW_MOUSE_BUTTON_LAST. A combo qualifies if any one key is in that
                    // range, so {0, GLFW_KEY_LEFT_SHIFT} counts.
                    if (glfwKey >= 0 && glfwKey <= 7) {
                        hasMouseButton = true;
                        break;
                    }
                }

                if (!hasMouseButton) continue;

                // Skip post-skill activation skills if not in recovery window
                if (SkillActivation.Queries.isPostSkillActivation(tickable)) {
                    // The same recovery-window rule as quick cast applies here, but the
                    // required-skill check from processQuickCastKeys is not made in this method.
                    var manager = SkillCastingManager.getInstance();
                    if (!manager.isInAction() || !manager.isInRecoveryWindow()) {
                        continue;  // Not in recovery = not pressed
                    }
                }

                // Check if ALL keys in the combo are pressed
                boolean allKeysPressed = true;
                // A match needs every key in the combo held; the first qualifying combo returns
                // true without checking the rest.
                for (int glfwKey : glfwKeys) {
                    if (!HoldSkillInputTracker.isActivationKeyDown(window, glfwKey)) {
                        allKeysPressed = false;
                        break;
                    }
                }

                // Return true only if combo is fully pressed
                if (allKeysPressed) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Set visual press state for a key (highlight effect only)
     */
    private static void setKeyVisualPressed(int slotIndex, long currentTime) {
        // Indices outside 0 to SKILL_SLOT_COUNT-1 are ignored.
        if (slotIndex >= 0 && slotIndex < keyVisualStates.length) {
            keyVisualStates[slotIndex] = true;
            keyVisualPressTimes[slotIndex] = currentTime;
        }
    }

    /**
     * Update visual states for all keys
     */
    private static void updateVisualStates(long currentTime) {
        // Update visual states - turn off highlights after duration
        for (int i = 0; i < keyVisualStates.length; i++) {
            if (keyVisualStates[i]) {
                if (currentTime - keyVisualPressTimes[i] > KEY_HIGHLIGHT_DURATION) {
                    keyVisualStates[i] = false;
                }
            }
        }

    }

    public static boolean isKeyVisuallyPressed(int slotIndex) {
        // Shows the state as of the last updateVisualStates call, so it can lag actual expiry by
        // up to one input call.
        return slotIndex >= 0 && slotIndex < keyVisualStates.length && keyVisualStates[slotIndex];
    }

    public static String getKeybindDisplayName(int slotIndex) {
        if (slotIndex >= 0 && slotIndex < SKILL_SLOT_COUNT) {
            // Returns the display text from method_16007 for the slot's binding; indices outside 0
            // to 8 give "?".
            return SKILL_SLOTS[slotIndex].method_16007().getString();
        }
        return "?";
    }

    /**
     * Called when a skill finishes executing.
     * Sets a flag so the next combat-stance input tick drains queued attack and use
     * presses, preventing stale clicks from re-triggering skills.
     */
    public static void notifySkillCompleted() {
        skillJustCompleted = true;
    }

}
