// Stand-in for PlayerAnimator's AnimationSnapshot (com.zigythebird.playeranimcore.animation.layered.AnimationSnapshot): a still pose from bone snapshots.
package com.zigythebird.playeranimcore.animation.layered;

import com.zigythebird.playeranimcore.bones.AdvancedBoneSnapshot;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

import java.util.Map;

public class AnimationSnapshot implements IAnimation {
    private final Map<String, AdvancedBoneSnapshot> snapshots;

    public AnimationSnapshot(Map<String, AdvancedBoneSnapshot> snapshots) {
        this.snapshots = snapshots;
    }

    @Override
    public boolean isActive() { return true; }

    @Override
    public PlayerAnimBone get3DTransform(PlayerAnimBone bone) {
        AdvancedBoneSnapshot snapshot = snapshots.get(bone.getName());
        return snapshot != null ? bone.copyOtherBone(snapshot.bone()) : bone;
    }
}
