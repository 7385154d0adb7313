/*
 * Forces method_76458 on the player to return false while hydration is below 30% of its maximum,
 * which blocks sprinting. This only happens when both the nutrition system and macronutrients are
 * enabled; otherwise the original result stands.
 */
package com.fenrolor.leklai.mixin.core.nutrition;

import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.common.component.cca.PlayerNutritionComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Prevent sprinting when severely dehydrated.
 */
@Mixin(class_1657.class)
public abstract class DehydrationSprintMixin {

    @Inject(method = "method_76458", at = @At("HEAD"), cancellable = true)
    private void leklai$preventSprintWhenDehydrated(CallbackInfoReturnable<Boolean> cir) {
        LeklaiServerConfig config = LeklaiServerConfig.getInstance();
        if (!config.enableNutritionSystem || !config.enableMacronutrients) return;

        class_1657 player = (class_1657)(Object) this;
        PlayerNutritionComponent comp = LeklaiEntityComponents.PLAYER_NUTRITION.get(player);
        // A zero or negative maximum counts as full hydration (1.0), which avoids dividing by zero
        // and never blocks sprinting.
        double hydrationPct = comp.getMaxHydration() > 0 ? comp.getHydration() / comp.getMaxHydration() : 1.0;
        if (hydrationPct < 0.30) {
            cir.setReturnValue(false);
        }
    }
}
