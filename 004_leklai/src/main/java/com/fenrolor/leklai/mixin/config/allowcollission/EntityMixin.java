package com.fenrolor.leklai.mixin.config.allowcollission;

import com.fenrolor.leklai.LeklaiServerConfig;

import net.minecraft.class_1297;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1297.class)
public abstract class EntityMixin {
    @Inject(method = "method_30949", at = @At("HEAD"), cancellable = true)
    private void canCollideWith(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        class_1297 thisEntity = (class_1297)(Object)this;

        if(thisEntity instanceof class_1309 livingEntity) {
            if (entity instanceof class_1309 && entity.method_5805()) {
                if (!LeklaiServerConfig.getInstance().allowCollide) return;

                if (!livingEntity.method_6123()) {
                    cir.setReturnValue(true);
                } else {
                    cir.setReturnValue(false);
                }
            }
        }
    }
}
