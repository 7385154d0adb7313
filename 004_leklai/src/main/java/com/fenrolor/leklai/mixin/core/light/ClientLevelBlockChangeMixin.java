package com.fenrolor.leklai.mixin.core.light;

import com.fenrolor.leklai.client.renderer.postprocess.light.ShadowAtlas;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Invalidates the shadow atlas near a position whenever a client-side block
 * change at that position succeeds.
 */
@Mixin(class_638.class)
public class ClientLevelBlockChangeMixin {

    // Only successful changes (return value true) mark the atlas dirty.
    @Inject(method = "method_30092", at = @At("RETURN"))
    private void leklai$onBlockChange(class_2338 pos, class_2680 newState,
            int oldMaxStateId, int previousRenderedMass,
            CallbackInfoReturnable<Boolean> cir) {
        // The RETURN injection sees the method's result, so a change that returns false never
        // marks the atlas dirty.
        if (cir.getReturnValue()) {
            ShadowAtlas.markDirtyNear(pos);
        }
    }
}
