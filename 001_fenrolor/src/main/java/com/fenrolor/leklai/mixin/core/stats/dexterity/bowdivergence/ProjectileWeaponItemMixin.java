/*
 * Adjusts projectile weapon shots in two places inside shoot. The projectile from createProjectile
 * loses its crit flag when it is an AbstractArrow. For player shooters, the inaccuracy argument is
 * lowered by their effective dexterity.
 */
package com.fenrolor.leklai.mixin.core.stats.dexterity.bowdivergence;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.playerclass.stat.StatTypes;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(ProjectileWeaponItem.class)
public class ProjectileWeaponItemMixin {
    @WrapOperation(method = "shoot", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/ProjectileWeaponItem;createProjectile(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemStack;Z)Lnet/minecraft/world/entity/projectile/Projectile;"))
    private Projectile additionArrowDamage(ProjectileWeaponItem instance, Level level, LivingEntity livingEntity, ItemStack itemStack, ItemStack itemStack2, boolean isCritical, Operation<Projectile> original) {
        // The original createProjectile still runs with the given isCritical value; the flag is
        // only overridden afterwards.
        Projectile projectile = original.call(instance, level, livingEntity, itemStack, itemStack2, isCritical);
        if (projectile instanceof AbstractArrow abstractArrow) {
            // Forced to false for every AbstractArrow, so a shot marked critical leaves without
            // the crit flag; other projectile types are returned untouched.
            abstractArrow.setCritArrow(false);
        }
        return projectile;
    }

    /**
     * Ordinal 1 with argsOnly picks the second float parameter of shoot, the inaccuracy, since
     * velocity is the first. It is replaced at HEAD, before any use.
     */
    @ModifyVariable(method = "shoot", at = @At("HEAD"), ordinal = 1, argsOnly = true)
    private float reduceInaccuracy(float inaccuracy, ServerLevel serverLevel, LivingEntity livingEntity, InteractionHand interactionHand, ItemStack itemStack, List<ItemStack> list, float velocity, float originalInaccuracy) {
        if (livingEntity instanceof Player player) {
            // Each point of effective dexterity removes 0.01, e.g. dexterity 50 gives a reduction
            // of 0.5.
            var reduction = LeklaiEntityComponents.LIVING_STAT.get(player).getStat(StatTypes.DEXTERITY).getEffective() * 0.01f;
            // Clamped at zero so inaccuracy never goes negative, e.g. inaccuracy 1.0 with
            // dexterity 150 gives max(1.0 - 1.5, 0) = 0.
            return Math.max(inaccuracy - reduction, 0);
        }
        return inaccuracy;
    }

}
