/*
 * Records which inventory menu slot a trident was thrown from and stamps that index onto the
 * spawned projectile. The head injection on releaseUsing finds the slot holding the exact
 * ItemStack being used and stores its index in a field on the item. The wrapped
 * spawnProjectileFromRotation call then copies that index onto the new projectile if it implements
 * ProjectileItemSlotHolder. The field carries the value from the head of releaseUsing to the spawn
 * call inside it.
 */
package com.fenrolor.leklai.mixin.core.classweapon.edgecase;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.fenrolor.leklai.common.util.ProjectileItemSlotHolder;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TridentItem.class)
public class TridentItemMixin {
    @Unique private int leklai$capturedSlotIndex = -1;
    @Inject(method = "releaseUsing", at = @At("HEAD"))
    private void captureSlotBeforeConsume(ItemStack itemStack, Level level, LivingEntity entity, int remainingTime, CallbackInfoReturnable<Boolean> cir) {
        // Reset first so that a non-player thrower, or a stack found in no slot, never reuses the
        // index from an earlier throw.
        this.leklai$capturedSlotIndex = -1;
        if (entity instanceof Player player) {

            // Matching uses ==, so only the very stack object passed in counts; an equal copy in
            // another slot does not. If several slots match, the first one's menu index wins.
            this.leklai$capturedSlotIndex = player.inventoryMenu.slots.stream()
                    .filter(s -> s.getItem() == itemStack)
                    .findFirst()
                    .map(s -> s.index)
                    .orElse(-1);
        }
    }

    @WrapOperation(method = "releaseUsing", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/projectile/Projectile;spawnProjectileFromRotation(Lnet/minecraft/world/entity/projectile/Projectile$ProjectileFactory;Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/entity/LivingEntity;FFF)Lnet/minecraft/world/entity/projectile/Projectile;"))
    private <GenericProjectile extends Projectile> GenericProjectile stampSlotOnProjectile(
            Projectile.ProjectileFactory<GenericProjectile> creator,
            ServerLevel serverLevel,
            ItemStack itemStack,
            LivingEntity source,
            float yOffset,
            float pow,
            float uncertainty,
            Operation<GenericProjectile> original
    ) {
        GenericProjectile projectile = original.call(creator, serverLevel, itemStack, source, yOffset, pow, uncertainty);
        // Nothing is stamped when no slot was found or the projectile has no slot holder. The
        // projectile is returned unchanged in either case.
        if (projectile instanceof ProjectileItemSlotHolder slotHolder && leklai$capturedSlotIndex != -1) {
            slotHolder.setItemSlot(leklai$capturedSlotIndex);
        }

        return projectile;
    }
}
