package com.fenrolor.leklai.mixin.core.stats.agility.projectileclip;

import com.fenrolor.leklai.common.api.entity.MissingAccessor;

import net.minecraft.class_1299;
import net.minecraft.class_1665;
import net.minecraft.class_1676;
import net.minecraft.class_1937;
import net.minecraft.class_3966;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1665.class)
public abstract class AbstractArrowEntityMixin extends class_1676 {
    public AbstractArrowEntityMixin(class_1299<? extends class_1676> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Inject(method = "method_7454", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1665;method_59859(Lnet/minecraft/class_9109;Lnet/minecraft/class_1297;Lnet/minecraft/class_10583;Z)Z"), cancellable = true)
    private void onEntityHit(class_3966 entityHitResult, CallbackInfo ci) {
        if (entityHitResult.method_17782() instanceof MissingAccessor accessor) {
            if (accessor.isMissing()) ci.cancel();
        }
    }
}
