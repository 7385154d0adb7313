// Stand-in for PlayerAnimator's IAvatarAnimationState (com.zigythebird.playeranim.accessors.IAvatarAnimationState): a render state that carries its avatar's animation manager.
package com.zigythebird.playeranim.accessors;

import com.zigythebird.playeranim.animation.AvatarAnimManager;

public interface IAvatarAnimationState {
    AvatarAnimManager playerAnimLib$getAnimManager();
}
