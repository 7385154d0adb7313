// Stand-in for PlayerAnimator's Animation (com.zigythebird.playeranimcore.animation.Animation): an animation's length in ticks and its custom-instruction keyframes (bone keyframes are not kept here).
package com.zigythebird.playeranimcore.animation;

import com.zigythebird.playeranimcore.animation.keyframe.event.data.CustomInstructionKeyframeData;


public record Animation(float length, Keyframes keyFrames) {
    public record Keyframes(CustomInstructionKeyframeData... customInstructions) {
    }

    public enum LoopType {
        PLAY_ONCE,
        HOLD_ON_LAST_FRAME,
        LOOP
    }
}
