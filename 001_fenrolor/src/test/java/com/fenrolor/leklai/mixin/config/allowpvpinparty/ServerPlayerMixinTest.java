/*
 * Checks the party PvP handler that runs at the return of canHarmPlayer. Between members of one
 * party, a true result becomes false; pairs with an outsider keep the game's answer, and a false
 * answer stays false. Once one player leaves the party through the party command, the game's
 * answer is kept again.
 */
package com.fenrolor.leklai.mixin.config.allowpvpinparty;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.WovenMixin;
import com.fenrolor.leklai.common.command.PartyCommandTest;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class ServerPlayerMixinTest {
    /** What canHarmPlayer returns with the mixin's handler run at its return, the game having said {@code vanilla}. */
    private static boolean canHarm(ServerPlayer attacker, ServerPlayer target, boolean vanilla) {
        // Each call weaves a fresh copy of the attacker and passes the game's answer in as the
        // return value that the handler may overwrite.
        ServerPlayer woven = WovenMixin.weave(ServerPlayerMixin.class, attacker);
        CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("canHarmPlayer", true, vanilla);
        WovenMixin.call(woven, "blockPartyMemberAttack", target, cir);
        return cir.getReturnValue();
    }

    @Test
    void partyMembersCannotHarmEachOtherButOthersStillCan() {
        TestGame game = new TestGame();
        ServerPlayer[] p = PartyCommandTest.party(game, "PvAlice", "PvBob");
        ServerPlayer carol = game.join("PvCarol");

        assertEquals(false, canHarm(p[0], p[1], true));
        assertEquals(false, canHarm(p[1], p[0], true));
        assertEquals(true, canHarm(p[0], carol, true));
        assertEquals(true, canHarm(carol, p[1], true));
        assertEquals(false, canHarm(carol, p[1], false)); // PvP off stays off

        game.run(p[1], "party leave");
        assertEquals(true, canHarm(p[0], p[1], true));
    }
}
