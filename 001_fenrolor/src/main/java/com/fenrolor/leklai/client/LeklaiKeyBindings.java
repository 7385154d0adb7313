/*
 * Defines the mod's key-mapping categories and key bindings. The categories are created when the
 * class loads. Every KeyMapping field stays null until register() runs once during client init,
 * and IMGUI stays null outside a development environment. The nine skill-slot bindings default to
 * number keys 1 to 9 by index, and getKeybindDisplayName reports the current binding of each.
 */
package com.fenrolor.leklai.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.fenrolor.leklai.Leklai;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import org.lwjgl.glfw.GLFW;

public class LeklaiKeyBindings {


    // ── Categories ────────────────────────────────────────────────────────────
    public static final KeyMapping.Category COMBAT = KeyMapping.Category.register(Leklai.id("combat"));
    /**
     * The categories are registered when the class loads, before register() builds the mappings
     * that refer to them.
     */
    public static final KeyMapping.Category SKILLS = KeyMapping.Category.register(Leklai.id("skills"));
    public static final KeyMapping.Category DEBUG = KeyMapping.Category.register(Leklai.id("debug"));

    // ── Keybinds ──────────────────────────────────────────────────────────────
    public static KeyMapping SIT;
    public static KeyMapping SWITCH_STANCE;
    public static KeyMapping CLASS_SELECTOR;
    /**
     * Stays null outside a development environment, because register() only creates it there.
     */
    public static KeyMapping IMGUI;

    // ── Skill slot keybinds (slots 1-9) ──────────────────────────────────────
    public static final int SKILL_SLOT_COUNT = 9;
    /**
     * Entries 0 to 8 are filled by register(); before that every entry is null.
     */
    public static final KeyMapping[] SKILL_SLOTS = new KeyMapping[SKILL_SLOT_COUNT];
    /**
     * Must have SKILL_SLOT_COUNT entries, because register() indexes this array with the same loop
     * index as SKILL_SLOTS.
     */
    private static final int[] SLOT_GLFW_KEYS = {
            GLFW.GLFW_KEY_1, GLFW.GLFW_KEY_2, GLFW.GLFW_KEY_3,
            GLFW.GLFW_KEY_4, GLFW.GLFW_KEY_5, GLFW.GLFW_KEY_6,
            GLFW.GLFW_KEY_7, GLFW.GLFW_KEY_8, GLFW.GLFW_KEY_9
    };

    public static void register() {
        SIT = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.leklai.sit",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_INSERT,
                COMBAT
        ));

        SWITCH_STANCE = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.leklai.switch_stance",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_R,
                COMBAT
        ));

        CLASS_SELECTOR = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.leklai.class_selector",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_K, // Key for class selection
                COMBAT
        ));
        // The ImGui toggle key is only registered in a development environment, under the debug
        // category.
        if (FabricLoader.getInstance().isDevelopmentEnvironment()) {
        IMGUI = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.leklai.debug_imgui",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_RIGHT_SHIFT,
                DEBUG
        ));
        }
        // Index i is stored under translation key skill_slot_(i+1), so slot 0 becomes
        // key.leklai.skill_slot_1 with default key GLFW_KEY_1.
        for (int i = 0; i < SKILL_SLOT_COUNT; i++) {
            SKILL_SLOTS[i] = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                    "key.leklai.skill_slot_" + (i + 1),
                    InputConstants.Type.KEYSYM,
                    SLOT_GLFW_KEYS[i],
                    SKILLS
            ));
        }
    }

    /**
     * Returns the human-readable name of the key bound to a skill slot, or "?" for an invalid slot.
     */
    public static String getKeybindDisplayName(int slotIndex) {
        // Valid indices are 0 to 8. Anything else, including negative numbers, gives "?" instead
        // of an array index error. Valid indices need register() to have run.
        if (slotIndex < 0 || slotIndex >= SKILL_SLOT_COUNT) return "?";
        // Reads the mapping's current key, so after the player rebinds a slot the new key's
        // localized name is returned.
        return SKILL_SLOTS[slotIndex].getTranslatedKeyMessage().getString();
    }
}
