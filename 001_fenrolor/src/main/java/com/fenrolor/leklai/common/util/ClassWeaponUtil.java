/*
 * Returns the class weapon a living entity currently has drawn, or the empty stack when there is
 * none.
 */
package com.fenrolor.leklai.common.util;

import com.fenrolor.leklai.common.component.cca.PlayerClassWeaponComponent;
import com.fenrolor.leklai.common.component.cca.PlayerStanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ClassWeaponUtil {
    private ClassWeaponUtil() {
    }

    /**
     * Three gates are checked in order. The entity must be a player, its stance must have the
     * class weapon drawn, and its weapon component must hold a weapon. Failing any of them yields
     * ItemStack.EMPTY rather than null.
     */
    public static ItemStack getActiveClassWeapon(LivingEntity livingEntity) {
        if (!(livingEntity instanceof Player player)) return ItemStack.EMPTY;

        PlayerStanceComponent stance = LeklaiEntityComponents.PLAYER_STANCE.getNullable(player);
        if (stance == null || !stance.isClassWeaponDrawn()) return ItemStack.EMPTY;

        PlayerClassWeaponComponent component = LeklaiEntityComponents.PLAYER_CLASS_WEAPON.getNullable(player);
        if (component == null || !component.hasWeapon()) return ItemStack.EMPTY;

        return component.getWeapon();
    }
}
