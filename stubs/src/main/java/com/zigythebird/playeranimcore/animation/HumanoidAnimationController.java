// Stand-in for PlayerAnimator's HumanoidAnimationController (com.zigythebird.playeranimcore.animation.HumanoidAnimationController): a controller with the humanoid bones registered.
package com.zigythebird.playeranimcore.animation;

public abstract class HumanoidAnimationController extends AnimationController {
    protected HumanoidAnimationController(AnimationStateHandler stateHandler) {
        super(stateHandler);
        registerBones();
    }

    public void registerBones() {
        for (String bone : new String[]{"body", "head", "torso", "right_arm", "left_arm", "right_leg", "left_leg", "right_item", "left_item"}) {
            registerPlayerAnimBone(bone);
        }
    }
}
