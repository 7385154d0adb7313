package com.fenrolor.leklai.client.compat.imgui;

import com.fenrolor.leklai.Leklai;

import imgui.ImGui;
import imgui.internal.ImGuiContext;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Hooks Leklai's ImGui windows into the frame the {@code imguimc} mod runs (registered by
 * {@code LeklaiClient} in a development environment with imguimc loaded). Each frame, while the
 * overlays are switched on ({@link ImGuiOverlayManager#toggle()}) or the open screen draws with ImGui
 * ({@link RenderInterface}), it draws the screen's window and the registered overlay panels into imguimc's
 * current ImGui context. Without a live context (imguimc not started yet) it draws nothing.
 */
@Environment(EnvType.CLIENT)
public final class ImGuiMCInit {
    private static boolean registered = false;

    private ImGuiMCInit() {
    }

    public static void register() {
        // Guards against attaching the HUD element a second time under the same id.
        if (registered) return;
        registered = true;
        // Placed right after the boss bar in the HUD element order.
        HudElementRegistry.attachElementAfter(VanillaHudElements.BOSS_BAR, Leklai.id("imgui_overlays"),
                ImGuiMCInit::renderFrame);
    }

    private static void renderFrame(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
        Minecraft client = Minecraft.getInstance();
        RenderInterface screenWindow = client.screen instanceof RenderInterface renderInterface ? renderInterface : null;
        // With no ImGui screen open and the overlays off, return before touching ImGui at all.
        if (screenWindow == null && !ImGuiOverlayManager.isEnabled()) return;

        ImGuiContext context = ImGui.getCurrentContext();
        // ImGui calls need a live native context. A null or invalid pointer means imguimc has not
        // set one up yet.
        if (context == null || context.isNotValidPtr()) return;

        if (screenWindow != null) {
            // The screen's window is submitted before the overlay panels.
            screenWindow.render(ImGui.getIO());
        }
        ImGuiOverlayManager.renderOverlays(ImGui.getIO());
    }
}
