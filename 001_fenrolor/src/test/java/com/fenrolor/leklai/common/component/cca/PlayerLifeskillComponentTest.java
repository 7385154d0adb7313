/*
 * Tests that lifeskill experience, whether added by the console level command or by Fabric's
 * block-break event, builds up in the player's lifeskill component, levels the skill up with the
 * leftover exp carried forward, stops at the skill's max level, and shows toasts on the client.
 * Each test starts a fresh TestGame, joins one player and reads that player's component right
 * after each command or event. The toasts helper reads the client's toast manager, so the toast
 * checks only hold where the joined player is the client's player.
 */
package com.fenrolor.leklai.common.component.cca;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.client.toast.ToastManager;
import com.fenrolor.leklai.client.toast.ToastStyle;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import java.util.List;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class PlayerLifeskillComponentTest {
    /**
     * Skill id shared by the tests that start their game with "leklai_jobs".
     */
    private static final Identifier MINING = Leklai.id("mining");

    /** "title | message" of the client's toasts on screen in that style. */
    private static List<String> toasts(ToastStyle style) {
        // A toast with no title gives an empty title, so it reads " | message". Filtering by style
        // keeps the EXP toasts apart from the level-up toasts shown in the same game.
        return ToastManager.getInstance().getActiveToasts().stream().filter(t -> t.getStyle() == style)
                .map(t -> (t.getTitle() == null ? "" : t.getTitle().getString()) + " | " + t.getMessage().getString())
                .toList();
    }

    @Test
    void lifeskillExpFromTheLevelCommandLevelsItUpAndToastsTheClient() {
        TestGame game = new TestGame("leklai_jobs");
        ServerPlayer alice = game.join("LsAlice"); // the client's player
        var skills = LeklaiEntityComponents.PLAYER_LIFESKILL.get(alice);

        game.console("leklai level skill leklai:mining add 5 LsAlice");
        assertEquals(5, skills.getExperience(MINING));
        // The EXP toast has no title, so the joined text starts with " | ".
        assertTrue(toasts(ToastStyle.LIFESKILL_EXP).contains(" | §7Mining §8+§a5 EXP"));

        // level 1 to 2 takes base 10 x multiplier 1 x 1 x 2 = 20 exp
        game.console("leklai level skill leklai:mining add 20 LsAlice");
        // 5 exp already held plus 20 added makes 25. The 20 needed for level 2 is spent, so 5 stay
        // in the bar.
        assertEquals(2, skills.getLevel(MINING));
        assertEquals(5, skills.getExperience(MINING));
        assertTrue(toasts(ToastStyle.LIFESKILL_LEVEL_UP).contains("Mining | §7Reached level §b2"));
    }

    @Test
    void breakingALogGivesTheShippedLumberSkillItsExpAndLevelsItUp() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("LsLumber"); // the client's player
        var skills = LeklaiEntityComponents.PLAYER_LIFESKILL.get(alice);
        Identifier lumber = Leklai.id("lumber");

        // as the server does when a player has broken a block: Fabric's block-break event
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(alice.level(), alice, BlockPos.ZERO, Blocks.OAK_LOG.defaultBlockState(), null);
        // The server player is passed with a null block entity, and the skill's exp comes from the
        // shipped lumber data for oak logs.
        assertEquals(6, skills.getExperience(lumber)); // oak_log: 6 exp

        // level 1 to 2 takes base 200 x multiplier 1.5 x 1 x 2 = 600 exp
        game.console("leklai level skill leklai:lumber add 590 LsLumber");
        // 6 + 590 = 596 is still short of the 600 needed. This second log adds 6 more, reaching
        // 602, which crosses to level 2 with 2 exp left over.
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(alice.level(), alice, BlockPos.ZERO, Blocks.OAK_LOG.defaultBlockState(), null);
        assertEquals(2, skills.getLevel(lumber));
        assertTrue(toasts(ToastStyle.LIFESKILL_LEVEL_UP).contains("Lumber | §7Reached level §b2"));
    }

    @Test
    void maxLevelUnknownSkillsAndSet() {
        TestGame game = new TestGame("leklai_jobs");
        ServerPlayer alice = game.join("LsBea");
        var skills = LeklaiEntityComponents.PLAYER_LIFESKILL.get(alice);

        // 100000 exp is far past what level 3 needs. The level stops at the max, and the bar is
        // held full rather than the surplus being dropped to zero.
        game.console("leklai level skill leklai:mining add 100000 LsBea");
        assertEquals(3, skills.getLevel(MINING)); // max_level 3, exp kept at a full bar
        assertEquals(100f, skills.getExperiencePercentage(MINING));
        game.console("leklai level skill leklai:mining get LsBea");
        // The reply to "get" is the last console message, and its text shows the level 3 reached
        // above.
        assertTrue(game.consoleMessages().getLast().contains("Disciple 3"));

        game.console("leklai level skill leklai:mining set 2 LsBea");
        assertEquals(2, skills.getLevel(MINING));

        // An id with no skill behind it is reported back as an error, and no skill is created for
        // it.
        game.console("leklai level skill leklai:fishing add 5 LsBea");
        assertEquals("§cSkill not found: leklai:fishing", game.consoleMessages().getLast());
        assertFalse(skills.hasSkill(Leklai.id("fishing")));

        // The same set command, run by the player rather than the console, returns 0 and leaves
        // the level at 2.
        assertEquals(0, game.run(alice, "leklai level skill leklai:mining set 3"));
        assertEquals(2, skills.getLevel(MINING));
    }
}
