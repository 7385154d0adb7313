/*
 * Scales the draw time a bow sees when it is released, so agility lets a player reach a given shot
 * power with fewer held ticks. The getPowerForTime call inside releaseUsing gets a stretched tick
 * count for players and the unchanged count for every other shooter.
 */
package com.fenrolor.leklai.mixin.core.stats.agility.bowdrawspeed;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.util.LivingEntityUtil;
import com.fenrolor.leklai.feature.playerclass.stat.StatTypes;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(BowItem.class)
public class BowItemMixin {
    @WrapOperation(
            method = "releaseUsing",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/item/BowItem;getPowerForTime(I)F"
            )
    )
    private float fastChargeBow(int useTicks, Operation<Float> original, ItemStack stack, Level world, LivingEntity user, int remainingUseTicks) {
        if (user instanceof Player player) {
            float agility = LeklaiEntityComponents.LIVING_STAT.get(player).getStat(StatTypes.AGILITY).getEffective();
            float bonus = LivingEntityUtil.bowDrawSpeedBonusFromAgilityStat(agility);
            // The product is truncated to int. With 10 ticks and a bonus of 0.5 the result is 15,
            // while 3 ticks with a bonus of 0.3 gives 3.9 and stays 3.
            int scaledTicks = (int) (useTicks * (1.0f + bonus));
            return original.call(scaledTicks);
        }
        return original.call(useTicks);
    }
}
