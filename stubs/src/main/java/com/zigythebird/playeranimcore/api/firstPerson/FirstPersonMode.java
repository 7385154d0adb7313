// Stand-in for PlayerAnimator's FirstPersonMode (com.zigythebird.playeranimcore.api.firstPerson.FirstPersonMode): how an animation shows in first person.
package com.zigythebird.playeranimcore.api.firstPerson;

public enum FirstPersonMode {
    NONE,
    VANILLA,
    THIRD_PERSON_MODEL,
    DISABLED
}
