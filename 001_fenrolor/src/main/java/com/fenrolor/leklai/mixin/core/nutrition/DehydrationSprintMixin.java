/*
 * Makes the vanilla check for sprinting and other exhausting moves fail when the player's
 * nutrition component reports no glycogen or low hydration. It only forces false. When neither
 * condition holds, or when nutrition or macronutrients are disabled in config, the vanilla check
 * runs unchanged.
 */
package com.fenrolor.leklai.mixin.core.nutrition;

import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.common.component.cca.PlayerNutritionComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class DehydrationSprintMixin {

    /**
     * Prevent sprinting/exertion when hydration is below 30% or glycogen is depleted.
     */
    @Inject(method = "hasEnoughFoodToDoExhaustiveManoeuvres", at = @At("HEAD"), cancellable = true)
    private void leklai$preventSprintWhenExhausted(CallbackInfoReturnable<Boolean> cir) {
        LeklaiServerConfig config = LeklaiServerConfig.getInstance();
        if (!config.enableNutritionSystem || !config.enableMacronutrients) return;

        Player player = (Player) (Object) this;
        PlayerNutritionComponent comp = LeklaiEntityComponents.PLAYER_NUTRITION.get(player);

        // Depleted glycogen blocks exertion before hydration is looked at.
        if (comp.getGlycogen() <= 0) {
            cir.setReturnValue(false);
            return;
        }

        // A zero max hydration counts as full, which avoids dividing by zero. With 25 of 100, the
        // ratio 0.25 falls under 0.3 and exertion is refused.
        double hydrationPct = comp.getMaxHydration() > 0
                ? comp.getHydration() / comp.getMaxHydration() : 1.0;
        if (hydrationPct < 0.3) {
            cir.setReturnValue(false);
        }
    }
}
