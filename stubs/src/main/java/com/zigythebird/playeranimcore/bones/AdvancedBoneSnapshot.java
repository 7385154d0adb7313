// Stand-in for PlayerAnimator's AdvancedBoneSnapshot (com.zigythebird.playeranimcore.bones.AdvancedBoneSnapshot): a copy of a bone's transform at one moment.
package com.zigythebird.playeranimcore.bones;

public class AdvancedBoneSnapshot {
    private final PlayerAnimBone bone;

    public AdvancedBoneSnapshot(PlayerAnimBone bone) {
        this.bone = new PlayerAnimBone(bone.getName()).copyOtherBone(bone);
    }

    public String getName() { return bone.getName(); }

    public PlayerAnimBone bone() { return bone; }
}
