/*
 * Pairs a start tick with an animation, clamping negative starts to 0 and replacing a null
 * animation with AnimationSpec.none().
 */
package com.fenrolor.leklai.client.animprev;

import com.fenrolor.leklai.feature.skill.plan.AnimationSpec;

public record AnimPreviewSegment(int startTick, AnimationSpec animation) {
    public AnimPreviewSegment {
        startTick = Math.max(0, startTick);
        animation = animation == null ? AnimationSpec.none() : animation;
    }
}
