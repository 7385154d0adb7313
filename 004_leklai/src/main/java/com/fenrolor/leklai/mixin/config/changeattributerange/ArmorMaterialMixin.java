/*
 * Rebuilds the class_9285 returned by class_1741.method_63993. Each entry is copied with its
 * comp_2395, comp_2396 and comp_2397 values, except entries whose comp_2395 equals
 * class_5134.field_23725, which are dropped.
 */
package com.fenrolor.leklai.mixin.config.changeattributerange;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.class_1741;
import net.minecraft.class_5134;
import net.minecraft.class_9285;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1741.class)
public class ArmorMaterialMixin {

    @ModifyReturnValue(method = "method_63993", at = @At("RETURN"))
    private class_9285 removeArmorToughness(class_9285 original) {
        class_9285.class_9286 builder = class_9285.method_57480();

        // If comp_2393 is empty, nothing is added before method_57486 builds the result.
        for (class_9285.class_9287 entry : original.comp_2393()) {
            if (!entry.comp_2395().equals(class_5134.field_23725)) {
                builder.method_57487(entry.comp_2395(), entry.comp_2396(), entry.comp_2397());
            }
        }

        return builder.method_57486();
    }
}
