// Stand-in for PlayerAnimator's FirstPersonConfiguration (com.zigythebird.playeranimcore.api.firstPerson.FirstPersonConfiguration): which arms, items and armor show in first person.
package com.zigythebird.playeranimcore.api.firstPerson;

public record FirstPersonConfiguration(boolean showRightArm, boolean showLeftArm, boolean showRightItem, boolean showLeftItem, boolean showArmor) {
}
