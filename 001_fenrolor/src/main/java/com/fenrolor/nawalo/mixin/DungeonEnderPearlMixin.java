/*
 * Removes ender pearls that hit anything inside the dungeon dimension. At the start of onHit the
 * pearl is discarded and the rest of onHit is cancelled, so none of its hit handling runs; in
 * other dimensions onHit runs unchanged.
 */
package com.fenrolor.nawalo.mixin;

import com.fenrolor.nawalo.common.Nawalo;

import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ThrownEnderpearl.class)
public class DungeonEnderPearlMixin {

    @Inject(method = "onHit", at = @At("HEAD"), cancellable = true)
    private void cancelInDungeon(HitResult hitResult, CallbackInfo ci) {
        // Casting through Object gives typed access to the pearl instance this mixin is merged
        // into.
        ThrownEnderpearl self = (ThrownEnderpearl) (Object) this;
        if (self.level().dimension().equals(Nawalo.DUNGEON_WORLD)) {
            self.discard();
            ci.cancel();
        }
    }
}
