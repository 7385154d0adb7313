/*
 * When disableMilkClearEffects is set, cancels the clear-all-status-effects consume effect before
 * it runs and reports it as not applied, so no status effects are removed. The check looks only at
 * the config flag, so it covers every item that uses this consume effect, not just milk.
 */
package com.fenrolor.leklai.mixin.core.nutrition;

import com.fenrolor.leklai.LeklaiServerConfig;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.consume_effects.ClearAllStatusEffectsConsumeEffect;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ClearAllStatusEffectsConsumeEffect.class)
public class MilkClearEffectMixin {

    @Inject(method = "apply", at = @At("HEAD"), cancellable = true)
    private void leklai$preventClearNutritionEffects(Level level, ItemStack stack,
                                                      LivingEntity user,
                                                      CallbackInfoReturnable<Boolean> cir) {
        if (LeklaiServerConfig.getInstance().disableMilkClearEffects) {
            cir.setReturnValue(false);
        }
    }
}
