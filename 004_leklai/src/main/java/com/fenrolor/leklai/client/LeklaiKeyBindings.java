/*
 * Registers the mod's key bindings and turns their presses into actions in handleKeyInputs: sit,
 * stance switch, class selector, a development-only ImGui toggle and nine skill slots that default
 * to keys 1-9. Outside combat stance only the general keys act, and skill-slot presses are
 * drained. In combat stance it also expires slot highlights and feeds JumpChainHandler and
 * HoldSkillInputTracker. It then fires slot-bound skills and checks multi-key quick-cast combos.
 * register must run first, because the binding fields stay null until it does.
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
    public static class_304 SIT;
    public static class_304 SWITCH_STANCE;
    public static class_304 CLASS_SELECTOR;
    /**
     * Stays null outside a development environment, which is why handleKeyInputs null-checks it.
     */
    public static class_304 IMGUI;
    public static final int SKILL_SLOT_COUNT = 9;
    public static final class_304[] SKILL_SLOTS = new class_304[SKILL_SLOT_COUNT];
    /**
     * Categories passed as the last constructor argument: COMBAT holds the general keys, SKILLS
     * the slot keys and DEBUG the ImGui key.
     */
    public static final class_304.class_11900 COMBAT = class_304.class_11900.method_74698(Leklai.id("combat"));
    public static final class_304.class_11900 SKILLS = class_304.class_11900.method_74698(Leklai.id("skills"));
    public static final class_304.class_11900 DEBUG = class_304.class_11900.method_74698(Leklai.id("debug"));
    /**
     * A slot's highlight flag and the time it was set. The flag stays true until
     * updateVisualStates sees more than KEY_HIGHLIGHT_DURATION elapsed.
     */
    private static final boolean[] keyVisualStates = new boolean[SKILL_SLOT_COUNT]; 
    private static final long[] keyVisualPressTimes = new long[SKILL_SLOT_COUNT]; 
    /**
     * Measured in the same units as the class_156.method_658 timestamp that handleKeyInputs reads.
     */
    private static final long KEY_HIGHLIGHT_DURATION = 150; 
    /**
     * Set by notifySkillCompleted and consumed once by handleKeyInputs, but only in combat stance.
     * Outside it the flag keeps waiting.
     */
    private static boolean skillJustCompleted = false;
    /**
     * Indexed by slot. Its length must match SKILL_SLOT_COUNT, or the registration loop goes out
     * of bounds.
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
        if (FabricLoader.getInstance().isDevelopmentEnvironment()) {
            IMGUI = KeyBindingHelper.registerKeyBinding(new class_304(
                    "key.leklai.debug_imgui",
                    class_3675.class_307.field_1668,
                    GLFW.GLFW_KEY_RIGHT_SHIFT,
                    DEBUG
            ));
        }
        // Translation keys are 1-based, so slot index 0 gets "key.leklai.skill_slot_1".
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
        // While field_1724 is null or method_1493 is true, nothing is handled and no presses are
        // drained.
        if (client.field_1724 == null || client.method_1493()) return;

        if (SWITCH_STANCE.method_1436()) {
            ToggleStancePayloadC2S.send();
        }

        if (CLASS_SELECTOR.method_1436()) {
            client.method_1507(new ClassEvolutionScreen(client));
        }

        // The server request and the local sit animation toggle together. They run only out of
        // combat stance and not during a sit transition, and are skipped when
        // field_1724.method_5765() is true.
        if (SIT.method_1436() && !client.field_1724.method_5765()) {
            PlayerStanceComponent stance = LeklaiEntityComponents.PLAYER_STANCE.get(client.field_1724);
            if (!stance.isInCombatStance() && !AnimationManager.isInSitTransition()) {
                ToggleSitPayloadC2S.send();
                AnimationManager.toggleSit(client.field_1724);
            }
        }

        if (IMGUI != null && IMGUI.method_1436()) {
            ImGuiOverlayManager.toggle();
        }
        PlayerStanceComponent stanceComponent = LeklaiEntityComponents.PLAYER_STANCE.get(client.field_1724);
        PlayerClassComponent classComponent = LeklaiEntityComponents.PLAYER_CLASS.get(client.field_1724);

        if (!stanceComponent.isInCombatStance()) {
            // Drain queued skill slot presses so they don't fire on entering combat stance
            for (class_304 slotKey : SKILL_SLOTS) {
                while (slotKey.method_1436()) {}
            }
            // Returning here also skips the skillJustCompleted drain below.
            return;
        }

        // One timestamp is shared by highlight expiry, jump chaining and slot presses, so they
        // agree within a single call.
        long currentTime = class_156.method_658();

        // Highlights expire before new presses set them, so a slot pressed in this call stays lit.
        updateVisualStates(currentTime);

        JumpChainHandler.tick(client, currentTime);
        HoldSkillInputTracker.processHoldSkillInput(client);

        // Slot presses are handled before quick-cast combos, and both can call handleSkillInput in
        // the same call.
        processSkillSlots(classComponent, currentTime);

        processQuickCastKeys(client, classComponent);

        if (skillJustCompleted) {
            skillJustCompleted = false;
            // Drain queued attack/use presses so they don't fire right after a skill ends
            while (client.field_1690.field_1886.method_1436()) {}
            while (client.field_1690.field_1904.method_1436()) {}
        }
    }
    /**
     * Each slot is checked once per call. The highlight is set even when the slot is empty or its
     * skill turns out unusable, because attemptSkillUse reports nothing back.
     */
    private static void processSkillSlots(PlayerClassComponent classComponent, long currentTime) {
        for (int i = 0; i < SKILL_SLOT_COUNT; i++) {
            if (SKILL_SLOTS[i].method_1436()) {
                attemptSkillUse(classComponent, i);
                setKeyVisualPressed(i, currentTime);
            }
        }
    }
    /**
     * Skipped entirely while the casting manager is holding. Learned skills are scanned in the
     * order getLearnedSkills(false) gives them. The first castable skill whose activation keys are
     * all down is attempted, and the scan stops there, so at most one quick cast happens per call.
     * For example, if skills A and B both need keys X and Y and both are down, only A, the one
     * listed first, is tried.
     */
    private static void processQuickCastKeys(class_310 client, PlayerClassComponent classComponent) {
        if (SkillCastingManager.getInstance().isHolding()) return;

        class_1041 window = client.method_22683();

        for (class_2960 skillId : classComponent.getLearnedSkills(false)) {
            Skill skill = SkillRegistry.getSkill(skillId);
            if (!(skill instanceof CastableSkill castable)) continue;
            if (castable.getActivationKeys().length == 0) continue;

            int[] keys = castable.getActivationKeys();
            if (keys.length == 0) continue;

            boolean allKeysDown = true;
            for (int key : keys) {
                if (!HoldSkillInputTracker.isActivationKeyDown(window, key)) {
                    allKeysDown = false;
                    break;
                }
            }
            if (allKeysDown) {
                // A post-skill activation counts only while the manager is both in action and in
                // its recovery window. If the source names a required skill, the current skill
                // must also equal it. Failing either test moves on to the next skill instead of
                // stopping the scan.
                if (SkillActivation.Queries.isPostSkillActivation(castable)) {
                    SkillCastingManager castingManager = SkillCastingManager.getInstance();
                    if (!castingManager.isInAction() || !castingManager.isInRecoveryWindow()) continue;

                    SkillActivation.PostSkillSource source = castable.getPostSkillActivationSource();
                    if (source != null && source.hasRequiredSkill()) {
                        class_2960 currentSkill = castingManager.getCurrentSkill();
                        if (!source.requiredSkillId().equals(currentSkill)) continue;
                    }
                }

                int skillLevel = classComponent.getSkillLevel(skillId);
                SkillUsabilityChecker.UsabilityCheck check =
                        SkillUsabilityChecker.checkClientUsability(client.field_1724, skillId, skillLevel);

                if (check.isUsable()) {
                    SkillCastingManager.getInstance().handleSkillInput(skillId, skillLevel);
                } else {
                    check.showFailMessage(client.field_1724);
                }
                // The method returns even when the check fails, so a blocked combo still ends the
                // scan and only one fail message shows.
                return; 
            }
        }
    }
    /**
     * An unbound slot, where getBoundSkill returns null, does nothing. The client comes from
     * method_1551 rather than a parameter, so field_1724 is checked again here.
     */
    private static void attemptSkillUse(PlayerClassComponent classComponent, int slot) {
        class_2960 skillId = classComponent.getBoundSkill(slot);
        if (skillId == null) return;

        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;
        
        int skillLevel = classComponent.getSkillLevel(skillId);
        SkillUsabilityChecker.UsabilityCheck check = 
            SkillUsabilityChecker.checkClientUsability(client.field_1724, skillId, skillLevel);
        
        if (check.isUsable()) {
            SkillCastingManager.getInstance().handleSkillInput(skillId, skillLevel);
        } else {
            check.showFailMessage(client.field_1724);
        }
    }
    /**
     * Reports whether any learned castable skill with a mouse code among its activation keys has
     * all its keys down. It applies the same combat-stance and post-skill window rules as quick
     * casting, but skips the isHolding check and the required-skill match. getNullable makes it
     * return false when a component is absent. It changes no state.
     */
    public static boolean isAnyMouseSkillComboPressed() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return false;

        PlayerStanceComponent stanceComponent = LeklaiEntityComponents.PLAYER_STANCE.getNullable(client.field_1724);
        if (stanceComponent == null || !stanceComponent.isInCombatStance()) return false;

        PlayerClassComponent classComponent = LeklaiEntityComponents.PLAYER_CLASS.getNullable(client.field_1724);
        if (classComponent == null) return false;

        class_1041 window = client.method_22683();

        for (class_2960 skillId : classComponent.getLearnedSkills(false)) {
            Skill skill = SkillRegistry.getSkill(skillId);
            if (!(skill instanceof CastableSkill castable)) continue;

            int[] keys = castable.getActivationKeys();
            if (keys.length == 0) continue;

            // Codes 0-7 are mouse buttons
            boolean hasMouseButton = false;
            for (int key : keys) {
                // One mouse code among keyboard keys is enough to count the combo as a mouse
                // combo.
                if (key >= 0 && key <= 7) {
                    hasMouseButton = true;
                    break;
                }
            }
            if (!hasMouseButton) continue;

            if (SkillActivation.Queries.isPostSkillActivation(castable)) {
                SkillCastingManager castingManager = SkillCastingManager.getInstance();
                if (!castingManager.isInAction() || !castingManager.isInRecoveryWindow()) continue;
            }

            boolean allKeysDown = true;
            for (int key : keys) {
                if (!HoldSkillInputTracker.isActivationKeyDown(window, key)) {
                    allKeysDown = false;
                    break;
                }
            }
            if (allKeysDown) return true;
        }

        return false;
    }
    /**
     * Out-of-range indices are ignored. A repeat press overwrites the timestamp, which restarts
     * the highlight.
     */
    private static void setKeyVisualPressed(int keyIndex, long currentTime) {
        if (keyIndex >= 0 && keyIndex < keyVisualStates.length) {
            keyVisualStates[keyIndex] = true;
            keyVisualPressTimes[keyIndex] = currentTime;
        }
    }
    private static void updateVisualStates(long currentTime) {
        for (int i = 0; i < keyVisualStates.length; i++) {
            // The comparison is strict. Pressed at 1000, a slot is still lit at 1150 and clears at
            // 1151 if checked then. Expiry runs only in combat stance, so a highlight can stay set
            // outside it.
            if (keyVisualStates[i] && (currentTime - keyVisualPressTimes[i]) > KEY_HIGHLIGHT_DURATION) {
                keyVisualStates[i] = false;
            }
        }
    }
    /**
     * Returns false for any index outside 0 to SKILL_SLOT_COUNT - 1 instead of throwing.
     */
    public static boolean isKeyVisuallyPressed(int keyIndex) {
        return keyIndex >= 0 && keyIndex < keyVisualStates.length && keyVisualStates[keyIndex];
    }
    /**
     * Returns "?" for indices outside the slot range. Otherwise it returns the string of that slot
     * binding's method_16007 result.
     */
    public static String getKeybindDisplayName(int slotIndex) {
        if (slotIndex >= 0 && slotIndex < SKILL_SLOT_COUNT) {
            return SKILL_SLOTS[slotIndex].method_16007().getString();
        }
        return "?";
    }
    /**
     * Only sets the flag. The attack and use presses are drained at the end of the next
     * handleKeyInputs call made in combat stance.
     */
    public static void notifySkillCompleted() {
        skillJustCompleted = true;
    }
}
