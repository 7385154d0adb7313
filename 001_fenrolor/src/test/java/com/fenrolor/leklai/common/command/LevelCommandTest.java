/*
 * Covers the leklai level command family: base experience added, set, maxed and reset, class
 * experience against the class job table, class points, and the permission and target rules. Each
 * test reads the living level, stat and class components right after a console or player command,
 * so the effects must be visible as soon as the command returns. Expected numbers come from the
 * experience tables and from the class's health per base level, 1.5 per level.
 */
package com.fenrolor.leklai.common.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.playerclass.stat.StatTypes;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class LevelCommandTest {
    @Test
    void baseExpFromTheConsoleLevelsThePlayerByTheExpTable() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("Alice");
        // The first level costs 548 of the 600, so the player reaches level 2 with 52 left over.
        game.console("leklai level base add 600 Alice");
        var level = LeklaiEntityComponents.LIVING_LEVEL.get(alice);
        assertEquals(2, level.getLevel());
        assertEquals(600 - 548, level.getExperience());
    }

    @Test
    void baseSetMaxAndResetKeepLevelStatsAndClassBonusInStep() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("LvAlice");
        var level = LeklaiEntityComponents.LIVING_LEVEL.get(alice);
        var stats = LeklaiEntityComponents.LIVING_STAT.get(alice);
        // Captured before any change, so the later health checks measure against level 1.
        float healthAtLevel1 = alice.getMaxHealth();

        // 100 is above the cap of 99. The command reports it and the level stays at 1.
        game.console("leklai level base set 100 LvAlice");
        assertTrue(game.consoleMessages().getLast().contains("exceeds max 99"));
        assertEquals(1, level.getLevel());

        // Health is filled first, so the next check can show that full health stays full when max
        // health rises.
        alice.setHealth(healthAtLevel1);
        game.console("leklai level base set 5 LvAlice");
        assertEquals(5, level.getLevel());
        // Four levels from 1 to 5 at 1.5 each give +6 max health.
        assertEquals(healthAtLevel1 + 4 * 1.5f, alice.getMaxHealth(), 1e-4);
        assertEquals(alice.getMaxHealth(), alice.getHealth(), 1e-4); // full health stays full
        assertTrue(TestGame.messages(alice).getLast().contains("set to §f5"));

        // max: the class's per-level health follows the new level as with set
        game.console("leklai level base max LvAlice");
        assertEquals(99, level.getLevel());
        // 98 levels above level 1 at 1.5 each give 147 extra health.
        assertEquals(healthAtLevel1 + 98 * 1.5f, alice.getMaxHealth(), 1e-4);

        // Exp, allocated strength and free points are piled up so the reset has each to undo. The
        // reset must give back the configured starting points, not those 3 plus any earned.
        game.console("leklai level base add 500 LvAlice");
        game.console("leklai stat add str 7 LvAlice");
        game.console("leklai stat points 3 LvAlice");
        game.console("leklai level base reset LvAlice");
        assertEquals(1, level.getLevel());
        assertEquals(0, level.getExperience());
        assertEquals(LeklaiServerConfig.getInstance().startStatpoints, stats.getStatPoints());
        assertEquals(0, stats.getStat(StatTypes.STRENGTH).getCurrentValue());
        // With the stats and level gone, max health is back at its level 1 value.
        assertEquals(healthAtLevel1, alice.getMaxHealth(), 1e-4);
    }

    @Test
    void classLevelFollowsTheClassJobTableAndItsMaxLevel() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("ClsAlice");
        var cls = LeklaiEntityComponents.PLAYER_CLASS.get(alice);

        // novice_job: 10 then 18 exp; a class point per class level
        game.console("leklai level class add 30 ClsAlice");
        // The 30 exp pay 10 to reach level 2 and 18 to reach level 3, leaving 2. Two level-ups
        // give 2 class points, and the next level needs 28.
        assertEquals(3, cls.getClassLevel());
        assertEquals(2, cls.getClassExperience());
        assertEquals(2, cls.getClassPoints());
        assertEquals(28, cls.getClassExperienceToNext());

        // 40 is above the novice cap, so the level is clamped rather than refused.
        game.console("leklai level class set 40 ClsAlice");
        assertEquals(10, cls.getClassLevel()); // novice's max level

        game.console("leklai level class points set 7 ClsAlice");
        game.console("leklai level class points get ClsAlice");
        assertTrue(game.consoleMessages().getLast().endsWith("§f7"));

        game.console("leklai level class reset ClsAlice");
        assertEquals(1, cls.getClassLevel());
        assertEquals(ClassCommandTest.held(game.join("ClsNew")), ClassCommandTest.held(alice)); // class skills back at level 1
        assertEquals(0, cls.getClassPoints());
        assertEquals(0, cls.getClassExperience());
    }

    @Test
    void levelCommandsNeedGamemasterAndReachEverySelectedPlayer() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("PermAlice");
        ServerPlayer bob = game.join("PermBob");

        // Without operator rights bob's run returns 0 and his level is untouched.
        assertEquals(0, game.run(bob, "leklai level base add 600"));
        assertEquals(1, LeklaiEntityComponents.LIVING_LEVEL.get(bob).getLevel());

        // Op at the gamemaster level lets the same command succeed.
        game.server.getPlayerList().op(bob.getGameProfile(), Commands.LEVEL_GAMEMASTERS);
        assertEquals(1, game.run(bob, "leklai level base add 600"));
        assertEquals(2, LeklaiEntityComponents.LIVING_LEVEL.get(bob).getLevel());

        // The console's result counts the players that @a selected, two here.
        assertEquals(2, game.console("leklai level base set 7 @a"));
        assertEquals(7, LeklaiEntityComponents.LIVING_LEVEL.get(alice).getLevel());
        assertEquals(7, LeklaiEntityComponents.LIVING_LEVEL.get(bob).getLevel());
        assertEquals(0, game.console("leklai level base add 0 PermAlice")); // exp must be at least 1
    }
}
