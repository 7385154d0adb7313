/*
 * Sends each food a player eats on the server to the nutrition component's onEat. The drink hook
 * skips items that carry a food component, so food reaches onEat only through this hook.
 */
package com.fenrolor.leklai.mixin.core.nutrition;

import com.fenrolor.leklai.common.component.cca.PlayerNutritionComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks into eating to track macronutrients.
 * Injects at HEAD of onConsume, before vanilla applies the food.
 */
@Mixin(FoodProperties.class)
public class PlayerEatingMixin {

    @Inject(method = "onConsume", at = @At("HEAD"))
    private void onEatFood(Level level, LivingEntity entity, ItemStack stack,
                            Consumable consumable, CallbackInfo ci) {
        // Client calls and non-player entities are ignored. Unlike the other nutrition hooks, this
        // one checks no config flag and no nutrition data before calling onEat.
        if (level.isClientSide() || !(entity instanceof Player player)) return;

        PlayerNutritionComponent comp = LeklaiEntityComponents.PLAYER_NUTRITION.get(player);
        comp.onEat(stack);
    }
}
