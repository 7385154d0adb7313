/*
 * Stores an animation's weapon ticks for drawing and for sheathing.
 */
package com.fenrolor.leklai.client.classweapon.presentation;

import net.minecraft.resources.Identifier;

public record CombatStanceAnimationData(
        Identifier animationId,
        int drawWeaponTick,
        int sheathWeaponTick
) {
    /**
     * Chooses by direction and raises negatives to 0, so -4 gives 0.
     */
    public int resolveTick(boolean drawing) {
        return Math.max(0, drawing ? this.drawWeaponTick : this.sheathWeaponTick);
    }
}
