/*
 * Maps an item stack to its presentation profile: the registry picks a style ID, then looks it up
 * with default fallbacks.
 */
package com.fenrolor.leklai.client.classweapon.presentation;

import net.minecraft.world.item.ItemStack;

public final class ClassWeaponPresentationResolver {
    private ClassWeaponPresentationResolver() {
    }

    public static ClassWeaponPresentationProfile resolve(ItemStack stack) {
        return ClassWeaponPresentationRegistry.getProfile(ClassWeaponPresentationRegistry.resolveStyleId(stack));
    }
}
