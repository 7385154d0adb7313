// Stand-in for PlayerAnimator's AvatarAnimManager (com.zigythebird.playeranim.animation.AvatarAnimManager): an avatar's animation stack, itself an animation that may be active and transforms bones.
package com.zigythebird.playeranim.animation;

import com.zigythebird.playeranimcore.animation.layered.IAnimation;

public abstract class AvatarAnimManager implements IAnimation {
}
