/*
 * Callback that draws one overlay panel from the current ImGui IO state.
 */
package com.fenrolor.leklai.client.compat.imgui;

import imgui.ImGuiIO;

@FunctionalInterface
public interface RenderInterface {
    void render(ImGuiIO io);
}
