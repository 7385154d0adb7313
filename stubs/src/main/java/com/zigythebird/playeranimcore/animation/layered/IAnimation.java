// Stand-in for PlayerAnimator's IAnimation (com.zigythebird.playeranimcore.animation.layered.IAnimation): an animation layer that may be active and transforms bones.
package com.zigythebird.playeranimcore.animation.layered;

import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

public interface IAnimation {
    boolean isActive();

    default void tick() {
    }

    default PlayerAnimBone get3DTransform(PlayerAnimBone bone) {
        return bone;
    }
}
