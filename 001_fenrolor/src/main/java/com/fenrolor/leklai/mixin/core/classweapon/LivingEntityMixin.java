/*
 * Redirects four main-hand accessors of any living entity to the active class weapon from
 * LivingEntityUtil. The four are the main-hand item, the item in a hand, the item by equipment
 * slot, and the weapon item. Each hook cancels vanilla only when that weapon is non-empty;
 * otherwise the real equipment is returned. Together they make callers see one consistent
 * main-hand stack.
 */
package com.fenrolor.leklai.mixin.core.classweapon;

import com.fenrolor.leklai.common.util.LivingEntityUtil;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {

    /**
     * Same HEAD-cancel pattern as the other three hooks: a non-empty weapon replaces the result,
     * and an empty one falls back to vanilla.
     */
    @Inject(method = "getMainHandItem", at = @At("HEAD"), cancellable = true)
    private void useClassWeaponMainHand(CallbackInfoReturnable<ItemStack> cir) {
        final ItemStack classWeapon = LivingEntityUtil.getActiveClassWeapon((LivingEntity) (Object) this);
        if (!classWeapon.isEmpty()) {
            cir.setReturnValue(classWeapon);
        }
    }

    @Inject(method = "getItemInHand", at = @At("HEAD"), cancellable = true)
    private void useClassWeaponByHand(InteractionHand hand, CallbackInfoReturnable<ItemStack> cir) {
        // Off-hand requests always reach vanilla.
        if (hand != InteractionHand.MAIN_HAND) return;

        final ItemStack classWeapon = LivingEntityUtil.getActiveClassWeapon((LivingEntity) (Object) this);
        if (!classWeapon.isEmpty()) {
            cir.setReturnValue(classWeapon);
        }
    }

    @Inject(method = "getItemBySlot", at = @At("HEAD"), cancellable = true)
    private void useClassWeaponBySlot(EquipmentSlot slot, CallbackInfoReturnable<ItemStack> cir) {
        // Every slot other than MAINHAND, such as the off hand or armor, is left to vanilla.
        if (slot != EquipmentSlot.MAINHAND) return;

        final ItemStack classWeapon = LivingEntityUtil.getActiveClassWeapon((LivingEntity) (Object) this);
        if (!classWeapon.isEmpty()) {
            cir.setReturnValue(classWeapon);
        }
    }

    /**
     * Also covers getWeaponItem, so code that asks for the attacking weapon gets the class weapon
     * too.
     */
    @Inject(method = "getWeaponItem", at = @At("HEAD"), cancellable = true)
    private void useClassWeaponAsWeaponItem(CallbackInfoReturnable<ItemStack> cir) {
        final ItemStack classWeapon = LivingEntityUtil.getActiveClassWeapon((LivingEntity) (Object) this);
        if (!classWeapon.isEmpty()) {
            cir.setReturnValue(classWeapon);
        }
    }
}
