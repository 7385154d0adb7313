/*
 * Caps how much of a ground item a player picks up, so that carried weight stays within 110% of
 * the max weight from the player's weight component. It runs just before playerTouch adds the
 * stack to the inventory. If the whole stack fits, it returns and the normal pickup continues.
 * Otherwise it adds only the part that fits, adjusts or removes the ground entity, awards the stat
 * and pickup animation itself, reports the added items to the weight component, and cancels the
 * normal path.
 */
package com.fenrolor.leklai.mixin.core.weight;

import com.fenrolor.leklai.common.component.cca.PlayerWeightComponent;
import com.fenrolor.leklai.common.data.ItemWeightDataEntry;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.stats.Stats;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Restrict item pickup to 110% of max weight threshold
 */
@Mixin(ItemEntity.class)
public class ItemEntityMixin {

    @Shadow private int pickupDelay;

    @Inject(method = "playerTouch", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Inventory;add(Lnet/minecraft/world/item/ItemStack;)Z"), cancellable = true)
    private void preventOverweightPickup(Player player, CallbackInfo ci) {
        // Only the server decides pickups, and items still on their pickup delay are left to
        // vanilla.
        if (player.level().isClientSide() || pickupDelay != 0) return;

        ItemEntity itemEntity = (ItemEntity) (Object) this;
        ItemStack itemStack = itemEntity.getItem();

        PlayerWeightComponent weightComponent = LeklaiEntityComponents.PLAYER_WEIGHT.get(player);
        double itemTotalWeight = ItemWeightDataEntry.getTotalWeight(player.level().registryAccess(), itemStack);
        double availableWeight = weightComponent.getMaxWeight() * 1.1d - weightComponent.getCurrentWeight();
        if (itemTotalWeight <= availableWeight) return;
        // The per-item weight is the stack's total divided by its count. For example, with max 100
        // and current 105, available is 110 - 105 = 5; a stack of 10 weighing 20 gives 2 per item,
        // so floor(5 / 2) = 2 items.
        int pickupAmount = (int) Math.floor(availableWeight / (itemTotalWeight / itemStack.getCount()));
        // Zero or negative room means nothing fits, so the item stays on the ground untouched.
        if (pickupAmount <= 0) {
            ci.cancel();
            return;
        }

        ItemStack pickupStack = itemStack.copy();
        pickupStack.setCount(pickupAmount);

        player.getInventory().add(pickupStack);
        // Inventory.add shrinks the stack it is given by what it stored, so this difference is the
        // number of items actually taken.
        int addedCount = pickupAmount - pickupStack.getCount();
        if (addedCount > 0) {
            int remainingCount = itemStack.getCount() - addedCount;
            if (remainingCount > 0) {
                itemStack.setCount(remainingCount);
            } else {
                itemEntity.discard();
            }
            player.take(itemEntity, addedCount);
            player.awardStat(Stats.ITEM_PICKED_UP.get(itemStack.getItem()), addedCount);
            player.onItemPickup(itemEntity);

            pickupStack.setCount(addedCount);
            // Only the items that were really added are reported, as a new stack against an empty
            // old one.
            weightComponent.updateWeightDelta(ItemStack.EMPTY, pickupStack);
        }
        // The normal pickup is always cancelled past this point, even when nothing was added,
        // because this method has already handled the partial pickup.
        ci.cancel();
    }
}
