/*
 * Tracks nutrition at the start of method_62847 when a player drinks a stack, on the server only.
 * Stacks carrying component field_50075, or items with no nutrition data in the registry, are
 * ignored. For field_8574 stacks holding field_8991 contents, with purity and contamination
 * enabled, the purity stamped on the stack sets a contamination chance that is rolled first. onEat
 * then runs whether or not a roll happened.
 */
package com.fenrolor.leklai.mixin.core.nutrition;

import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.common.component.cca.PlayerNutritionComponent;
import com.fenrolor.leklai.common.data.FoodNutritionDataEntry;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.nutrition.WaterPurity;

import net.minecraft.class_10124;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_1937;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Inject nutrition tracking and water contamination when drinkable items are consumed
 */
@Mixin(class_10124.class)
public class DrinkingMixin {

    @Inject(method = "method_62847", at = @At("HEAD"))
    private void onDrinkItem(class_1937 level, class_1309 entity, class_1799 stack, CallbackInfoReturnable<class_1799> cir) {
        if (level.method_8608()) return;
        if (!(entity instanceof class_1657 player)) return;

        // Stacks with component field_50075 return here, so onEat in this method only covers
        // stacks without it.
        if (stack.method_57826(class_9334.field_50075)) return;

        if (!FoodNutritionDataEntry.hasNutritionData(level.method_30349(), stack.method_7909())) return;

        PlayerNutritionComponent comp = LeklaiEntityComponents.PLAYER_NUTRITION.get(player);

        LeklaiServerConfig config = LeklaiServerConfig.getInstance();
        if (stack.method_31574(class_1802.field_8574) && config.enableWaterPurity && config.enableContamination) {
            class_1844 contents = stack.method_58694(class_9334.field_49651);
            if (contents != null && contents.method_57401(class_1847.field_8991)) {
                int purity = WaterPurity.getFromStack(stack);
                // A negative purity skips the roll; only zero or higher is looked up.
                if (purity >= 0) {
                    float contamChance = WaterPurity.getContaminationChance(purity);
                    // A chance of zero or less never rolls.
                    if (contamChance > 0) {
                        comp.rollContamination(contamChance);
                    }
                }
            }
        }
        // Runs for every stack that passed the earlier checks, before the original method body.
        comp.onEat(stack);
    }
}
