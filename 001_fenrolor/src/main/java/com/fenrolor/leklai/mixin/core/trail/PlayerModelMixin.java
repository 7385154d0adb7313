package com.fenrolor.leklai.mixin.core.trail;

import com.fenrolor.leklai.client.event.AvatarTrailEvent;
import com.fenrolor.leklai.client.renderer.state.TrailRenderStateData;
import com.fenrolor.leklai.client.util.AvatarTrail;
import com.fenrolor.leklai.client.util.TrailBoneCapture;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Captures final bone transforms from PlayerModel after setupAnim() has run.
 */
@Mixin(value = PlayerModel.class, priority = 3000)
public abstract class PlayerModelMixin {

    /**
     * Captures bone transforms after setupAnim() completes and hands them
     * to AvatarTrailEvent keyed by the entity ID of the render state.
     *
     * @param state Avatar render state (for entity ID lookup)
     * @param ci    Callback info
     */
    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V", at = @At("RETURN"))
    private void leklai$captureBonesAfterAnim(AvatarRenderState state, CallbackInfo ci) {
        // Skip capture while bone capture is suppressed
        if (TrailBoneCapture.isSuppressed()) {
            return;
        }

        // The value -1 marks a render state with no entity ID. Nothing is stored for it.
        int entityId = TrailRenderStateData.getEntityId(state);

        // Skip states without a usable entity ID
        if (entityId == -1) {
            return;
        }

        // The cast goes through Object because the mixin class is not a PlayerModel subtype at
        // compile time.
        PlayerModel model = (PlayerModel) (Object) this;

        // These fields are read at setupAnim's RETURN, so they hold the pose after all animation
        // for this frame.
        ModelPart head = model.head;
        ModelPart body = model.body;
        ModelPart rightArm = model.rightArm;
        ModelPart leftArm = model.leftArm;
        ModelPart rightLeg = model.rightLeg;
        // The BoneSnapshot arguments must stay in the order head, body, right arm, left arm, right
        // leg, left leg. Each BonePose takes position x, y, z and then rotation x, y, z. The
        // floats are copied by value, so later posing of the shared model doesn't change a stored
        // snapshot.
        ModelPart leftLeg = model.leftLeg;

        // Read current position and rotation of each body part
        AvatarTrail.BoneSnapshot snapshot = new AvatarTrail.BoneSnapshot(
            // Head bone
            new AvatarTrail.BonePose(
                head.x, head.y, head.z,
                head.xRot, head.yRot, head.zRot
            ),
            // Body bone
            new AvatarTrail.BonePose(
                body.x, body.y, body.z,
                body.xRot, body.yRot, body.zRot
            ),
            // Right arm bone
            new AvatarTrail.BonePose(
                rightArm.x, rightArm.y, rightArm.z,
                rightArm.xRot, rightArm.yRot, rightArm.zRot
            ),
            // Left arm bone
            new AvatarTrail.BonePose(
                leftArm.x, leftArm.y, leftArm.z,
                leftArm.xRot, leftArm.yRot, leftArm.zRot
            ),
            // Right leg bone
            new AvatarTrail.BonePose(
                rightLeg.x, rightLeg.y, rightLeg.z,
                rightLeg.xRot, rightLeg.yRot, rightLeg.zRot
            ),
            // Left leg bone
            new AvatarTrail.BonePose(
                leftLeg.x, leftLeg.y, leftLeg.z,
                leftLeg.xRot, leftLeg.yRot, leftLeg.zRot
            )
        );

        // Store the snapshot for this entity
        AvatarTrailEvent.captureLatestBones(entityId, snapshot);
    }
}
