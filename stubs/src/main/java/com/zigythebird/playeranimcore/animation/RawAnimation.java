// Stand-in for PlayerAnimator's RawAnimation (com.zigythebird.playeranimcore.animation.RawAnimation): the stages (animation and loop type) to play in order.
package com.zigythebird.playeranimcore.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(Animation animation) {
        stages.add(new Stage(animation, Animation.LoopType.PLAY_ONCE));
        return this;
    }

    public RawAnimation thenPlayAndHold(Animation animation) {
        stages.add(new Stage(animation, Animation.LoopType.HOLD_ON_LAST_FRAME));
        return this;
    }

    public List<Stage> getAnimationStages() { return stages; }

    public record Stage(Animation animation, Animation.LoopType loopType) {
    }
}
