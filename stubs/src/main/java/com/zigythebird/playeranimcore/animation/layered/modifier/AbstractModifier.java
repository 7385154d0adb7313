// Stand-in for PlayerAnimator's AbstractModifier (com.zigythebird.playeranimcore.animation.layered.modifier.AbstractModifier): a layer wrapped around another animation; passes bones through by default.
package com.zigythebird.playeranimcore.animation.layered.modifier;

import com.zigythebird.playeranimcore.animation.layered.IAnimation;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

public abstract class AbstractModifier implements IAnimation {
    protected IAnimation anim;

    @Override
    public boolean isActive() { return anim != null && anim.isActive(); }

    @Override
    public void tick() {
        if (anim != null) anim.tick();
    }

    @Override
    public PlayerAnimBone get3DTransform(PlayerAnimBone bone) {
        return anim != null ? anim.get3DTransform(bone) : bone;
    }
}
