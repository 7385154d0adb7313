/*
 * Makes the player inventory report the active class weapon as its selected item whenever
 * LivingEntityUtil returns a non-empty one. It also ticks the stored class weapon each inventory
 * tick as a main-hand item.
 */
package com.fenrolor.leklai.mixin.core.classweapon;

import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.util.LivingEntityUtil;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Inventory.class)
public abstract class InventoryMixin {

    @Shadow
    @Final
    public Player player;

    /**
     * Cancellable at HEAD, so setting a return value skips vanilla entirely; an empty weapon falls
     * through to the real selected slot.
     */
    @Inject(method = "getSelectedItem", at = @At("HEAD"), cancellable = true)
    private void useClassWeaponInCombatStance(CallbackInfoReturnable<ItemStack> cir) {
        final ItemStack classWeapon = LivingEntityUtil.getActiveClassWeapon(this.player);
        if (!classWeapon.isEmpty()) {
            cir.setReturnValue(classWeapon);
        }
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void tickStoredClassWeapon(final CallbackInfo ci) {
        final var component = LeklaiEntityComponents.PLAYER_CLASS_WEAPON.getNullable(this.player);
        // Players without the component, or with no stored weapon, get no extra tick.
        if (component == null || !component.hasWeapon()) {
            return;
        }

        // The stored weapon is ticked whether or not it is currently active, always reported as
        // MAINHAND.
        component.getWeapon().inventoryTick(this.player.level(), this.player, EquipmentSlot.MAINHAND);
    }
}
