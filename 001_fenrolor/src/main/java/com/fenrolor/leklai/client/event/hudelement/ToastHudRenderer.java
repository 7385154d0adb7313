/*
 * Draws toast notifications on every HUD frame while the config option is on, handing
 * ToastRenderer the scaled screen width and the real time elapsed since the last frame in seconds.
 * Nothing is drawn without a player, while the debug overlay is shown, or while any screen is
 * open.
 */
package com.fenrolor.leklai.client.event.hudelement;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.toast.ToastRenderer;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.jspecify.annotations.NonNull;

/**
 * Renders toast notifications on the HUD
 */
public final class ToastHudRenderer implements HudElement {

    @Override
    public void extractRenderState(@NonNull GuiGraphicsExtractor drawContext, @NonNull DeltaTracker tickCounter) {
        if (!LeklaiClientConfig.getInstance().enableToastNotifications)
            return;

        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.getDebugOverlay().showDebugScreen()) {
            return;
        }
        if (client.screen != null) {
            return;
        }
        // Calculate delta time in seconds
        float deltaTime = tickCounter.getRealtimeDeltaTicks() / 20.0F;

        int screenWidth = client.getWindow().getGuiScaledWidth();

        // Real-time delta ticks are divided by 20 ticks per second, so one tick of frame time
        // becomes 0.05 seconds.
        ToastRenderer.renderToasts(drawContext, screenWidth, deltaTime);
    }

    /**
     * Attaches one instance after the vanilla boss bar.
     */
    public static void register() {
        HudElementRegistry.attachElementAfter(VanillaHudElements.BOSS_BAR,
                Leklai.id("toast_hud"), new ToastHudRenderer());
    }
}
