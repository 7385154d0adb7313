/*
 * Tests spending stat points from a client payload. send raises a stat by one point, and sendAll
 * spends as far as the points allow. A point's cost grows by 1 at each multiple of 10. Each
 * vitality point adds 1.5 max health. The client's synced copy matches the server's.
 */
package com.fenrolor.leklai.common.network.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.playerclass.stat.StatTypes;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class IncreaseStatsPayloadC2STest {
    @Test
    void theStatScreenSpendsPointsOnAStat() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("SpendAlice"); // the client's player
        var stats = LeklaiEntityComponents.LIVING_STAT.get(alice);
        // Base max health is recorded before any vitality is added, to measure the change.
        float baseHealth = alice.getMaxHealth();

        IncreaseStatsPayloadC2S.send(StatTypes.VITALITY); // click on +
        assertEquals(1, stats.getStat(StatTypes.VITALITY).getCurrentValue());
        // A new player starts with 48 points, so one point spent leaves 47.
        assertEquals(47, stats.getStatPoints());
        assertEquals(baseHealth + 1.5f, alice.getMaxHealth(), 1e-4);

        // shift-click: 1 point each up to 10, 2 up to 20, 3 up to 30: 9 + 20 + 18 = 47 points
        IncreaseStatsPayloadC2S.sendAll(StatTypes.VITALITY);
        // 47 points take vitality from 1 to 10, then to 20, then six steps at 3 each to 26, ending
        // at exactly 0 points.
        assertEquals(26, stats.getStat(StatTypes.VITALITY).getCurrentValue());
        assertEquals(0, stats.getStatPoints());
        assertEquals(baseHealth + 26 * 1.5f, alice.getMaxHealth(), 1e-4);
        var shown = LeklaiEntityComponents.LIVING_STAT.get(game.client.player); // what the stat screen reads
        assertEquals(26, shown.getStat(StatTypes.VITALITY).getCurrentValue());
        assertEquals(0, shown.getStatPoints());
    }

    @Test
    void pointsCostAndTheMaxStatValueBoundWhatIsSpent() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("SpendBea");
        var stats = LeklaiEntityComponents.LIVING_STAT.get(alice);
        var dex = stats.getStat(StatTypes.DEXTERITY);

        game.console("leklai stat set dex 10 SpendBea");
        game.console("leklai stat points 1 SpendBea");
        // At value 10 the next point costs 2. With only 1 point the spend is refused, and both the
        // value and the points stay.
        IncreaseStatsPayloadC2S.send(StatTypes.DEXTERITY); // the 11th point costs 2
        assertEquals(10, dex.getCurrentValue());
        assertEquals(1, stats.getStatPoints());

        game.console("leklai stat points 1000 SpendBea");
        IncreaseStatsPayloadC2S.sendAll(StatTypes.DEXTERITY);
        // The spend stops at the max of 99 even though 470 points are left.
        assertEquals(99, dex.getCurrentValue()); // maxStatValue
        assertEquals(1000 - 530, stats.getStatPoints()); // 10 to 99 costs 89 + 10 * (1 + ... + 8) + 9 * 9
    }
}
