package com.fenrolor.leklai.mixin.core.nutrition;

import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.system.nutrition.WaterPurity;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_1874;
import net.minecraft.class_2371;
import net.minecraft.class_2609;
import net.minecraft.class_5455;
import net.minecraft.class_8786;
import net.minecraft.class_9334;
import net.minecraft.class_9696;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Furnace-based water purification: smelting a water potion yields purified water.
 */
@Mixin(class_2609.class)
public class FurnacePurificationMixin {

    /**
     * Allow a potion to be smelted only when it is a plain water potion; any other potion is rejected.
     */
    @Inject(method = "method_11192", at = @At("RETURN"), cancellable = true)
    private static void leklai$restrictPotionSmelting(class_5455 registryAccess,
                                                      class_8786<? extends class_1874> recipe,
                                                      class_9696 input,
                                                      class_2371<class_1799> items,
                                                      int maxStackSize,
                                                      CallbackInfoReturnable<Boolean> cir) {
        // Running at RETURN, this can only tighten the decision. A false from method_11192 is
        // never turned into true.
        if (!cir.getReturnValueZ()) return; // some other check already rejected — leave it

        // Only the first slot is checked. Inputs other than field_8574 keep the original result.
        class_1799 inputStack = items.getFirst();
        if (!inputStack.method_31574(class_1802.field_8574)) return; // only gate potions

        class_1844 contents = inputStack.method_58694(class_9334.field_49651);
        // Missing contents counts as not water, so such a potion is refused. This gate is not tied
        // to enableWaterPurity, so it holds even when purity is off.
        if (contents == null || !contents.method_57401(class_1847.field_8991)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Stamp {@link WaterPurity#PURIFIED} on the smelted output (and guarantee it is clean water).
     */
    @Inject(method = "method_11203", at = @At("RETURN")) // craftRecipe
    private static void leklai$stampPurifiedOutput(class_5455 registryAccess,
                                                   class_8786<? extends class_1874> recipe,
                                                   class_9696 input,
                                                   class_2371<class_1799> items,
                                                   int maxStackSize,
                                                   CallbackInfoReturnable<Boolean> cir) {
        // A false result means nothing was produced, so the output slot is left as it is.
        if (!cir.getReturnValueZ()) return; // craft failed — nothing to stamp
        if (!LeklaiServerConfig.getInstance().enableWaterPurity) return;

        // Index 2 is read as the result slot, while index 0 is the input checked above.
        class_1799 output = items.get(2); // output slot
        // Outputs of other recipes that are not field_8574 are left untouched.
        if (!output.method_31574(class_1802.field_8574)) return;

        class_1844 contents = output.method_58694(class_9334.field_49651);
        // Contents are replaced before stamping, so the purity stamp always sits on field_8991
        // contents whatever the recipe produced.
        if (contents == null || !contents.method_57401(class_1847.field_8991)) {
            // Guarantee the output is the clean Water potion before stamping.
            output.method_57379(class_9334.field_49651, new class_1844(class_1847.field_8991));
        }
        WaterPurity.setOnStack(output, WaterPurity.PURIFIED.getLevel());
    }

}
