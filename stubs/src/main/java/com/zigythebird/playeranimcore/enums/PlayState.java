// Stand-in for PlayerAnimator's PlayState (com.zigythebird.playeranimcore.enums.PlayState): whether a controller keeps playing.
package com.zigythebird.playeranimcore.enums;

public enum PlayState {
    CONTINUE,
    STOP
}
