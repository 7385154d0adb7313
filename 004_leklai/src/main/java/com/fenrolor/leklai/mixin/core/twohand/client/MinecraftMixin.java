package com.fenrolor.leklai.mixin.core.twohand.client;

import com.fenrolor.leklai.common.init.LeklaiTags;

import net.minecraft.class_1799;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_746;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_310.class)
public class MinecraftMixin {
    @Shadow @Nullable public class_746 field_1724;
    @Shadow @Final public class_315 field_1690;

    @Redirect(method = "method_1508", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_304;method_1436()Z"))
    private boolean preventOffhandSwap(class_304 keyMapping) {
        boolean clicked = keyMapping.method_1436();
        if (clicked && keyMapping == field_1690.field_1831 && field_1724 != null) {
            class_1799 mainHand = field_1724.method_6047();
            if (mainHand.method_31573(LeklaiTags.Items.TWO_HAND_WEAPONS)) {
                return false;
            }
        }
        return clicked;
    }
}
