/*
 * Groups registered panels into menus on an ImGui main menu bar, where each menu item toggles one
 * panel, then draws each visible panel in its own window by running its renderer. The panel list
 * and the enabled flag are static, so every caller shares them. renderOverlays expects to run
 * inside an active ImGui frame.
 */
package com.fenrolor.leklai.client.compat.imgui;

import imgui.ImGui;
import imgui.ImGuiIO;
import imgui.type.ImBoolean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ImGuiOverlayManager {
    /**
     * The ImBoolean is shared by the menu item and the window's close button, so either one can
     * show or hide the panel.
     */
    record Panel(String group, String name, Runnable renderer, ImBoolean visible) {}

    private static final List<Panel> panels = new ArrayList<>();
    private static boolean enabled = false;
    private ImGuiOverlayManager() {}
    public static void register(String group, String name, Runnable renderer) {
        // Panels start hidden, and registering the same name twice adds a second entry.
        panels.add(new Panel(group, name, renderer, new ImBoolean(false)));
    }
    public static void setEnabled(boolean value) { enabled = value; }
    public static boolean isEnabled() { return enabled; }
    public static void toggle() { enabled = !enabled; }
    public static void renderOverlays(ImGuiIO io) {
        if (!enabled || panels.isEmpty()) return;

        if (ImGui.beginMainMenuBar()) {
            // Groups are rebuilt on every call, and LinkedHashMap keeps the menus in the order
            // each group was first registered.
            Map<String, List<Panel>> groups = new LinkedHashMap<>();
            for (Panel p : panels) {
                groups.computeIfAbsent(p.group(), k -> new ArrayList<>()).add(p);
            }
            for (var entry : groups.entrySet()) {
                if (ImGui.beginMenu(entry.getKey())) {
                    for (Panel panel : entry.getValue()) {
                        ImGui.menuItem(panel.name(), "", panel.visible());
                    }
                    ImGui.endMenu();
                }
            }
            ImGui.endMainMenuBar();
        }

        for (Panel panel : panels) {
            if (panel.visible().get()) {
                if (ImGui.begin(panel.name(), panel.visible())) {
                    panel.renderer().run();
                }
                // end runs even when begin returns false, because ImGui needs one end for each
                // begin.
                ImGui.end();
            }
        }
    }
}
