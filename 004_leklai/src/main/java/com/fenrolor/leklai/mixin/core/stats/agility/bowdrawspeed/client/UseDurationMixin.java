/*
 * Raises the float that method_65644 of class_10485 returns by an agility-based bonus. The bonus
 * applies only when the item owner resolves to a class_1657; every other case returns the original
 * value.
 */
package com.fenrolor.leklai.mixin.core.stats.agility.bowdrawspeed.client;

import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.util.LivingEntityUtil;
import com.fenrolor.leklai.system.stat.StatTypes;

import net.minecraft.class_10485;
import net.minecraft.class_11566;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_10485.class)
public class UseDurationMixin {

    @Inject(method = "method_65644", at = @At("RETURN"), cancellable = true)
    private void applyAgilityBonus(class_1799 itemStack, class_638 clientLevel, class_11566 itemOwner, int useTicks, CallbackInfoReturnable<Float> cir) {
        // Read at RETURN so the bonus scales whatever value the original method computed.
        float original = cir.getReturnValue();
        if (original <= 0.0f) return; // non-positive values are left unscaled

        // A null itemOwner gives null here, which fails the instanceof check below and keeps the
        // original value.
        class_1309 livingEntity = itemOwner == null ? null : itemOwner.method_72393();
        if (livingEntity instanceof class_1657 player) {
            // Agility comes from the LIVING_LEVEL component and is turned into a bonus by
            // LivingEntityUtil.
            float agility = LeklaiEntityComponents.LIVING_LEVEL.get(player).getStatValue(StatTypes.AGILITY);
            float bonus = LivingEntityUtil.bowDrawSpeedBonusFromAgilityStat(agility);
            // The bonus is multiplicative, e.g. an original 0.5 with bonus 0.2 returns 0.5 * 1.2 =
            // 0.6.
            cir.setReturnValue(original * (1.0f + bonus));
        }
    }
}
