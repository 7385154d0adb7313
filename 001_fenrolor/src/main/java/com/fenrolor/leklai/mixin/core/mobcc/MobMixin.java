package com.fenrolor.leklai.mixin.core.mobcc;

import com.fenrolor.leklai.common.init.core.ModStatusEffects;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Freezes mobs in place while they have the Stun status: the current path is
 * stopped, horizontal velocity is cleared and the rest of the tick is cancelled.
 */
@Mixin(Mob.class)
public class MobMixin {

    @Inject(method = "serverAiStep", at = @At("HEAD"), cancellable = true)
    private void leklai$freezeOnStun(CallbackInfo ci) {
        Mob self = (Mob) (Object) this;
        if (!self.hasEffect(ModStatusEffects.STUN)) return;
        self.getNavigation().stop();
        // Vertical velocity is kept, so a stunned mob still falls.
        self.setDeltaMovement(self.getDeltaMovement().multiply(0, 1, 0));
        // Marks the changed velocity to be sent to clients.
        self.hurtMarked = true;
        // Skips the rest of the AI step, including goals, while stunned.
        ci.cancel();
    }
}
