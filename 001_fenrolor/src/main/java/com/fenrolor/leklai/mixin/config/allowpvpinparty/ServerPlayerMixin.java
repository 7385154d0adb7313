/*
 * Keeps players in the same party from harming each other, as an extra check on top of the game's
 * own player-harm rule.
 */
package com.fenrolor.leklai.mixin.config.allowpvpinparty;

import com.fenrolor.leklai.feature.party.Party;
import com.fenrolor.leklai.feature.party.PartyManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayer.class)
public class ServerPlayerMixin {

	@Inject(method = "canHarmPlayer", at = @At("RETURN"), cancellable = true)
	private void blockPartyMemberAttack(Player target, CallbackInfoReturnable<Boolean> cir) {
		// Runs at RETURN, so it can only turn an allowed attack into a refused one; results that
		// are already false are left as they are.
		if (!cir.getReturnValue()) {
			return;
		}
		var self = (ServerPlayer)(Object) this;
		if (target instanceof ServerPlayer targetPlayer) {
			Party selfParty = PartyManager.getPlayerParty(self);
			// The null check keeps two players who are both outside any party from matching on
			// null; parties are compared by identity.
			if (selfParty != null && selfParty == PartyManager.getPlayerParty(targetPlayer)) {
				cir.setReturnValue(false);
			}
		}
	}
}
