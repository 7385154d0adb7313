package com.fenrolor.leklai.mixin.core.mobcc;

import com.fenrolor.leklai.common.init.ModStatusEffects;

import net.minecraft.class_1308;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Freezes mobs in place while they have the Stun status: the current path is
 * stopped, horizontal velocity is cleared and the rest of the tick is cancelled.
 */
@Mixin(class_1308.class)
public class MobMixin {

    @Inject(method = "method_6023", at = @At("HEAD"), cancellable = true)
    private void leklai$freezeOnStun(CallbackInfo ci) {
        class_1308 self = (class_1308) (Object) this;
        if (!self.method_6059(ModStatusEffects.STUN)) return;
        self.method_5942().method_6340();
        self.method_18799(self.method_18798().method_18805(0, 1, 0));
        self.field_6037 = true;
        ci.cancel();
    }
}
