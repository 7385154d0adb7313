/*
 * Sends a picked-up arrow back to the inventory slot it was thrown from instead of letting vanilla
 * pickup place it anywhere. At the head of tryPickup it looks up the stored origin slot index in
 * the player's inventory menu. If that slot is a ClassWeaponSlot it fills the class weapon
 * component; otherwise it puts a copy into the ordinary slot. Only a successful placement
 * overrides the result.
 */
package com.fenrolor.leklai.mixin.core.classweapon.edgecase;

import com.fenrolor.leklai.client.screen.slot.ClassWeaponSlot;
import com.fenrolor.leklai.common.component.cca.PlayerClassWeaponComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.mixin.core.classweapon.ProjectileMixin;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractArrow.class)
public abstract class AbstractArrowMixin extends ProjectileMixin {
    @Shadow public AbstractArrow.Pickup pickup;
    @Shadow protected abstract ItemStack getPickupItem();

    @Inject(method = "tryPickup", at = @At("HEAD"), cancellable = true)
    private void redirectPickupToOriginSlot(Player player, CallbackInfoReturnable<Boolean> cir) {
        // -1 means no origin slot was recorded. Arrows whose pickup rule is anything but ALLOWED
        // are also left to vanilla handling.
        if (this.getItemSlot() == -1 || this.pickup != AbstractArrow.Pickup.ALLOWED) return;

        player.inventoryMenu.slots.stream()
                .filter(s -> s.index == this.getItemSlot())
                .findFirst()
                .ifPresent(slot -> {
                    boolean placed = (slot instanceof ClassWeaponSlot)
                            ? tryRestoreIntoClassWeaponSlot(player)
                            : tryRestoreIntoInventorySlot(slot);

                    // Setting the return value cancels the rest of tryPickup, so the item is not
                    // added again. When the slot is occupied or refuses the item, nothing is set
                    // and vanilla pickup proceeds.
                    if (placed) {
                        cir.setReturnValue(true);
                    }
                });
    }

    @Unique
    private boolean tryRestoreIntoClassWeaponSlot(Player player) {
        PlayerClassWeaponComponent component = LeklaiEntityComponents.PLAYER_CLASS_WEAPON.get(player);

        // Only an empty class weapon holder that accepts this item is filled, so a weapon equipped
        // since the throw is never replaced.
        if (component.getWeapon().isEmpty() && component.canHoldWeapon(this.getPickupItem())) {
            component.swapWeapon(this.getPickupItem());
            return true;
        }
        return false;
    }

    @Unique
    private boolean tryRestoreIntoInventorySlot(Slot slot) {
        if (slot.getItem().isEmpty() && slot.mayPlace(this.getPickupItem())) {
            slot.set(this.getPickupItem().copy());
            return true;
        }
        return false;
    }
}
