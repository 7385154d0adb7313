package com.fenrolor.leklai.mixin.core.twohand;

import com.fenrolor.leklai.common.init.core.LeklaiTags;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Enforces two-handed weapon restrictions.
 * <ol>
 *   <li>{@code setItem} - guards offhand writes.</li>
 *   <li>{@code setSelectedSlot} - clears offhand on hotbar selection changes.</li>
 * </ol>
 */
@Mixin(Inventory.class)
public abstract class TwoHandedInventoryMixin {

    /**
     * Index of the offhand slot in the player inventory.
     */
    @Unique
    private static final int OFFHAND_SLOT = 40;

    @Shadow
    @Final
    public Player player;

    @Shadow
    private int selected;

    /**
     * Guard: prevent placing items in offhand while a two-hander is in the
     * mainhand, and drop the offhand when a two-hander enters the selected slot.
     */
    @Inject(method = "setItem", at = @At("HEAD"), cancellable = true)
    private void preventTwoHandedConflicts(int slot, ItemStack stack, CallbackInfo ci) {
        // Only the server enforces the rule and spawns dropped items.
        if (player.level().isClientSide()) return;

        if (slot == OFFHAND_SLOT && !stack.isEmpty()) {
            ItemStack mainHand = player.getMainHandItem();
            if (mainHand.is(LeklaiTags.Items.TWO_HAND_WEAPONS)) {
                // The incoming stack is thrown into the world instead of being stored, and
                // cancelling skips the vanilla write.
                player.drop(stack, false);
                ci.cancel();
                return;
            }
        }

        // At HEAD the slot still holds the old item, so the incoming stack is checked rather than
        // getMainHandItem().
        if (slot == selected && stack.is(LeklaiTags.Items.TWO_HAND_WEAPONS)) {
            ItemStack offhand = player.getOffhandItem();
            if (!offhand.isEmpty()) {
                player.drop(offhand, false);
                // Drop first so the item is not lost when the slot is cleared. This write
                // re-enters setItem, and the empty stack passes both checks untouched.
                player.getInventory().setItem(OFFHAND_SLOT, ItemStack.EMPTY);
            }
        }
    }

    /**
     * React to hotbar scroll / selection changes.
     */
    @Inject(method = "setSelectedSlot", at = @At("TAIL"))
    private void onHotbarSlotChange(int slot, CallbackInfo ci) {
        if (player.level().isClientSide()) return;

        // At TAIL the selection has already changed, so slot is the new main hand.
        ItemStack newMainHand = player.getInventory().getItem(slot);
        if (newMainHand.is(LeklaiTags.Items.TWO_HAND_WEAPONS)) {
            ItemStack offhand = player.getOffhandItem();
            if (!offhand.isEmpty()) {
                player.drop(offhand, false);
                player.getInventory().setItem(OFFHAND_SLOT, ItemStack.EMPTY);
            }
        }
    }
}
