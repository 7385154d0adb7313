/*
 * Lets a render state carry class-weapon data: an item render state, a draw flag, an airborne
 * flag, a vertical-motion value and a presentation profile, each with a getter and most with a
 * setter.
 */
package com.fenrolor.leklai.client.renderer.state;

import com.fenrolor.leklai.client.classweapon.presentation.ClassWeaponPresentationProfile;

import net.minecraft.client.renderer.item.ItemStackRenderState;

import org.jspecify.annotations.Nullable;

public interface ClassWeaponRenderStateAccess {
    ItemStackRenderState leklai$getClassWeaponItemState();

    boolean leklai$shouldRenderClassWeapon();

    void leklai$setShouldRenderClassWeapon(boolean shouldRenderClassWeapon);

    boolean leklai$isClassWeaponAirborne();

    void leklai$setClassWeaponAirborne(boolean airborne);

    float leklai$getClassWeaponVerticalMotion();

    void leklai$setClassWeaponVerticalMotion(float verticalMotion);

    /**
     * The profile may be null, so callers must check before use.
     */
    @Nullable ClassWeaponPresentationProfile leklai$getClassWeaponPresentationProfile();

    void leklai$setClassWeaponPresentationProfile(@Nullable ClassWeaponPresentationProfile profile);
}
