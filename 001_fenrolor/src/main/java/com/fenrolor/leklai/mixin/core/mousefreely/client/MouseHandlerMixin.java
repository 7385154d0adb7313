package com.fenrolor.leklai.mixin.core.mousefreely.client;

import com.fenrolor.leklai.client.event.hudelement.IconOverlayRenderer;
import com.fenrolor.leklai.client.util.ClickableHudElement;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.input.MouseButtonInfo;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels {@link MouseHandler#onButton} and {@link MouseHandler#onScroll}
 * while the icon overlay mode is active, so vanilla never sees mouse
 * button or scroll input then. When a left press lands on an icon, the
 * click is dispatched through {@link ClickableHudElement#handleClick}.
 */
@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {

    @Shadow
    @Final
    private Minecraft minecraft;

    @Inject(method = "onButton", at = @At("HEAD"), cancellable = true)
    private void onPress(long window, MouseButtonInfo buttonInfo, int action,
                         CallbackInfo ci) {
        // Outside overlay mode, vanilla handles every button event.
        if (!IconOverlayRenderer.isOverlayMode()) return;
        // action 1 = press
        if (buttonInfo.button() == 0 && action == 1
                && List.copyOf(ClickableHudElement.REGISTERED).stream().anyMatch(element -> element.handleClick(minecraft))) {
            ci.cancel();
        } else {
            // Overlay mode active and the event wasn't a handled icon left-click:
            // suppress it as well (other buttons, releases, left presses off icons).
            ci.cancel();
        }
    }

    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void onScroll(long window, double horizontal, double vertical, CallbackInfo ci) {
        // Scrolling is fully suppressed in overlay mode.
        if (IconOverlayRenderer.isOverlayMode()) {
            ci.cancel();
        }
    }
}
