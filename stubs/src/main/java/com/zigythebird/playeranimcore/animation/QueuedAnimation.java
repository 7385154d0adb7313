// Stand-in for PlayerAnimator's QueuedAnimation (com.zigythebird.playeranimcore.animation.QueuedAnimation): the animation a controller is playing and how it loops.
package com.zigythebird.playeranimcore.animation;

public record QueuedAnimation(Animation animation, Animation.LoopType loopType) {
}
