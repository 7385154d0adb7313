package com.fenrolor.leklai.mixin.core.nutrition;

import com.fenrolor.leklai.common.component.cca.PlayerNutritionComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1936;
import net.minecraft.class_2272;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Track cake blocks being eaten (doesn't use normal eating mechanics)
 */
@Mixin(class_2272.class)
public class CakeBlockMixin {

    /**
     * Intercept cake eating (each bite is tracked)
     * Calls onEat with a dummy cake ItemStack to apply cake nutrition
     */
    @Inject(method = "method_9719", // tryEat
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_1702;method_7585(IF)V"))
    private static void onEatCake(class_1936 level, class_2338 pos, class_2680 state,
                                   class_1657 player, CallbackInfoReturnable<?> cir) {
        // method_8608() is true on the client. Skipping it keeps each bite applied once, by the
        // server. The hook sits at the method_7585 call inside method_9719, so it fires for each
        // bite that reaches that call. A fresh single cake stack stands in for the item.
        if (!level.method_8608()) {
            // Create a dummy cake ItemStack to use existing nutrition system
            class_1799 cakeStack = new class_1799(class_1802.field_17534);
            ((PlayerNutritionComponent) LeklaiEntityComponents.PLAYER_NUTRITION.get(player)).onEat(cakeStack);
        }
    }
}
