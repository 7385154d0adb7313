/*
 * Runs the leklai stat command from the console on one player and checks stat values, free points
 * and max health. It covers add, set by full id or short name in either case, an unknown type,
 * points, reset, the get summary, and refusal of the player's own run.
 */
package com.fenrolor.leklai.common.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.playerclass.stat.StatTypes;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class StatCommandTest {
    @Test
    void addSetPointsAndResetByIdOrShortName() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("StatAlice");
        var stats = LeklaiEntityComponents.LIVING_STAT.get(alice);
        float baseHealth = alice.getMaxHealth();
        int startPoints = stats.getStatPoints();

        game.console("leklai stat add STR 5 StatAlice");
        assertEquals(5, stats.getStat(StatTypes.STRENGTH).getCurrentValue());
        assertEquals(startPoints, stats.getStatPoints()); // admin additions cost no points

        game.console("leklai stat set vitality 10 StatAlice");
        assertEquals(baseHealth + 15, alice.getMaxHealth(), 1e-4); // 1.5 max health per vitality
        // Set replaces the value: 4 vitality gives 6 health above base, not 10 plus 4.
        game.console("leklai stat set vit 4 StatAlice");
        assertEquals(4, stats.getStat(StatTypes.VITALITY).getCurrentValue());
        assertEquals(baseHealth + 6, alice.getMaxHealth(), 1e-4);

        game.console("leklai stat set foo 1 StatAlice");
        assertEquals("Unknown stat type", game.consoleMessages().getLast());

        game.console("leklai stat points 3 StatAlice");
        // Reset refunds the allocated stats on top of the free points: 3 free + 5 strength + 4
        // vitality = 12.
        game.console("leklai stat reset StatAlice");
        assertEquals(3 + 5 + 4, stats.getStatPoints()); // what the 9 points would have cost
        assertEquals(0, stats.getStat(StatTypes.STRENGTH).getCurrentValue());
        assertEquals(baseHealth, alice.getMaxHealth(), 1e-4);

        game.console("leklai stat get StatAlice");
        assertTrue(game.consoleMessages().getLast().contains("SP §f12"));

        // The player's own run is refused with 0, and the 12 points remain.
        assertEquals(0, game.run(alice, "leklai stat points 99"));
        assertEquals(12, stats.getStatPoints());
    }
}
