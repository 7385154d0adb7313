/*
 * Speeds up bow charging for players by inflating the tick count that method_7840 passes to
 * method_7722. The wrapper reads the agility stat from the LIVING_LEVEL component and converts it
 * to a bonus with LivingEntityUtil. It then forwards the scaled count through the original
 * operation, so other wrappers on the same call still apply.
 */
package com.fenrolor.leklai.mixin.core.stats.agility.bowdrawspeed;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.util.LivingEntityUtil;
import com.fenrolor.leklai.system.stat.StatTypes;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1753;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Scales the use ticks passed to {@link class_1753#method_7722} by
 * {@code 1 + bonus}, where the bonus comes from the player's agility stat.
 * Higher agility means the bow reaches full charge sooner.
 */
@Mixin(class_1753.class)
public class BowItemMixin {

    @WrapOperation(
            method = "method_7840",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1753;method_7722(I)F")
    )
    private float fastChargeBow(int useTicks, Operation<Float> original,
                                class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
        // Non-player users reach method_7722 with their tick count unchanged.
        if (user instanceof class_1657 player) {
            float agi = LeklaiEntityComponents.LIVING_LEVEL.get(player).getStatValue(StatTypes.AGILITY);
            float bonus = LivingEntityUtil.bowDrawSpeedBonusFromAgilityStat(agi);
            // The cast truncates: 10 ticks with a bonus of 0.25 gives 12.5, which is passed as 12.
            // A bonus of 0 leaves the count unchanged.
            int scaled = (int) (useTicks * (1f + bonus));
            return original.call(scaled);
        }
        return original.call(useTicks);
    }
}
