/*
 * Tilts an animated living entity's whole model by the root bone rotation of its active player
 * animation. The rotation is applied inside the renderer's submit method right after the scale
 * call, so it works on the already scaled pose stack. The stack is shifted up, rotated and shifted
 * back, so the body turns about that raised pivot instead of about its feet.
 */
package com.fenrolor.leklai.mixin.compat.playeranimcore;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zigythebird.playeranim.accessors.IAvatarAnimationState;
import com.zigythebird.playeranim.animation.AvatarAnimManager;
import com.zigythebird.playeranim.util.RenderUtil;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Custom mixin to apply root bone rotation similar to playeranim
 */
@Mixin(value = LivingEntityRenderer.class, priority = 3000)
public class RootMotionLivingEntityRendererMixin<S extends LivingEntityRenderState> {

    /**
     * Injecting AFTER scale means the root rotation is composed with the entity's scale and later
     * model transforms, not undone by them.
     */
    @Inject(
            method = "submit",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;scale(Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;)V", shift = At.Shift.AFTER)
    )
    private void applyRootBoneRotation(
            S livingEntityRenderState,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState cameraRenderState,
            CallbackInfo ci
    ) {
        if (livingEntityRenderState instanceof IAvatarAnimationState avatarRenderState) {
            AvatarAnimManager animationPlayer = avatarRenderState.playerAnimLib$getAnimManager();
            if (animationPlayer == null || !animationPlayer.isActive()) {
                return;
            }

            PlayerAnimBone root = animationPlayer.get3DTransform(new PlayerAnimBone("root"));

            // With all three angles zero there is nothing to apply, so the pose stack is left
            // untouched, pivot shifts included.
            if (root.getRotX() == 0.0F && root.getRotY() == 0.0F && root.getRotZ() == 0.0F) {
                return;
            }

            // rotate around a pivot 0.75 blocks above the pose origin
            poseStack.translate(0.0, 0.75, 0.0);
            // X and Y are negated before rotating while Z keeps its sign.
            root.setRotX(-root.getRotX());
            root.setRotY(-root.getRotY());
            RenderUtil.rotateMatrixAroundBone(poseStack, root);
            // Undoing the pivot shift keeps the rest of submit anchored at the original origin.
            poseStack.translate(0.0, -0.75, 0.0);
        }
    }
}
