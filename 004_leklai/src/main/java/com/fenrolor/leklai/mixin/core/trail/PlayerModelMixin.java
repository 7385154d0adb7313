/*
 * When method_62110 returns, six float fields are copied from each of six parts (head, body, both
 * arms and both legs) into one snapshot. The snapshot is recorded for the entity that
 * TrailBoneCapture names. Capture is skipped when suppressed or when no entity is set, so
 * TrailBoneCapture must be prepared beforehand for a snapshot to be stored.
 */
package com.fenrolor.leklai.mixin.core.trail;

import com.fenrolor.leklai.client.manager.AvatarTrailManager;
import com.fenrolor.leklai.client.util.AvatarTrail;
import com.fenrolor.leklai.client.util.TrailBoneCapture;

import net.minecraft.class_10055;
import net.minecraft.class_591;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Captures each bone's pose at the RETURN of method_62110, after the animations
 * have been applied, and hands it to the avatar trail manager.
 */
@Mixin(value = class_591.class, priority = 3000)
public abstract class PlayerModelMixin {
    @Inject(method = "method_62110", at = @At("RETURN"))
    private void leklai$captureBonesAfterAnim(class_10055 state, CallbackInfo ci) {
        if (TrailBoneCapture.isSuppressed()) return; // capture is switched off for this pass
        int entityId = TrailBoneCapture.getCurrentEntityId();
        if (!TrailBoneCapture.hasEntity()) return;

        // The cast goes through Object because the mixin class is not declared as a subtype of
        // class_591, while at run time this is the model instance.
        class_591 model = (class_591) (Object) this;

        class_630 head = model.field_3398;
        class_630 body = model.field_3391;
        class_630 rightArm = model.field_3401;
        class_630 leftArm = model.field_27433;
        class_630 rightLeg = model.field_3392;
        class_630 leftLeg = model.field_3397;

        // Each BonePose takes the same six fields in the same order, and the bones go in as head,
        // body, right arm, left arm, right leg, left leg, matching the BoneSnapshot constructor.
        AvatarTrail.BoneSnapshot snapshot = new AvatarTrail.BoneSnapshot(
                new AvatarTrail.BonePose(head.field_3657, head.field_3656, head.field_3655, head.field_3654, head.field_3675, head.field_3674),
                new AvatarTrail.BonePose(body.field_3657, body.field_3656, body.field_3655, body.field_3654, body.field_3675, body.field_3674),
                new AvatarTrail.BonePose(rightArm.field_3657, rightArm.field_3656, rightArm.field_3655, rightArm.field_3654, rightArm.field_3675, rightArm.field_3674),
                new AvatarTrail.BonePose(leftArm.field_3657, leftArm.field_3656, leftArm.field_3655, leftArm.field_3654, leftArm.field_3675, leftArm.field_3674),
                new AvatarTrail.BonePose(rightLeg.field_3657, rightLeg.field_3656, rightLeg.field_3655, rightLeg.field_3654, rightLeg.field_3675, rightLeg.field_3674),
                new AvatarTrail.BonePose(leftLeg.field_3657, leftLeg.field_3656, leftLeg.field_3655, leftLeg.field_3654, leftLeg.field_3675, leftLeg.field_3674)
        );
        // Stored under the id from TrailBoneCapture, not one read from the model state.
        AvatarTrailManager.captureLatestBones(entityId, snapshot);
    }
}
