/*
 * Feeds non-food consumables, such as drinks, into the player's nutrition component when an item's
 * consume step starts on the server. Items with a food component are left to the food hook, and
 * items without nutrition data are ignored. A water potion may first roll contamination based on
 * the purity stored on the stack, and then the stack's nutrition is applied through onEat.
 */
package com.fenrolor.leklai.mixin.core.nutrition;

import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.common.component.cca.PlayerNutritionComponent;
import com.fenrolor.leklai.common.data.FoodNutritionDataEntry;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.nutrition.WaterPurity;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Consumable.class)
public class DrinkingMixin {

    @Inject(method = "onConsume", at = @At("HEAD"))
    private void onDrinkItem(Level level, LivingEntity entity, ItemStack stack,
                              CallbackInfoReturnable<ItemStack> cir) {
        // Only server-side players are tracked; the client and other living entities pass through
        // untouched.
        if (level.isClientSide() || !(entity instanceof Player player)) return;
        // Skip food — the onEat hook in PlayerEatingMixin handles food
        if (stack.has(DataComponents.FOOD)) return;
        if (!FoodNutritionDataEntry.hasNutritionData(level.registryAccess(), stack.getItem())) return;

        PlayerNutritionComponent comp = LeklaiEntityComponents.PLAYER_NUTRITION.get(player);
        LeklaiServerConfig config = LeklaiServerConfig.getInstance();

        // Purity-based contamination
        if (stack.is(Items.POTION) && config.enableWaterPurity && config.enableContamination) {
            PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
            if (contents != null && contents.is(Potions.WATER)) {
                int purity = WaterPurity.getFromStack(stack);
                // A negative purity is skipped, and a zero chance skips the roll, so only water
                // that has some chance can contaminate.
                if (purity >= 0) {
                    float contamChance = WaterPurity.getContaminationChance(purity);
                    if (contamChance > 0f) {
                        comp.rollContamination(contamChance);
                    }
                }
            }
        }

        // Nutrition is applied whether or not a contamination roll happened.
        comp.onEat(stack);
    }
}
