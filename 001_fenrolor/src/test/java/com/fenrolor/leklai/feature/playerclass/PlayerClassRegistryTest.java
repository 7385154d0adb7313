/*
 * Tests the static class registry that is rebuilt from the world's data packs at server start,
 * after a successful data pack reload, and on the client when its player joins. Each new TestGame
 * replaces the classes built by the previous one.
 */
package com.fenrolor.leklai.feature.playerclass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.TestGame;

import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import org.junit.jupiter.api.Test;

class PlayerClassRegistryTest {
    @Test
    void serverStartBuildsTheDataPackClassesWithTheirRequirements() {
        // The leklai_jobs test pack adds the swordman and hero classes; no reference to the game
        // is kept because the registry is static.
        new TestGame("leklai_jobs");
        PlayerClass novice = PlayerClassRegistry.get(Leklai.id("novice"));
        PlayerClass swordman = PlayerClassRegistry.get(Leklai.id("swordman"));
        PlayerClass hero = PlayerClassRegistry.get(Leklai.id("hero"));

        assertSame(novice, swordman.getRequirements().getFirst().previousClass());
        assertTrue(swordman.canEvolveFrom(novice, 10));
        // Swordman needs novice at level 10, so level 9 is refused.
        assertFalse(swordman.canEvolveFrom(novice, 9));
        assertEquals(1, hero.getRequirements().size()); // its requirement on the unknown leklai:ghost is left out
        assertTrue(hero.canTranscendFrom(swordman, 50));
        // Hero's only requirement is a transcendence from swordman at 50, so the same class and
        // level fail as an evolution.
        assertFalse(hero.canEvolveFrom(swordman, 50));
        assertEquals(List.of(swordman), PlayerClassRegistry.getClassesByTier(1));

        new TestGame(); // another world without the pack: its classes only
        // A world without the pack drops swordman, yet novice stays the default because it does
        // not come from that pack.
        assertNull(PlayerClassRegistry.get(Leklai.id("swordman")));
        assertEquals(Leklai.id("novice"), PlayerClassRegistry.getDefault().getId());
    }

    @Test
    void successfulReloadsAndTheClientJoiningRebuildTheRegistry() {
        TestGame game = new TestGame("leklai_jobs");
        PlayerClassRegistry.clear();
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(game.server, game.server.getResourceManager(), false);
        assertFalse(PlayerClassRegistry.isLoaded());
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(game.server, game.server.getResourceManager(), true);
        assertNotNull(PlayerClassRegistry.get(Leklai.id("swordman")));

        // Client and server share this static registry in one process, so clearing it first shows
        // that the client's join is what refills it.
        PlayerClassRegistry.clear();
        game.join("RegAlice"); // the client's player: the client rebuilds it from its synced registries
        assertNotNull(PlayerClassRegistry.get(Leklai.id("swordman")));
    }
}
