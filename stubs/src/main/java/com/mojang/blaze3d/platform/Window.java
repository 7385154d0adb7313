// Stand-in for Blaze3D's Window (com.mojang.blaze3d.platform.Window): a window size (default 854x480) and its GUI scale, no native window; keeps which keys are held.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class Window {
    private int width;
    private int height;
    private int guiScaleSetting; // 0 = auto
    private int guiScale;
    private final Set<Integer> heldKeys = new HashSet<>();

    public Window(int width, int height) {
        setSize(width, height);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.guiScale = calculateScale(guiScaleSetting);
    }

    /** Largest scale (up to the setting, 0 = no limit) that keeps the scaled size at least 320x240, as the game's auto scale. */
    public int calculateScale(int setting) {
        int scale = 1;
        while (scale != setting && scale < width && scale < height
                && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) {
            scale++;
        }
        return scale;
    }

    public int getGuiScale() { return guiScale; }

    public int getScreenWidth() { return width; }

    public int getScreenHeight() { return height; }

    /**
     * Same as the screen width here; the game keeps the framebuffer size apart from the window
     * size.
     */
    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getGuiScaledWidth() {
        int w = width / guiScale;
        return width / guiScale * guiScale < width ? w + 1 : w;
    }

    public int getGuiScaledHeight() {
        int h = height / guiScale;
        return height / guiScale * guiScale < height ? h + 1 : h;
    }

    /** No native window exists here: handle 0. */
    public long handle() { return 0L; }

    public void setKeyHeld(int key, boolean held) {
        if (held) heldKeys.add(key); else heldKeys.remove(key);
    }

    public boolean isKeyHeld(int key) { return heldKeys.contains(key); }
}
