package com.fenrolor.leklai.mixin.core.twohand;

import com.fenrolor.leklai.common.init.LeklaiTags;

import net.minecraft.class_1799;
import net.minecraft.class_2846;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3244.class)
public class ServerGamePacketListenerImplMixin {
    @Shadow
    public class_3222 field_14140;

    @Inject(method = "method_12066", at = @At("HEAD"), cancellable = true)
    private void preventTwoHandedSwap(class_2846 packet, CallbackInfo ci) {
        if (packet.method_12363() == class_2846.class_2847.field_12969) {
            class_1799 mainHand = field_14140.method_6047();
            if (mainHand.method_31573(LeklaiTags.Items.TWO_HAND_WEAPONS)) {
                ci.cancel();
            }
        }
    }
}
