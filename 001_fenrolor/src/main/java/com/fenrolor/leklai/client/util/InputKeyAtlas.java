package com.fenrolor.leklai.client.util;

import com.fenrolor.leklai.Leklai;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

import org.lwjgl.glfw.GLFW;

public final class InputKeyAtlas {
    public static final Style KEY_INPUT_FONT = Style.EMPTY.withFont(new FontDescription.Resource(Leklai.id("keyinput")));
    public static final Style KEY_INPUT_WIDE_FONT = Style.EMPTY.withFont(new FontDescription.Resource(Leklai.id("keyinput_wide")));

    public static final String Q_KEY = "\u0001";
    public static final String W_KEY = "\u0002";
    public static final String E_KEY = "\u0003";
    public static final String R_KEY = "\u0004";
    public static final String A_KEY = "\u0005";
    public static final String S_KEY = "\u0006";
    public static final String D_KEY = "\u0007";
    public static final String F_KEY = "\b";

    public static final String MOUSE_LMB = "\t";
    public static final String MOUSE_RMB = "\n";

    public static String getKeyIcon(int keyCode) {
        return switch (keyCode) {
            case GLFW.GLFW_KEY_Q -> Q_KEY;
            case GLFW.GLFW_KEY_W -> W_KEY;
            case GLFW.GLFW_KEY_E -> E_KEY;
            case GLFW.GLFW_KEY_R -> R_KEY;
            case GLFW.GLFW_KEY_A -> A_KEY;
            case GLFW.GLFW_KEY_S -> S_KEY;
            case GLFW.GLFW_KEY_D -> D_KEY;
            case GLFW.GLFW_KEY_F -> F_KEY;
            case GLFW.GLFW_MOUSE_BUTTON_LEFT -> MOUSE_LMB;
            case GLFW.GLFW_MOUSE_BUTTON_RIGHT -> MOUSE_RMB;
            default -> null;
        };
    }

    public static MutableComponent createKeyIcon(String iconChar) {
        return Component.literal(iconChar).setStyle(KEY_INPUT_FONT);
    }

    public static MutableComponent createKeyIconWide(String iconChar) {
        return Component.literal(iconChar).setStyle(KEY_INPUT_WIDE_FONT);
    }

    public static class Wide {
        public static final String LEFT_SHIFT_KEY = "\u0001";
        public static final String LEFT_CTL_KEY = "\u0002";
        public static final String SPACE_KEY = "\u0003";

        public static String getWideKeyIcon(int keyCode) {
            return switch (keyCode) {
                case GLFW.GLFW_KEY_LEFT_SHIFT -> LEFT_SHIFT_KEY;
                case GLFW.GLFW_KEY_LEFT_CONTROL -> LEFT_CTL_KEY;
                case GLFW.GLFW_KEY_SPACE -> SPACE_KEY;
                default -> null;
            };
        }
    }
}
