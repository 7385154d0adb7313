package com.fenrolor.leklai.mixin.core.nutrition;

import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.common.component.cca.PlayerNutritionComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Feed vanilla player exhaustion into the Leklai exhaustion accumulator on the logical server,
 * so hunger drain follows player activity.
 *
 * This is only a *feeder*: it adds exhaustion; the actual deduction is handled by
 * {@link PlayerNutritionComponent}. Gated on {@code enableNutritionSystem} so vanilla hunger
 * stays untouched when the system is off.
 */
@Mixin(class_1657.class)
public class ExhaustionHookMixin {

    /**
     * At HEAD this sees the raw amount before method_7322 uses it. Vanilla handling continues
     * afterwards.
     */
    @Inject(method = "method_7322", at = @At("HEAD")) // addExhaustion
    private void onExhaustion(float amount, CallbackInfo ci) {
        if (!LeklaiServerConfig.getInstance().enableNutritionSystem) return;
        class_1657 self = (class_1657) (Object) this;
        // Skipping the client keeps each amount added once, on the server.
        if (self.method_73183().method_8608()) return; // logical server only
        PlayerNutritionComponent nutrition = LeklaiEntityComponents.PLAYER_NUTRITION.get(self);
        // Forwarded without a sign or range check, so zero or any other value vanilla passes
        // arrives unchanged.
        nutrition.addExhaustion(amount);
    }
}
