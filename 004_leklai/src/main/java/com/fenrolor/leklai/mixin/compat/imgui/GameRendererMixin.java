/*
 * Draws an ImGui frame once method_3192 of the game renderer returns, after the game has rendered.
 * A frame is opened only when the current screen implements RenderInterface or the overlay manager
 * is enabled. Inside one begin/end pair the screen draws first, then the registered overlays.
 */
package com.fenrolor.leklai.mixin.compat.imgui;

import com.fenrolor.leklai.client.compat.imgui.ImGuiImpl;
import com.fenrolor.leklai.client.compat.imgui.ImGuiOverlayManager;
import com.fenrolor.leklai.client.compat.imgui.RenderInterface;

import imgui.ImGui;

import net.minecraft.class_310;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public class GameRendererMixin {

    @Shadow @Final private class_310 field_4015;

    @Inject(
            method = "method_3192",
            at = @At("RETURN")
    )
    private void render(class_9779 deltaTracker, boolean advanceGameTime, CallbackInfo ci) {
        // Don't spawn ImGui window if we don't need to render
        boolean needsImGui = field_4015.field_1755 instanceof RenderInterface ||
                ImGuiOverlayManager.isEnabled();

        if (!needsImGui) {
            return;
        }

        ImGuiImpl.beginImGuiRendering();

        // Checked again because needsImGui can be true from the overlay flag alone.
        if (field_4015.field_1755 instanceof RenderInterface renderInterface) {
            renderInterface.render(ImGui.getIO());
        }

        // Render all registered overlays
        ImGuiOverlayManager.renderOverlays(ImGui.getIO());

        ImGuiImpl.endImGuiRendering();
    }
}
