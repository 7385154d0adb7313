/*
 * Runs after class_3222.method_7256 returns. It turns a true result into false when the target is
 * also a class_3222 and PartyManager returns the same non-null Party for both players. A false
 * result is never changed.
 */
package com.fenrolor.leklai.mixin.config.allowpvpinparty;

import com.fenrolor.leklai.system.party.Party;
import com.fenrolor.leklai.system.party.PartyManager;

import net.minecraft.class_1657;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3222.class)
public class ServerPlayerMixin {
    @Inject(method = "method_7256", at = @At("RETURN"), cancellable = true)
    private void blockPartyMemberAttack(class_1657 target, CallbackInfoReturnable<Boolean> cir) {
        if (!cir.getReturnValue()) return;

        class_3222 self = (class_3222) (Object) this;

        // Check if both players are in the same party
        if (target instanceof class_3222 targetPlayer) {
            Party selfParty = PartyManager.getPlayerParty(self);
            Party targetParty = PartyManager.getPlayerParty(targetPlayer);

            // The null check stops two players without a party, who both get null, from counting
            // as one party; the parties are compared by reference.
            if (selfParty != null && selfParty == targetParty) {
                cir.setReturnValue(false);
            }
        }
    }
}
