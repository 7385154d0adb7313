// Stand-in for PlayerAnimator's SpeedModifier (com.zigythebird.playeranimcore.animation.layered.modifier.SpeedModifier): plays the wrapped animation at a speed factor.
package com.zigythebird.playeranimcore.animation.layered.modifier;

public class SpeedModifier extends AbstractModifier {
    public final float speed;

    public SpeedModifier(float speed) {
        this.speed = speed;
    }
}
