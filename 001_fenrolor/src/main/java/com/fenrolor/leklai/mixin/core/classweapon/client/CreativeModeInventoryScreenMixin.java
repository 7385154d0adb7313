/*
 * Customises the creative inventory tab for the class weapon slot. When selectTab wraps the menu's
 * slots, the class weapon slot is moved to (127, 20) and its slot index is recorded. Clicks on it
 * are handled on the client: placing one item from the cursor, picking the item up, or clearing it
 * by shift-clicking the destroy slot. Each of these sends SwapClassWeaponInventoryPayloadC2S with
 * the recorded index. The click handling relies on selectTab having run first, since that is what
 * sets the index.
 */
package com.fenrolor.leklai.mixin.core.classweapon.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.fenrolor.leklai.client.screen.slot.ClassWeaponSlot;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.network.server.SwapClassWeaponInventoryPayloadC2S;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CreativeModeInventoryScreen.class)
public abstract class CreativeModeInventoryScreenMixin extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    @Unique
    private static final int CLASS_WEAPON_SLOT_X = 127;
    @Unique
    private static final int CLASS_WEAPON_SLOT_Y = 20;

    @Shadow
    private static CreativeModeTab selectedTab;

    @Shadow
    private @Nullable Slot destroyItemSlot;

    @Unique
    private int capturedSlotId;

    public CreativeModeInventoryScreenMixin(CreativeModeInventoryScreen.ItemPickerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /**
     * Wraps the third NonNullList.add call in selectTab; entries that are not class weapon
     * wrappers are added unchanged.
     */
    @WrapOperation(
            method = "selectTab",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/core/NonNullList;add(Ljava/lang/Object;)Z", ordinal = 2))
    private boolean moveWeaponSlot(NonNullList<?> instance, Object entry, Operation<Boolean> original) {
        if (entry instanceof CreativeModeInventoryScreen.SlotWrapper newSlot) {
            if (newSlot.target instanceof ClassWeaponSlot) {
                // The wrapped slot's own index is kept both for the new wrapper and for later
                // server payloads.
                capturedSlotId = newSlot.target.index;
                return original.call(
                        instance,
                        new CreativeModeInventoryScreen.SlotWrapper(
                                newSlot.target,
                                capturedSlotId,
                                CLASS_WEAPON_SLOT_X,
                                CLASS_WEAPON_SLOT_Y
                        )
                );
            }
        }

        return original.call(instance, entry);
    }

    @Inject(method = "slotClicked", at = @At("HEAD"), cancellable = true)
    private void handleCreativeSlotClick(Slot slot, int slotId, int mouseButton, ContainerInput type, CallbackInfo ci) {
        // Only the inventory tab is handled here; every other tab keeps vanilla click handling.
        if (selectedTab.getType() != CreativeModeTab.Type.INVENTORY) return;

        final Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;

        // A shift-click on the destroy slot clears the weapon locally and on the server. The
        // callback is not cancelled, so vanilla's own handling still runs afterwards.
        if (slot == destroyItemSlot && type == ContainerInput.QUICK_MOVE) {
            var component = LeklaiEntityComponents.PLAYER_CLASS_WEAPON.get(client.player);
            component.clearWeapon();
            SwapClassWeaponInventoryPayloadC2S.send(capturedSlotId, ItemStack.EMPTY);
            return;
        }

        if (slot instanceof CreativeModeInventoryScreen.SlotWrapper wrapper) {
            // Wrapped slots that are not class weapon slots go to vanilla.
            if (!(wrapper.target instanceof ClassWeaponSlot)) return;

            ItemStack carried = menu.getCarried();
            ItemStack inSlot = slot.getItem();

            // With a carried stack, one item goes into the slot, and the cursor is replaced by a
            // copy of the previous slot content (empty if the slot was empty).
            if (!carried.isEmpty()) {
                if (slot.mayPlace(carried) && slot.mayPickup(client.player)) {
                    ItemStack toPlace = carried.copyWithCount(1);
                    ItemStack previous = inSlot.copy();

                    slot.set(toPlace);
                    menu.setCarried(previous);
                    SwapClassWeaponInventoryPayloadC2S.send(capturedSlotId, toPlace);
                }
            } else if (!inSlot.isEmpty()) {
                if (slot.mayPickup(client.player)){
                    menu.setCarried(inSlot.copy());
                    slot.set(ItemStack.EMPTY);
                    SwapClassWeaponInventoryPayloadC2S.send(capturedSlotId, ItemStack.EMPTY);
                }
            }

            // Cancelled for every class weapon slot click, even when mayPlace or mayPickup
            // refused, so vanilla never handles these slots.
            ci.cancel();
        }
    }
}
