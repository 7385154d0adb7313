/*
 * Copies each server-side food exhaustion a player causes into the nutrition component while the
 * nutrition system is enabled. The injection does not cancel, so vanilla exhaustion still applies
 * alongside it.
 */
package com.fenrolor.leklai.mixin.core.nutrition;

import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.common.component.cca.PlayerNutritionComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public class ExhaustionHookMixin {

    @Inject(method = "causeFoodExhaustion", at = @At("HEAD"))
    private void onExhaustion(float amount, CallbackInfo ci) {
        if (!LeklaiServerConfig.getInstance().enableNutritionSystem) return;
        Player self = (Player) (Object) this;
        // Client calls are ignored, so only the server's component accumulates exhaustion.
        if (self.level().isClientSide()) return;

        PlayerNutritionComponent nutrition = LeklaiEntityComponents.PLAYER_NUTRITION.get(self);
        nutrition.addExhaustion(amount);
    }
}
