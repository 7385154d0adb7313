// Stand-in for PlayerAnimator's PlayerAnimationController (com.zigythebird.playeranim.animation.PlayerAnimationController): a humanoid controller for one avatar, also playing animations by id from PlayerAnimResources.
package com.zigythebird.playeranim.animation;

import com.zigythebird.playeranimcore.animation.Animation;
import com.zigythebird.playeranimcore.animation.HumanoidAnimationController;
import com.zigythebird.playeranimcore.animation.RawAnimation;
import com.zigythebird.playeranimcore.animation.layered.modifier.AbstractFadeModifier;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;

public class PlayerAnimationController extends HumanoidAnimationController {
    protected final Avatar avatar;

    public PlayerAnimationController(Avatar avatar, AnimationStateHandler stateHandler) {
        super(stateHandler);
        this.avatar = avatar;
    }

    private static RawAnimation resolve(Identifier id) {
        Animation animation = PlayerAnimResources.getAnimation(id);
        return animation == null ? null : RawAnimation.begin().thenPlay(animation);
    }

    /** Plays the animation with that id, or stops when no such animation is loaded. */
    public void triggerAnimation(Identifier id) {
        triggerAnimation(resolve(id));
    }

    public void triggerAnimation(Identifier id, float startAnimFrom) {
        triggerAnimation(resolve(id), startAnimFrom);
    }

    public void replaceAnimationWithFade(AbstractFadeModifier fadeModifier, Identifier id) {
        replaceAnimationWithFade(fadeModifier, resolve(id), false);
    }
}
