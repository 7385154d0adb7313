/*
 * Rotates a rendered avatar's whole pose by its animated root bone. Injected just after the
 * method_4042 call inside method_4054, it reads the root bone's transform from the avatar's
 * animation manager. When any rotation is non-zero, it applies that rotation to the pose stack
 * about a pivot 0.75 units above the origin.
 */
package com.fenrolor.leklai.mixin.compact.playeranimcore;

import com.zigythebird.playeranim.accessors.IAvatarAnimationState;
import com.zigythebird.playeranim.animation.AvatarAnimManager;
import com.zigythebird.playeranim.util.RenderUtil;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

import net.minecraft.class_10042;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_4587;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_922.class, priority = 3000)
public class RootMotionLivingEntityRendererMixin <S extends class_10042> {
    @Inject(method = "method_4054", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_922;method_4042(Lnet/minecraft/class_10042;Lnet/minecraft/class_4587;)V", shift = At.Shift.AFTER))
    private void applyRootBoneRotation(S livingEntityRenderState, class_4587 poseStack, class_11659 submitNodeCollector, class_12075 cameraRenderState, CallbackInfo ci) {
        if(livingEntityRenderState instanceof IAvatarAnimationState avatarRenderState) {
            AvatarAnimManager animationPlayer = avatarRenderState.playerAnimLib$getAnimManager();
            if (animationPlayer == null || !animationPlayer.isActive()) {
                return;
            }
            // get3DTransform is given a fresh bone named root and returns the bone whose rotation
            // is read; if all three angles are zero, the pose stack is left untouched.
            PlayerAnimBone root = animationPlayer.get3DTransform(new PlayerAnimBone("root"));
            if (root.getRotX() == 0 && root.getRotY() == 0 && root.getRotZ() == 0) {
                return;
            }
            // Translating up, rotating, then translating back makes the rotation pivot at height
            // 0.75 rather than at the origin; the X and Y rotations are negated first, while Z is
            // kept.
            poseStack.method_22904(0, 0.75, 0);
            root.rotX *= -1;
            root.rotY *= -1;
            RenderUtil.rotateMatrixAroundBone(poseStack, root);
            poseStack.method_22904(0, -0.75,0);
        }
    }
}
