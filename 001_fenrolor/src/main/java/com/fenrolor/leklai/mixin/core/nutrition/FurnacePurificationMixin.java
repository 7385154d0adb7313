/*
 * Turns furnace smelting of potions into water purification. The canBurn hook narrows vanilla's
 * answer so that potions other than plain water cannot be smelted, whatever the purity setting.
 * When water purity is enabled, the burn hook runs after vanilla fills the output slot, rewrites
 * any output potion to water and stamps it with the purified level.
 */
package com.fenrolor.leklai.mixin.core.nutrition;

import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.system.nutrition.WaterPurity;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractFurnaceBlockEntity.class)
public class FurnacePurificationMixin {

    /**
     * Prevent non-water potions from being smelted.
     * Only water potions can be smelted for boiling purification.
     * This check is independent of enableWaterPurity.
     */
    @Inject(method = "canBurn", at = @At("RETURN"), cancellable = true)
    private static void leklai$restrictPotionSmelting(
            NonNullList<ItemStack> items, int maxStackSize,
            ItemStack burnResult, CallbackInfoReturnable<Boolean> cir) {

        // A false result from vanilla is kept, so this hook can only veto smelting, never allow
        // it. Inputs in slot 0 that are not potions are untouched.
        if (!cir.getReturnValueZ()) return;

        ItemStack inputStack = items.getFirst();
        if (!inputStack.is(Items.POTION)) return;

        PotionContents contents = inputStack.get(DataComponents.POTION_CONTENTS);
        // A potion with no contents, or of any other potion type, is refused.
        if (contents == null || !contents.is(Potions.WATER)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * After smelting, ensure the output is a water potion and set purity to PURIFIED.
     * Only runs if enableWaterPurity is true.
     */
    @Inject(method = "burn", at = @At("RETURN"))
    private static void leklai$stampPurifiedOutput(
            NonNullList<ItemStack> items, ItemStack inputItemStack,
            ItemStack result, CallbackInfo ci) {

        if (!LeklaiServerConfig.getInstance().enableWaterPurity) return;

        // Slot 2 holds the smelting result; outputs that are not potions are left alone.
        ItemStack output = items.get(2);
        if (!output.is(Items.POTION)) return;

        PotionContents contents = output.get(DataComponents.POTION_CONTENTS);
        if (contents == null || !contents.is(Potions.WATER)) {
            // Non-water contents are replaced with plain water before purity is stamped, so each
            // output potion that reaches this step ends as purified water.
            output.set(DataComponents.POTION_CONTENTS, new PotionContents(Potions.WATER));
        }

        WaterPurity.setOnStack(output, WaterPurity.PURIFIED.getLevel());
    }
}
