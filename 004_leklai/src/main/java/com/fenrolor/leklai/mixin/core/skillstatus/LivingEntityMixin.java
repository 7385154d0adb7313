package com.fenrolor.leklai.mixin.core.skillstatus;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.class_1309;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Class-agnostic invuln-frame bypass. See {@link PlayerCCResistanceComponent#hasIFrame()}.
 * Only applies to {@link class_1657} so non-player living entities pass through untouched.
 */
@Mixin(class_1309.class)
public class LivingEntityMixin {

    @ModifyReturnValue(method = "method_5679", at = @At("RETURN"))
    public boolean isInvulnerableTo(boolean original) {
        if ((Object) this instanceof class_1657 player) {
            return original || LeklaiEntityComponents.CC_CONTROLLER.get(player).hasIFrame();
        }
        return original;
    }
}
