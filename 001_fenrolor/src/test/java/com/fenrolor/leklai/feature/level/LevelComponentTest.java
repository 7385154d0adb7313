/*
 * Tests that one large experience gain through the console command moves a player across several
 * levels of the base table, awards stat points for each level reached, and stops at level 99 with
 * a full bar.
 */
package com.fenrolor.leklai.feature.level;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class LevelComponentTest {
    @Test
    void aGainCrossesSeveralLevelsOfTheBaseTableAwardingStatPointsUpToTheMaxLevel() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("ExpAlice");
        var level = LeklaiEntityComponents.LIVING_LEVEL.get(alice);
        var stats = LeklaiEntityComponents.LIVING_STAT.get(alice);
        int points = stats.getStatPoints();

        // The sum is the costs of going from level 1 to 2, 2 to 3, 3 to 4 and 4 to 5, plus 7, so
        // the gain lands on level 5 with 7 experience left over.
        game.console("leklai level base add " + (548 + 894 + 1486 + 2173 + 7) + " ExpAlice");
        assertEquals(5, level.getLevel());
        assertEquals(7, level.getExperience());
        assertEquals(3152, level.getExperienceToNextLevel());
        // Levels 2, 3 and 4 each give 3 + 0, and level 5 gives 3 + 1, for 13 in total.
        assertEquals(points + 3 + 3 + 3 + 4, stats.getStatPoints()); // 3 + level / 5 for each level reached

        game.console("leklai level base set 98 ExpAlice");
        game.console("leklai level base add 99999999 ExpAlice");
        assertEquals(99, level.getLevel());
        assertEquals(1252761, level.getExperience()); // kept at a full bar
        assertEquals(100f, level.getExperiencePercentage());
        // Setting the level to 98 awards no points; reaching 99 adds 3 + 99 / 5 = 22 on top of the
        // earlier 13, and the rest of the huge gain is dropped at the max level.
        assertEquals(points + 13 + 22, stats.getStatPoints());
    }
}
