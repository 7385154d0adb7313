/*
 * Adds a bone named root to every HumanoidAnimationController once its registerBones finishes;
 * RootMotionLivingEntityRendererMixin later reads this bone's transform, and priority 3000 orders
 * this mixin against others on the same class.
 */
package com.fenrolor.leklai.mixin.compact.playeranimcore;

import com.zigythebird.playeranimcore.animation.AnimationController;
import com.zigythebird.playeranimcore.animation.HumanoidAnimationController;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HumanoidAnimationController.class, priority = 3000)
public class RootBoneRegistrationMixin {
    @Inject(method = "registerBones", at = @At("TAIL"))
    private void registerRootBone(CallbackInfo ci) {
        ((AnimationController) (Object) this).registerPlayerAnimBone("root");
    }
}
