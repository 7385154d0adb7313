package com.fenrolor.leklai.mixin.core.mousefreely.client;

import com.fenrolor.leklai.client.event.hud.IconOverlayRenderer;

import net.minecraft.class_11910;
import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels {@link class_312#method_1601} and {@link class_312#method_1598}
 * while the icon overlay mode is active, so vanilla never sees mouse
 * button or scroll input then. When a left press lands on an icon, the
 * click is dispatched through {@link IconOverlayRenderer#handleIconClick}.
 */
@Mixin(class_312.class)
public abstract class MouseHandlerMixin {

    @Shadow
    @Final
    private class_310 field_1779;

    @Inject(method = "method_1601", at = @At("HEAD"), cancellable = true)
    private void onPress(long window, class_11910 buttonInfo, int action,
                         CallbackInfo ci) {
        if (!IconOverlayRenderer.isOverlayMode()) return;
        // action 1 = press
        if (buttonInfo.comp_4801() == 0 && action == 1
                && IconOverlayRenderer.handleIconClick(field_1779)) {
            ci.cancel();
        } else {
            // Overlay mode active and the event wasn't a handled icon left-click:
            // suppress it as well (other buttons, releases, left presses off icons).
            ci.cancel();
        }
    }

    @Inject(method = "method_1598", at = @At("HEAD"), cancellable = true)
    private void onScroll(long window, double horizontal, double vertical, CallbackInfo ci) {
        if (IconOverlayRenderer.isOverlayMode()) {
            ci.cancel();
        }
    }
}
