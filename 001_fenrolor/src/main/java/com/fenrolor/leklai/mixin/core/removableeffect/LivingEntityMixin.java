/*
 * Injects at the head of two class_1309 methods, so effects implementing EffectRemoval get
 * onRemoved before the target method's own body runs. Both hooks act only when
 * self.method_73183().method_8608() is false. One fires when an effect is passed with
 * reapplyEffect true; the other fires once for each instance in the collection it receives.
 */
package com.fenrolor.leklai.mixin.core.removableeffect;

import com.fenrolor.leklai.common.statuseffect.EffectRemoval;

import java.util.Collection;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1309;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
public class LivingEntityMixin {
    @Inject(method = "method_6009", at = @At("HEAD"))
    private void oEffectUpgraded(class_1293 effect, boolean reapplyEffect, @Nullable class_1297 source, CallbackInfo ci) {
        // The mixin class is not a subtype of the target at compile time, so the cast goes through
        // Object to get a typed reference to the entity.
        class_1309 self = (class_1309) (Object) this;
        if (reapplyEffect && !self.method_73183().method_8608()) {
            class_1291 statusEffect = effect.method_5579().comp_349();
            if (statusEffect instanceof EffectRemoval effectRemoval) {
                effectRemoval.onRemoved(self);
            }
        }
    }

    @Inject(method = "method_6129", at = @At("HEAD"))
    private void onEffectRemoved(Collection<class_1293> collection, CallbackInfo ci) {
        class_1309 self = (class_1309) (Object) this;
        if (self.method_73183().method_8608()) return;

        for (class_1293 mobEffectInstance : collection) {
            class_1291 statusEffect = mobEffectInstance.method_5579().comp_349();
            if (statusEffect instanceof EffectRemoval effectRemoval) {
                effectRemoval.onRemoved(self);
            }
        }
    }
}
