// Stand-in for PlayerAnimator's AbstractFadeModifier (com.zigythebird.playeranimcore.animation.layered.modifier.AbstractFadeModifier): a fade of given length and easing from a transition animation into the wrapped one; counts its ticks.
package com.zigythebird.playeranimcore.animation.layered.modifier;

import com.zigythebird.playeranimcore.animation.layered.IAnimation;
import com.zigythebird.playeranimcore.easing.EasingType;

public abstract class AbstractFadeModifier extends AbstractModifier {
    protected final int length;
    protected int time;
    private IAnimation transitionAnimation;

    protected AbstractFadeModifier(int length) {
        this.length = length;
    }

    public static AbstractFadeModifier standardFadeIn(int length, EasingType easing) {
        return new AbstractFadeModifier(length) {
            @Override
            protected float getAlpha(String modelName, float progress) {
                return easing.apply(progress);
            }
        };
    }

    /** How much of the new animation shows at the given progress (0..1) of the fade. */
    protected abstract float getAlpha(String modelName, float progress);

    public void setTransitionAnimation(IAnimation transitionAnimation) {
        this.transitionAnimation = transitionAnimation;
    }

    public boolean isFinished() { return time >= length; }

    @Override
    public void tick() {
        if (time < length) time++;
        super.tick();
    }
}
