/*
 * Tests what the client's party manager holds as the server invites Bob, lets him join, syncs
 * member state on a 20-tick beat and kicks him. Bob joins first, so he is the client's player, and
 * each check reads his client-side view.
 */
package com.fenrolor.leklai.feature.party;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.command.PartyCommandTest;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class PartyManagerTest {
    @Test
    void theClientGetsTheInviteAndThePartyAndItsMembersEveryTwentyTicks() {
        TestGame game = new TestGame();
        ServerPlayer bob = game.join("SyBob"); // this client's player
        ServerPlayer alice = game.join("SyAlice");
        // Both players learn the basic skill at level 10 through the party command test's helper
        // before any party command is run.
        PartyCommandTest.learnBasicSkill(game, alice, 10);
        PartyCommandTest.learnBasicSkill(game, bob, 10);
        game.run(alice, "party create");

        game.run(alice, "party invite SyBob");
        assertTrue(ClientPartyManager.hasPendingInvite());
        assertEquals("SyAlice", ClientPartyManager.getPendingInviterName());
        assertEquals(alice.getUUID(), ClientPartyManager.getPendingInviteFrom());
        // The invite was sent in the same tick, so at most a second of its countdown has gone.
        assertTrue(ClientPartyManager.getPendingInviteSecondsRemaining() >= 59);

        game.run(bob, "party accept");
        assertTrue(ClientPartyManager.isInParty());
        assertFalse(ClientPartyManager.isLeader());
        assertTrue(ClientPartyManager.isLeader(alice.getUUID()));
        // The leader is listed first, then the member who accepted.
        assertEquals(List.of("SyAlice", "SyBob"), ClientPartyManager.getMembers().stream().map(PartyMemberData::name).toList());

        // the periodic sync carries the members' state: find its beat, then it comes every 20 ticks
        alice.setHealth(7);
        // The loop finds the tick on which the periodic sync lands, and the 20-tick cap stops it
        // from spinning forever if no sync ever arrives.
        int waited = 0;
        while (ClientPartyManager.getMember(alice.getUUID()).health() != 7 && waited < 20) {
            game.tick(1);
            waited++;
        }
        assertEquals(7, ClientPartyManager.getMember(alice.getUUID()).health());
        alice.setHealth(5);
        // 19 ticks after a sync the client still holds the old health; the 20th tick brings the
        // new value.
        game.tick(19);
        assertEquals(7, ClientPartyManager.getMember(alice.getUUID()).health());
        game.tick(1);
        assertEquals(5, ClientPartyManager.getMember(alice.getUUID()).health());

        game.run(alice, "party kick SyBob");
        // Once Bob is kicked, the client clears both its party flag and its member list.
        assertFalse(ClientPartyManager.isInParty());
        assertTrue(ClientPartyManager.getMembers().isEmpty());
    }
}
