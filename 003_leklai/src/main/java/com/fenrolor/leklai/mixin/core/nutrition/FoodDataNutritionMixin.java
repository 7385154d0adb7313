package com.fenrolor.leklai.mixin.core.nutrition;

import com.fenrolor.leklai.LeklaiServerConfig;

import net.minecraft.class_1702;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Holds the vanilla hunger fields at fixed values on the server while the nutrition system
 * is enabled (food level 17, saturation 5).
 */
@Mixin(class_1702.class)
public class FoodDataNutritionMixin {
    @Shadow
    private int field_7756; // foodLevel backing field

    @Shadow
    private float field_7753; // saturation backing field

    /**
     * Reset vanilla hunger at the start of every update when the nutrition system is enabled.
     */
    @Inject(method = "method_7588", at = @At("HEAD"))
    private void freezeVanillaHunger(class_3222 serverPlayer, CallbackInfo ci) {
        if (!LeklaiServerConfig.getInstance().enableNutritionSystem) return;
        // These values are written at the start of every method_7588 call, so the rest of that
        // update sees 17 and 5. Any change made between calls is overwritten at the next call.
        // When disabled, the fields are left alone.
        field_7756 = 17;
        field_7753 = 5.0F;
    }
}
