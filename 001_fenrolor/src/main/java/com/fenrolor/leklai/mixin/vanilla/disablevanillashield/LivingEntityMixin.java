/*
 * For players only, and only while the server config flag is set, makes applyItemBlocking return 0
 * before its vanilla body runs. All other living entities, and players when the flag is off, keep
 * vanilla blocking.
 */
package com.fenrolor.leklai.mixin.vanilla.disablevanillashield;

import com.fenrolor.leklai.LeklaiServerConfig;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {
    @Inject(method = "applyItemBlocking", at = @At("HEAD"), cancellable = true)
    private void disableVanillaShield(ServerLevel level, DamageSource source, float damage, CallbackInfoReturnable<Float> cir) {
        // The cast through Object is how mixin code refers to the target instance.
        if ((LivingEntity) (Object)this instanceof Player && LeklaiServerConfig.getInstance().disableVanillaShield) {
            cir.setReturnValue(0f);
        }
    }
}
