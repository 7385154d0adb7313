// Stand-in for Blaze3D's InputConstants (com.mojang.blaze3d.platform.InputConstants): key codes (GLFW values), keys by type and code, and key-held queries against the Window stand-in.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final int KEY_LSHIFT = 340;
    public static final int MOUSE_BUTTON_LEFT = 0;
    public static final int MOUSE_BUTTON_RIGHT = 1;

    private InputConstants() {
    }

    public static boolean isKeyDown(Window window, int key) {
        return window.isKeyHeld(key);
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String defaultPrefix;
        private final Map<Integer, Key> map = new HashMap<>();

        Type(String defaultPrefix) {
            this.defaultPrefix = defaultPrefix;
        }

        public Key getOrCreate(int value) {
            return map.computeIfAbsent(value, v -> new Key(defaultPrefix + "." + keyName(this, v), this, v));
        }
    }

    /** The name part of a key's translation key, as the game names GLFW keys (letters, digits, F-keys and the common named keys). */
    private static String keyName(Type type, int v) {
        if (type == Type.MOUSE) {
            return switch (v) {
                case 0 -> "left";
                case 1 -> "right";
                case 2 -> "middle";
                default -> Integer.toString(v + 1);
            };
        }
        if (type == Type.SCANCODE) return Integer.toString(v);
        if ((v >= 48 && v <= 57) || (v >= 65 && v <= 90)) return Character.toString((char) Character.toLowerCase(v));
        if (v >= 290 && v <= 314) return "f" + (v - 289);
        return switch (v) {
            case -1 -> "unknown";
            case 32 -> "space";
            case 256 -> "escape";
            case 257 -> "enter";
            case 258 -> "tab";
            case 259 -> "backspace";
            case 260 -> "insert";
            case 261 -> "delete";
            case 262 -> "right";
            case 263 -> "left";
            case 264 -> "down";
            case 265 -> "up";
            case 340 -> "left.shift";
            case 341 -> "left.control";
            case 342 -> "left.alt";
            case 344 -> "right.shift";
            case 345 -> "right.control";
            case 346 -> "right.alt";
            default -> Integer.toString(v);
        };
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type getType() { return type; }

        public int getValue() { return value; }

        public String getName() { return name; }

        /** The key's name as a translatable text (its translation key is its name). */
        public Component getDisplayName() {
            // Always a translatable text here; the game shows printable keys by the name GLFW
            // gives them.
            return Component.translatable(name);
        }

        @Override
        public String toString() { return name; }
    }
}
