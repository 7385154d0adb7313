// Stand-in for PlayerAnimator's AnimationData (com.zigythebird.playeranimcore.animation.AnimationData): per-frame values given to animations.
package com.zigythebird.playeranimcore.animation;

public class AnimationData {
    private final float partialTick;

    public AnimationData(float partialTick) {
        this.partialTick = partialTick;
    }
}
