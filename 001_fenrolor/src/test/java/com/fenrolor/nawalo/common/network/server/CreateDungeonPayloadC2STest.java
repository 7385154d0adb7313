/*
 * Checks the client's create-dungeon payload. Three ids the command would refuse — an unknown
 * dungeon, one whose requirements this lone player misses, and text that is no id — produce no
 * message and no HUD. A valid id opens the preparing panel, and after fifty ticks the join button
 * leads to the dungeon's objective.
 */
package com.fenrolor.nawalo.common.network.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.nawalo.client.hud.DungeonHudPanel;
import com.fenrolor.nawalo.common.command.DungeonCommandTest;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class CreateDungeonPayloadC2STest {
    @Test
    void theCreatePayloadPreparesADungeonAndQuietlyRefusesWhatTheCommandRefuses() {
        TestGame game = new TestGame("nawalo_dungeons");
        ServerPlayer alice = game.join("CpAlice");
        // Clears HUD state left by an earlier test in this process, so the empty-HUD check below
        // depends only on these payloads.
        DungeonHudPanel.onDisconnect(); // as leaving the last game's world does
        game.clientSend(alice, new CreateDungeonPayloadC2S("nawalo:nowhere"));
        game.clientSend(alice, new CreateDungeonPayloadC2S("nawalo:elite")); // level 5, party of 2
        game.clientSend(alice, new CreateDungeonPayloadC2S("Not An Id"));
        assertEquals(List.of(), TestGame.messages(alice));
        assertEquals(List.of(), DungeonCommandTest.hud());

        game.clientSend(alice, new CreateDungeonPayloadC2S("nawalo:sprint"));
        assertEquals(List.of("PREPARING DUNGEON", "Sprint"), DungeonCommandTest.hud().subList(0, 2));
        // Fifty ticks let preparation finish before the join button is clicked.
        game.tick(50);
        DungeonCommandTest.clickHud(DungeonCommandTest.JOIN[0], DungeonCommandTest.JOIN[1]);
        assertEquals(List.of("OBJECTIVE", "Clear the Hall", "0 / 2"), DungeonCommandTest.hud());
        game.run(alice, "dungeon leave");
        DungeonCommandTest.settle(game);
    }
}
