package com.fenrolor.leklai.mixin.core.light;

import com.fenrolor.leklai.client.renderer.postprocess.light.VoxelShadowGrid;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Marks the voxel shadow grid dirty whenever a block change succeeds in the
 * client world, so the shadow occlusion tracks geometry edits.
 */
@Mixin(class_638.class)
public class ClientLevelBlockChangeMixin {

    /**
     * Injected at RETURN so the result is known. Only a true result marks the grid dirty; calls
     * that return false leave it untouched.
     */
    @Inject(method = "method_30092", at = @At("RETURN"))
    private void leklai$onBlockChange(class_2338 pos, class_2680 state, int flags, int recursionLeft, CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValue())
            VoxelShadowGrid.markDirty();
    }
}
