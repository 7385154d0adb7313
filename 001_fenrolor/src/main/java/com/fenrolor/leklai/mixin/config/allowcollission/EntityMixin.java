/*
 * Injects at the head of Entity.canCollideWith so that, while allowCollide in LeklaiServerConfig
 * is on, a living entity reports a collision with any other living entity that is alive, but no
 * collision while its own auto spin attack is active. In every other case the original method
 * decides.
 */
package com.fenrolor.leklai.mixin.config.allowcollission;

import com.fenrolor.leklai.LeklaiServerConfig;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class EntityMixin {
    @Inject(method = "canCollideWith", at = @At("HEAD"), cancellable = true)
    private void canCollideWith(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // The cast through Object is how the mixin reaches the instance it is merged into.
        Entity thisEntity = (Entity)(Object)this;

        if(thisEntity instanceof LivingEntity livingEntity) {
            if (entity instanceof LivingEntity && entity.isAlive()) {
                // Returning without setting a value leaves cir unchanged, so the original check
                // still runs when the setting is off.
                if (!LeklaiServerConfig.getInstance().allowCollide) return;

                if (!livingEntity.isAutoSpinAttack()) {
                    cir.setReturnValue(true);
                } else {
                    cir.setReturnValue(false);
                }
            }
        }
    }
}
