/*
 * Immutable description of how one style presents a class weapon, built by
 * ClassWeaponPresentationRegistry from a style JSON file or from its built-in default.
 */
package com.fenrolor.leklai.client.classweapon.presentation;

import com.fenrolor.leklai.client.data.ClassWeaponMountPoint;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;

public record ClassWeaponPresentationProfile(
        Identifier styleId,
        ClassWeaponMountPoint mountPoint,
        ClassWeaponTransform renderTransform,
        ClassWeaponSwayPreset swayPreset,
        ItemDisplayContext itemDisplayContext,
        Identifier drawAnimation,
        Identifier sheathAnimation
) {
}
