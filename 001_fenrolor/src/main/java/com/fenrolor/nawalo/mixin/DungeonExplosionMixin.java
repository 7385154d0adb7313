/*
 * Makes explosions in the dungeon dimension leave blocks in place. getBlockInteraction is
 * intercepted at its start and, for that dimension, answers KEEP. Setting the return value on a
 * cancellable callback skips the original method, so its usual choice of block handling never runs
 * there. Other dimensions keep normal behaviour.
 */
package com.fenrolor.nawalo.mixin;

import com.fenrolor.nawalo.common.Nawalo;

import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ServerExplosion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerExplosion.class)
public class DungeonExplosionMixin {

    @Inject(method = "getBlockInteraction", at = @At("HEAD"), cancellable = true)
    private void keepBlocksInDungeon(CallbackInfoReturnable<Explosion.BlockInteraction> cir) {
        ServerExplosion self = (ServerExplosion) (Object) this;
        if (self.level().dimension().equals(Nawalo.DUNGEON_WORLD)) {
            cir.setReturnValue(Explosion.BlockInteraction.KEEP);
        }
    }
}
