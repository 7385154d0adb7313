/*
 * Tests the party and leklai party commands end to end, through player-run commands and the chat
 * lines each player receives. It covers create, invite, accept, decline, list, transfer, kick,
 * leave, disband and help, along with the leader rule, invite expiry and the size limit.
 * learnBasicSkill raises a player's Basic Skill the way a client would: it sets class points from
 * the console, then sends the batch-learn payload. Each test brings every player to Basic Skill 10
 * before any party command. party builds a ready party from names, and last reads a player's
 * latest message, or an empty string.
 */
package com.fenrolor.leklai.common.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.init.impl.LeklaiClassesSkill;
import com.fenrolor.leklai.common.network.server.SkillActionPayloadC2S;
import com.fenrolor.leklai.feature.party.Party;
import com.fenrolor.leklai.feature.party.PartyManager;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

public class PartyCommandTest {
    /**
     * The player's Basic Skill goes up to {@code level} as a player does it: class points to spend, then the skill
     * tree's batch learn sent by the player's client.
     */
    public static void learnBasicSkill(TestGame game, ServerPlayer player, int level) {
        // The current Basic Skill level. Only the difference is granted: 1 held and a target of 10
        // sets 9 points. Math.max keeps the count at 0 when the player is already at or past the
        // target.
        int have = LeklaiEntityComponents.PLAYER_CLASS.get(player).getSkillLevel(LeklaiClassesSkill.BASIC_SKILL.id());
        game.console("leklai level class points set " + Math.max(0, level - have) + " " + player.getScoreboardName());
        // The batch-learn payload goes out from the player's client, and the points just set are
        // what it has to spend.
        game.clientSend(player, new SkillActionPayloadC2S(SkillActionPayloadC2S.Action.BATCH_LEARN, LeklaiClassesSkill.BASIC_SKILL.id()));
    }

    /** Players with the Basic Skill at 10; the first also creates a party the others join. */
    public static ServerPlayer[] party(TestGame game, String... names) {
        ServerPlayer[] players = new ServerPlayer[names.length];
        for (int i = 0; i < names.length; i++) {
            players[i] = game.join(names[i]);
            // Every player, the leader included, gets the skill before the party is created.
            learnBasicSkill(game, players[i], 10);
        }
        // The first name creates the party, and each other player is invited by the first and
        // accepts. The order of names therefore decides the leader.
        game.run(players[0], "party create");
        for (int i = 1; i < names.length; i++) {
            game.run(players[0], "party invite " + names[i]);
            game.run(players[i], "party accept");
        }
        return players;
    }

    private static String last(ServerPlayer player) {
        var messages = TestGame.messages(player);
        // Returns an empty string when the player has had no message, since getLast on an empty
        // list would throw. The assertion then fails instead of erroring.
        return messages.isEmpty() ? "" : messages.getLast();
    }

    @Test
    void aPartyIsCreatedJoinedListedHandedOverAndDisbanded() {
        TestGame game = new TestGame();
        ServerPlayer bob = game.join("PtBob");
        ServerPlayer alice = game.join("PtAlice");
        game.console("leklai level class points set 9 PtBob"); // the Basic Skill starts at 1
        SkillActionPayloadC2S.sendBatchLearn(LeklaiClassesSkill.BASIC_SKILL.id()); // from the client: PtBob's skill tree
        learnBasicSkill(game, alice, 10);

        // The words after create become the party name. The command returns 1 on success and 0 on
        // each refusal checked in these tests.
        assertEquals(1, game.run(alice, "party create Night Owls"));
        assertTrue(last(alice).startsWith("Party 'Night Owls' created!"));
        assertEquals(1, game.run(alice, "party invite PtBob"));
        assertTrue(last(bob).startsWith("PtAlice invited you to join their party 'Night Owls'."));
        assertEquals(1, game.run(bob, "party accept"));
        assertEquals("PtBob joined the party.", last(alice));
        assertEquals("You joined the party 'Night Owls'.", last(bob));

        assertEquals(1, game.run(bob, "party list"));
        // The list shows the name, the member count over the size limit, the leader marked with a
        // star, then each other member.
        assertEquals("§6Night Owls §7(2/" + Party.maxPartySize + "):\n§e★ §aPtAlice §7(Leader)\n§7• §aPtBob", last(bob));

        // Transfer is reached here as leklai party transfer, while the next test uses party
        // transfer.
        assertEquals(1, game.run(alice, "leklai party transfer PtBob"));
        assertEquals("PtBob is now the party leader.", last(alice));
        assertTrue(PartyManager.getPlayerParty(bob).isLeader(bob.getUUID()));

        // After the handover bob is leader and may kick alice, who is then in no party.
        assertEquals(1, game.run(bob, "party kick PtAlice"));
        assertEquals("You have been kicked from the party.", last(alice));
        assertNull(PartyManager.getPlayerParty(alice));

        assertEquals(1, game.run(bob, "party disband"));
        assertEquals("The party has been disbanded.", last(bob));
        assertNull(PartyManager.getPlayerParty(bob));

        assertEquals(1, game.run(bob, "party help"));
        assertTrue(last(bob).startsWith("§6Party Commands:\n§7/party create [name]"));
    }

    @Test
    void onlyTheLeaderManagesThePartyAndMembershipIsChecked() {
        TestGame game = new TestGame();
        // LdAlice becomes leader with LdBob as the member, and LdCarol stays outside.
        ServerPlayer[] p = party(game, "LdAlice", "LdBob");
        ServerPlayer alice = p[0], bob = p[1];
        ServerPlayer carol = game.join("LdCarol");
        learnBasicSkill(game, carol, 10);

        // Each leader-only action from the member returns 0 with its own message.
        assertEquals(0, game.run(bob, "party invite LdCarol"));
        assertEquals("Only the party leader can invite players.", last(bob));
        assertEquals(0, game.run(bob, "party kick LdAlice"));
        assertEquals("Only the party leader can kick members.", last(bob));
        assertEquals(0, game.run(bob, "party transfer LdBob"));
        assertEquals("Only the party leader can transfer leadership.", last(bob));
        assertEquals(0, game.run(bob, "party disband"));
        assertEquals("Only the party leader can disband the party.", last(bob));

        // The leader's own refusals: kicking herself, acting on a non-member, transferring to
        // herself, creating a second party, and inviting someone already in a party.
        assertEquals(0, game.run(alice, "party kick LdAlice"));
        assertEquals("You cannot kick yourself. Use /party leave instead.", last(alice));
        assertEquals(0, game.run(alice, "party kick LdCarol"));
        assertEquals("LdCarol is not in your party.", last(alice));
        assertEquals(0, game.run(alice, "party transfer LdCarol"));
        assertEquals("LdCarol is not in your party.", last(alice));
        assertEquals(0, game.run(alice, "party transfer LdAlice"));
        assertEquals("You are already the leader.", last(alice));
        assertEquals(0, game.run(alice, "party create"));
        assertEquals("You are already in a party.", last(alice));
        assertEquals(0, game.run(alice, "party invite LdBob"));
        assertEquals("LdBob is already in a party.", last(alice));

        // For a player in no party, leave, list, accept and invite all return 0.
        assertEquals(0, game.run(carol, "party leave"));
        assertEquals("You are not in a party.", last(carol));
        assertEquals(0, game.run(carol, "party list"));
        assertEquals(0, game.run(carol, "party accept"));
        assertEquals("You don't have any pending party invites.", last(carol));
        assertEquals(0, game.run(carol, "party invite LdAlice"));
        assertEquals("You are not in a party. Use /party create first.", last(carol));

        // the leader leaving hands the party to the next member; the last one out ends it
        Party party = PartyManager.getPlayerParty(alice);
        assertEquals(1, game.run(alice, "party leave"));
        assertTrue(TestGame.messages(bob).containsAll(java.util.List.of("LdAlice left the party.", "You are now the party leader.")));
        assertTrue(party.isLeader(bob.getUUID()));
        assertEquals(1, game.run(bob, "party leave"));
        // The party id no longer resolves once the last member has left.
        assertNull(PartyManager.getParty(game.server, party.getPartyId()));
    }

    @Test
    void invitesAreDeclinedOrExpireAfterAMinute() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("IvAlice");
        ServerPlayer bob = game.join("IvBob");
        learnBasicSkill(game, alice, 10);
        learnBasicSkill(game, bob, 10);
        game.run(alice, "party create");

        assertEquals(1, game.run(alice, "party invite IvBob"));
        // A second invite while one is pending is refused.
        assertEquals(0, game.run(alice, "party invite IvBob"));
        assertEquals("IvBob already has a pending invite.", last(alice));
        assertEquals(1, game.run(bob, "party decline"));
        assertEquals("IvBob declined your party invite.", last(alice));
        // Declining removed the invite, so accepting now finds none.
        assertEquals(0, game.run(bob, "party accept"));

        assertEquals(1, game.run(alice, "party invite IvBob"));
        // One tick short of INVITE_EXPIRE_TICKS the invite still stands, so a re-invite is
        // refused. The next tick removes it.
        game.tick(Party.INVITE_EXPIRE_TICKS - 1);
        assertEquals(0, game.run(alice, "party invite IvBob")); // still pending
        game.tick(1);
        assertEquals(0, game.run(bob, "party accept"));
        assertEquals("You don't have any pending party invites.", last(bob));
        assertEquals(1, game.run(alice, "party invite IvBob")); // a new invite after expiry
        // Disbanding while an invite is pending makes bob's accept fail with its own message.
        game.run(alice, "party disband");
        assertEquals(0, game.run(bob, "party accept"));
        assertEquals("The invite has expired or the party no longer exists.", last(bob));
    }

    @Test
    void aFullPartyTakesNoMoreMembers() {
        TestGame game = new TestGame();
        int max = Party.maxPartySize;
        // max + 2 players: the leader, max - 1 who fill the party, one whose accept comes too
        // late, and one whose invite is refused.
        ServerPlayer[] players = new ServerPlayer[max + 2];
        for (int i = 0; i < players.length; i++) {
            players[i] = game.join("Full" + i);
            learnBasicSkill(game, players[i], 10);
        }
        ServerPlayer leader = players[0];
        game.run(leader, "party create");
        // All invites go out before any accept, so the party is still below max when each is sent.
        for (int i = 1; i <= max; i++) assertEquals(1, game.run(leader, "party invite Full" + i));
        for (int i = 1; i < max; i++) assertEquals(1, game.run(players[i], "party accept"));

        // The leader plus max - 1 accepted members make max, so Full{max}'s pending invite is
        // refused at accept time.
        assertEquals(0, game.run(players[max], "party accept"));
        assertEquals("The party is now full.", last(players[max]));
        assertEquals(0, game.run(leader, "party invite Full" + (max + 1)));
        assertEquals("The party is full (max " + max + " members).", last(leader));
        assertEquals(max, PartyManager.getPlayerParty(leader).getMemberCount());
    }
}
