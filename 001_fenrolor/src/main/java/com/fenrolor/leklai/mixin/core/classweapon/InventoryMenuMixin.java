/*
 * Appends one ClassWeaponSlot at the end of the InventoryMenu constructor. The slot is backed by a
 * one-slot Container adapter that holds no items of its own and reads and writes the owner's
 * PlayerClassWeaponComponent. Each container method looks the component up anew rather than
 * caching it.
 */
package com.fenrolor.leklai.mixin.core.classweapon;

import com.fenrolor.leklai.client.screen.slot.ClassWeaponSlot;
import com.fenrolor.leklai.common.component.cca.PlayerClassWeaponComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.NonNull;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the class weapon slot after the player's inventory slots (beside the offhand slot; the creative
 * screen moves it with {@code CreativeModeInventoryScreenMixin}). The slot shows and changes the weapon
 * kept in {@link PlayerClassWeaponComponent}.
 */
@Mixin(InventoryMenu.class)
public abstract class InventoryMenuMixin extends AbstractContainerMenu {
    /**
     * Pixel position of the slot within the inventory menu's screen.
     */
    @Unique
    private static final int CLASS_WEAPON_SLOT_X = 77;
    @Unique
    private static final int CLASS_WEAPON_SLOT_Y = 44;

    /**
     * Exists only so the mixin can extend AbstractContainerMenu and call its addSlot.
     */
    protected InventoryMenuMixin(MenuType<?> menuType, int containerId) {
        super(menuType, containerId);
    }

    /**
     * Injecting at TAIL adds the slot after every slot the constructor made, so the vanilla slot
     * indices stay as they were.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void addClassWeaponSlot(Inventory inventory, boolean active, Player owner, CallbackInfo ci) {
        // Index 0 is the only index of the one-item container.
        this.addSlot(new ClassWeaponSlot(owner, leklai$classWeaponContainer(owner), 0, CLASS_WEAPON_SLOT_X, CLASS_WEAPON_SLOT_Y));
    }

    @Unique
    private static Container leklai$classWeaponContainer(Player owner) {
        // Slot index arguments are ignored throughout, because each method maps to the component's
        // single weapon.
        return new Container() {
            private PlayerClassWeaponComponent component() {
                return LeklaiEntityComponents.PLAYER_CLASS_WEAPON.get(owner);
            }

            @Override public int getContainerSize() { return 1; }
            @Override public boolean isEmpty() { return !component().hasWeapon(); }
            @Override public @NonNull ItemStack getItem(int slot) { return component().getWeapon(); }

            // The requested count is ignored: the whole weapon stack comes out and the component
            // is cleared.
            @Override public @NonNull ItemStack removeItem(int slot, int count) { return removeItemNoUpdate(slot); } // one weapon

            @Override
            public @NonNull ItemStack removeItemNoUpdate(int slot) {
                // The weapon is read before it is cleared, so the returned stack is the one that
                // was in the slot.
                ItemStack weapon = component().getWeapon();
                component().clearWeapon();
                return weapon;
            }

            // Placing a stack goes through the component's swapWeapon instead of storing it here.
            @Override public void setItem(int slot, @NonNull ItemStack stack) { component().swapWeapon(stack); }
            // Nothing to do here, since changes are written to the component directly.
            @Override public void setChanged() { }
            @Override public boolean stillValid(@NonNull Player player) { return true; }
            @Override public void clearContent() { component().clearWeapon(); }
        };
    }
}
