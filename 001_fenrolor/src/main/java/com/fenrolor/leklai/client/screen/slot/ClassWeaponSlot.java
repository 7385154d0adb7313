/*
 * An inventory slot that accepts a stack only when the owning player has a class-weapon component
 * and that component reports it can hold the stack. If the player has no component, every
 * placement is refused. When the slot is empty it shows the default-namespace sword outline
 * sprite.
 */
package com.fenrolor.leklai.client.screen.slot;

import com.fenrolor.leklai.common.component.cca.PlayerClassWeaponComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.NonNull;

public final class ClassWeaponSlot extends Slot {
    public static final Identifier EMPTY_SLOT_ICON = Identifier.withDefaultNamespace("container/slot/sword");

    private final Player owner;

    public ClassWeaponSlot(Player owner, Container container, int index, int x, int y) {
        super(container, index, x, y);
        this.owner = owner;
    }

    @Override
    public boolean mayPlace(@NonNull ItemStack stack) {
        // getNullable yields null for a player without the component, so the slot stays closed
        // instead of throwing.
        PlayerClassWeaponComponent comp = LeklaiEntityComponents.PLAYER_CLASS_WEAPON.getNullable(owner);
        return comp != null && comp.canHoldWeapon(stack);
    }

    @Override
    public @NonNull Identifier getNoItemIcon() {
        return EMPTY_SLOT_ICON;
    }
}
