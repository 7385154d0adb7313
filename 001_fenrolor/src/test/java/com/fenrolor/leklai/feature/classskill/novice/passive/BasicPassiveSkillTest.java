/*
 * Tests the Basic Skill levels that party commands require: 7 to create a party and 5 to be
 * invited. Levels are set with PartyCommandTest.learnBasicSkill. Commands run through game.run,
 * which returns 0 when a command is refused and 1 when it succeeds. The refusal text is read from
 * the inviter's last message.
 */
package com.fenrolor.leklai.feature.classskill.novice.passive;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.command.PartyCommandTest;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.init.impl.LeklaiClassesSkill;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class BasicPassiveSkillTest {
    /**
     * Reads the level from the PLAYER_CLASS component, where learnBasicSkill's result is expected
     * to show up.
     */
    private static int basicSkill(ServerPlayer player) {
        return LeklaiEntityComponents.PLAYER_CLASS.get(player).getSkillLevel(LeklaiClassesSkill.BASIC_SKILL.id());
    }

    @Test
    void creatingAPartyNeedsBasicSkillSevenAndJoiningOneNeedsFive() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("BsAlice");
        ServerPlayer bob = game.join("BsBob");

        PartyCommandTest.learnBasicSkill(game, alice, 6);
        assertEquals(6, basicSkill(alice));
        assertEquals(0, game.run(alice, "party create"));
        assertEquals("You need Basic Skill level 7 to create a party.", TestGame.messages(alice).getLast());
        PartyCommandTest.learnBasicSkill(game, alice, 7);
        assertEquals(7, basicSkill(alice));
        assertEquals(1, game.run(alice, "party create"));

        PartyCommandTest.learnBasicSkill(game, bob, 4);
        // The invite is refused on bob's level, and the message goes to alice, who sent it.
        assertEquals(0, game.run(alice, "party invite BsBob"));
        assertEquals("BsBob needs Basic Skill level 5 to join a party.", TestGame.messages(alice).getLast());
        PartyCommandTest.learnBasicSkill(game, bob, 5);
        assertEquals(5, basicSkill(bob));
        assertEquals(1, game.run(alice, "party invite BsBob"));
        // Once bob reaches 5, the invite goes through and bob can accept it.
        assertEquals(1, game.run(bob, "party accept"));
    }
}
