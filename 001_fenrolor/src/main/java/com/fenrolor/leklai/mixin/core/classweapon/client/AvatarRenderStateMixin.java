/*
 * Adds class weapon fields to the avatar render state and exposes them through
 * ClassWeaponRenderStateAccess, so code holding the vanilla state can cast it to that interface to
 * read and write them. The state carries whether to draw the weapon, whether it is airborne, its
 * vertical motion, a presentation profile, and an item render state for the weapon itself. Each
 * accessor only reads or assigns its field. Nothing here computes or resets values, so a value
 * stays until it is set again.
 */
package com.fenrolor.leklai.mixin.core.classweapon.client;

import com.fenrolor.leklai.client.classweapon.presentation.ClassWeaponPresentationProfile;
import com.fenrolor.leklai.client.renderer.state.ClassWeaponRenderStateAccess;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(AvatarRenderState.class)
public abstract class AvatarRenderStateMixin implements ClassWeaponRenderStateAccess {
    /**
     * One item render state is created per avatar state and kept for its lifetime. The getter
     * hands out this same instance for callers to fill.
     */
    @Unique private final ItemStackRenderState leklai$classWeaponItemState = new ItemStackRenderState();
    /**
     * These fields start as false, false and 0 until a setter runs.
     */
    @Unique private boolean leklai$renderClassWeapon;
    @Unique private boolean leklai$classWeaponAirborne;
    @Unique private float leklai$classWeaponVerticalMotion;
    /**
     * Null until a profile is set; the getter returns it unchanged, so readers must handle null.
     */
    @Unique private ClassWeaponPresentationProfile leklai$classWeaponPresentationProfile;

    @Override
    public ItemStackRenderState leklai$getClassWeaponItemState() {
        return leklai$classWeaponItemState;
    }

    @Override
    public boolean leklai$shouldRenderClassWeapon() {
        return leklai$renderClassWeapon;
    }

    @Override
    public void leklai$setShouldRenderClassWeapon(boolean renderClassWeapon) {
        this.leklai$renderClassWeapon = renderClassWeapon;
    }

    @Override
    public boolean leklai$isClassWeaponAirborne() {
        return leklai$classWeaponAirborne;
    }

    @Override
    public void leklai$setClassWeaponAirborne(boolean airborne) {
        this.leklai$classWeaponAirborne = airborne;
    }

    @Override
    public float leklai$getClassWeaponVerticalMotion() {
        return leklai$classWeaponVerticalMotion;
    }

    @Override
    public void leklai$setClassWeaponVerticalMotion(float verticalMotion) {
        this.leklai$classWeaponVerticalMotion = verticalMotion;
    }

    @Override
    public ClassWeaponPresentationProfile leklai$getClassWeaponPresentationProfile() {
        return leklai$classWeaponPresentationProfile;
    }

    @Override
    public void leklai$setClassWeaponPresentationProfile(ClassWeaponPresentationProfile profile) {
        this.leklai$classWeaponPresentationProfile = profile;
    }
}
