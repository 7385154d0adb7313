/*
 * Tests the skill-tree actions sent as client payloads: LEARN, UPGRADE, BATCH_LEARN, UNLEARN, and
 * BATCH_UNLEARN. Learning the learnable test skill costs 2 class points and each upgrade after it
 * costs 1, up to level 3. The advanced skill needs the learnable skill at level 2. Unlearning
 * refunds the same costs, but is blocked while another learned skill depends on the level, for the
 * default and basic skills, and when the server config turns it off. Class skills such as the
 * novice's attack level with the class and do not use points.
 */
package com.fenrolor.leklai.common.network.server;

import static com.fenrolor.leklai.feature.skill.TestSkills.ADVANCED;
import static com.fenrolor.leklai.feature.skill.TestSkills.LEARNABLE;
import static com.fenrolor.leklai.feature.skill.TestSkills.STRIKE;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.init.impl.LeklaiClassesSkill;
import com.fenrolor.leklai.feature.skill.TestSkills;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class SkillActionPayloadC2STest {
    private static int points(ServerPlayer player) {
        return LeklaiEntityComponents.PLAYER_CLASS.get(player).getClassPoints();
    }

    private static int level(ServerPlayer player, Identifier skill) {
        return LeklaiEntityComponents.PLAYER_SKILL.get(player).getSkillLevel(skill);
    }

    @Test
    void learningFromTheSkillTreeSpendsClassPointsAndReachesTheClient() {
        TestGame game = new TestGame("leklai_skills");
        ServerPlayer alice = TestSkills.tester(game, "ActAlice");
        // 3 points cover the learn cost of 2, leaving 1.
        game.console("leklai level class points set 3 ActAlice");

        SkillActionPayloadC2S.sendLearn(LEARNABLE); // what the skill tree sends on a click

        assertEquals(1, level(alice, LEARNABLE));
        assertEquals(1, points(alice));
        // The skill level is also read from the client player's component, which shows the change
        // was synced.
        assertEquals(1, LeklaiEntityComponents.PLAYER_SKILL.get(game.client.player).getSkillLevel(LEARNABLE));
    }

    @Test
    void learnAndUpgradeFollowCostsPrerequisitesMaxLevelAndClass() {
        TestGame game = new TestGame("leklai_skills");
        game.join("ActHost");
        ServerPlayer bob = TestSkills.tester(game, "ActBob");
        ServerPlayer novice = game.join("ActNovice");
        game.console("leklai level class points set 1 ActBob");
        game.console("leklai level class points set 9 ActNovice");

        game.clientSend(bob, new SkillActionPayloadC2S(SkillActionPayloadC2S.Action.LEARN, LEARNABLE));
        assertEquals(0, level(bob, LEARNABLE), "costs 2 points, Bob has 1");
        game.console("leklai level class points set 5 ActBob");
        // With 5 points, an UPGRADE of a skill not yet learned changes nothing.
        game.clientSend(bob, new SkillActionPayloadC2S(SkillActionPayloadC2S.Action.UPGRADE, LEARNABLE));
        assertEquals(0, level(bob, LEARNABLE), "upgrade does not learn");
        // This learn costs 2, leaving 3 points.
        game.clientSend(bob, new SkillActionPayloadC2S(SkillActionPayloadC2S.Action.LEARN, LEARNABLE));
        game.clientSend(bob, new SkillActionPayloadC2S(SkillActionPayloadC2S.Action.LEARN, ADVANCED));
        assertEquals(0, level(bob, ADVANCED), "needs the learnable skill at level 2");
        game.clientSend(bob, new SkillActionPayloadC2S(SkillActionPayloadC2S.Action.LEARN, LEARNABLE));
        assertEquals(1, level(bob, LEARNABLE), "learn does not upgrade");
        // Level 1 to 3 is two upgrades at 1 point each, so 3 points become 1.
        game.clientSend(bob, new SkillActionPayloadC2S(SkillActionPayloadC2S.Action.BATCH_LEARN, LEARNABLE));
        assertEquals(3, level(bob, LEARNABLE), "batch learn stops at the max level");
        assertEquals(1, points(bob));
        // The prerequisite of level 2 is now met, and learning costs the last point.
        game.clientSend(bob, new SkillActionPayloadC2S(SkillActionPayloadC2S.Action.LEARN, ADVANCED));
        assertEquals(1, level(bob, ADVANCED));
        assertEquals(0, points(bob));

        game.clientSend(novice, new SkillActionPayloadC2S(SkillActionPayloadC2S.Action.LEARN, LEARNABLE));
        assertEquals(0, level(novice, LEARNABLE), "another class's skill");
        game.clientSend(novice, new SkillActionPayloadC2S(SkillActionPayloadC2S.Action.UPGRADE, LeklaiClassesSkill.NOVICE_ATTACK_1.id()));
        // The novice's attack skill stays at level 1 and the 9 points are not touched.
        assertEquals(1, level(novice, LeklaiClassesSkill.NOVICE_ATTACK_1.id()), "class skills level with the class, not with points");
        assertEquals(9, points(novice));
    }

    @Test
    void unlearningRefundsButKeepsBasicDefaultAndRequiredSkills() {
        TestGame game = new TestGame("leklai_skills");
        game.join("UnHost");
        ServerPlayer bob = TestSkills.tester(game, "UnBob");
        ServerPlayer novice = game.join("UnNovice");
        game.console("leklai level class points set 5 UnBob");
        game.console("leklai level class points set 1 UnNovice");
        // Learning plus two upgrades costs 4 of the 5 points, and the advanced skill takes the
        // last one.
        game.clientSend(bob, new SkillActionPayloadC2S(SkillActionPayloadC2S.Action.BATCH_LEARN, LEARNABLE));
        game.clientSend(bob, new SkillActionPayloadC2S(SkillActionPayloadC2S.Action.LEARN, ADVANCED));
        // Unlike the novice attack, the basic skill is upgraded with a point, going from level 1
        // to 2.
        game.clientSend(novice, new SkillActionPayloadC2S(SkillActionPayloadC2S.Action.UPGRADE, LeklaiClassesSkill.BASIC_SKILL.id()));
        assertEquals(0, points(bob));
        assertEquals(2, level(novice, LeklaiClassesSkill.BASIC_SKILL.id()));

        game.clientSend(bob, new SkillActionPayloadC2S(SkillActionPayloadC2S.Action.UNLEARN, LEARNABLE));
        // The first unlearn takes level 3 to 2 and refunds 1. This second one is refused while the
        // advanced skill depends on level 2.
        game.clientSend(bob, new SkillActionPayloadC2S(SkillActionPayloadC2S.Action.UNLEARN, LEARNABLE));
        assertEquals(2, level(bob, LEARNABLE), "the advanced skill needs level 2");
        assertEquals(1, points(bob));
        game.clientSend(bob, new SkillActionPayloadC2S(SkillActionPayloadC2S.Action.UNLEARN, ADVANCED));
        // With the advanced skill gone (refund 1), batch unlearn takes level 2 to 0 and refunds 1
        // + 2.
        game.clientSend(bob, new SkillActionPayloadC2S(SkillActionPayloadC2S.Action.BATCH_UNLEARN, LEARNABLE));
        assertEquals(0, level(bob, LEARNABLE));
        assertEquals(5, points(bob), "1 + 1 + 1 + 2 refunded");

        // A batch unlearn of the default strike skill stops at level 1.
        game.clientSend(bob, new SkillActionPayloadC2S(SkillActionPayloadC2S.Action.BATCH_UNLEARN, STRIKE));
        game.clientSend(novice, new SkillActionPayloadC2S(SkillActionPayloadC2S.Action.UNLEARN, LeklaiClassesSkill.BASIC_SKILL.id()));
        assertEquals(1, level(bob, STRIKE), "a default skill stays at level 1");
        assertEquals(2, level(novice, LeklaiClassesSkill.BASIC_SKILL.id()), "the basic skill is never unlearned");

        // This learn costs 2 of the 5 points, so the refused unlearn below has a learned skill to
        // act on.
        game.clientSend(bob, new SkillActionPayloadC2S(SkillActionPayloadC2S.Action.LEARN, LEARNABLE));
        // The config is shared. The finally block turns unlearning back on even if the check
        // fails.
        LeklaiServerConfig.getInstance().unlearnskill = false;
        try {
            game.clientSend(bob, new SkillActionPayloadC2S(SkillActionPayloadC2S.Action.UNLEARN, LEARNABLE));
            assertEquals(1, level(bob, LEARNABLE), "unlearning is off");
        } finally {
            LeklaiServerConfig.getInstance().unlearnskill = true;
        }
    }
}
