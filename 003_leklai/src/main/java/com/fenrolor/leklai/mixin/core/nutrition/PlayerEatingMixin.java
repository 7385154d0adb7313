/*
 * Passes each stack consumed through method_62831 to the player's nutrition component via onEat.
 * This only happens on the server and only for player entities. Being injected at HEAD, it runs
 * before the original method body.
 */
package com.fenrolor.leklai.mixin.core.nutrition;

import com.fenrolor.leklai.common.component.cca.PlayerNutritionComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.class_10124;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_4174;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Detect when player finishes eating food/drinking
 */
@Mixin(class_4174.class)
public class PlayerEatingMixin {

    @Inject(method = "method_62831", at = @At("HEAD"))
    private void onEatFood(class_1937 level, class_1309 entity, class_1799 stack, class_10124 consumable, CallbackInfo ci) {
        // Client-side calls return here, so nutrition only changes in the server world.
        if (level.method_8608()) return;
        if (!(entity instanceof class_1657 player)) return;

        PlayerNutritionComponent comp = LeklaiEntityComponents.PLAYER_NUTRITION.get(player);
        comp.onEat(stack);
    }
}
