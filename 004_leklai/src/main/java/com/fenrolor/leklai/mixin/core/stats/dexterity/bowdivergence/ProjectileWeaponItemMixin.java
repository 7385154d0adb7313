package com.fenrolor.leklai.mixin.core.stats.dexterity.bowdivergence;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.stat.StatTypes;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1676;
import net.minecraft.class_1799;
import net.minecraft.class_1811;
import net.minecraft.class_1937;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_1811.class)
public class ProjectileWeaponItemMixin {
    @WrapOperation(method = "method_57393", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1811;method_57344(Lnet/minecraft/class_1937;Lnet/minecraft/class_1309;Lnet/minecraft/class_1799;Lnet/minecraft/class_1799;Z)Lnet/minecraft/class_1676;"))
    private class_1676 additionArrowDamage(class_1811 instance, class_1937 level, class_1309 livingEntity, class_1799 itemStack, class_1799 itemStack2, boolean isCritical, Operation<class_1676> original) {
        class_1676 projectile = original.call(instance, level, livingEntity, itemStack, itemStack2, isCritical);
        if (projectile instanceof class_1665 abstractArrow) {
            abstractArrow.method_7439(false);
        }
        return projectile;
    }

    @ModifyVariable(method = "method_57393", at = @At("HEAD"), ordinal = 1, argsOnly = true)
    private float reduceInaccuracy(float inaccuracy, class_3218 serverLevel, class_1309 livingEntity, class_1268 interactionHand, class_1799 itemStack, List<class_1799> list, float velocity, float originalInaccuracy) {
        if (livingEntity instanceof class_1657 player) {
            var agility = LeklaiEntityComponents.LIVING_LEVEL.get(player).getStatValue(StatTypes.DEXTERITY) * 0.01f;
            return Math.max(inaccuracy - agility, 0);
        }
        return inaccuracy;
    }

}
