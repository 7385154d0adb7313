// Stand-in for PlayerAnimator's CustomInstructionKeyframeData (com.zigythebird.playeranimcore.animation.keyframe.event.data.CustomInstructionKeyframeData): instructions attached to a time (in seconds) of an animation.
package com.zigythebird.playeranimcore.animation.keyframe.event.data;

public class CustomInstructionKeyframeData {
    private final float startTick;
    private final String instructions;

    public CustomInstructionKeyframeData(float startTick, String instructions) {
        this.startTick = startTick;
        this.instructions = instructions;
    }

    public float getStartTick() { return startTick; }

    public String getInstructions() { return instructions; }
}
