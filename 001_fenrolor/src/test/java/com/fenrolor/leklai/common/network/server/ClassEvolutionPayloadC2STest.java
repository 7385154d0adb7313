/*
 * Tests class evolution requested by a client payload. A novice at class level 10 can become a
 * swordman. A swordman at class level 50 can transcend to hero, but only when the payload's
 * transcend flag is set. Attempts below the level, with the wrong flag, to an unknown class, or
 * from the wrong class all leave the class unchanged. Success resets the class level to 1, and
 * transcending also resets the class points.
 */
package com.fenrolor.leklai.common.network.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class ClassEvolutionPayloadC2STest {
    private static final Identifier SWORDMAN = Leklai.id("swordman");
    private static final Identifier HERO = Leklai.id("hero");

    @Test
    void theClassTreeEvolvesANoviceAtItsRequiredLevel() {
        TestGame game = new TestGame("leklai_jobs");
        ServerPlayer alice = game.join("EvoAlice"); // the client's player
        var cls = LeklaiEntityComponents.PLAYER_CLASS.get(alice);
        // Class level 10 is the swordman's required level.
        game.console("leklai level class set 10 EvoAlice");

        // send goes out from the client's player, who is this joined player.
        ClassEvolutionPayloadC2S.send(SWORDMAN, false); // as ClassTreeViewer sends it: the class's own transcend flag
        assertEquals(SWORDMAN, cls.getCurrentClass().getId());
        // The new class starts over at class level 1.
        assertEquals(1, cls.getClassLevel());
    }

    @Test
    void requirementsAndTheTranscendFlagDecide() {
        TestGame game = new TestGame("leklai_jobs");
        ServerPlayer alice = game.join("EvoBea");
        var cls = LeklaiEntityComponents.PLAYER_CLASS.get(alice);

        // Each send from here to 428 is rejected, so the player is still a novice at the end.
        game.console("leklai level class set 9 EvoBea");
        ClassEvolutionPayloadC2S.send(SWORDMAN, false); // below the required level
        game.console("leklai level class set 10 EvoBea");
        ClassEvolutionPayloadC2S.send(SWORDMAN, true); // not a transcendent class
        ClassEvolutionPayloadC2S.send(Leklai.id("ghost"), false);
        ClassEvolutionPayloadC2S.send(HERO, true); // not from a novice
        assertEquals(Leklai.id("novice"), cls.getCurrentClass().getId());

        ClassEvolutionPayloadC2S.send(SWORDMAN, false);
        game.console("leklai level class set 49 EvoBea");
        // Hero needs class level 50, the swordman's max level, so 49 falls short.
        ClassEvolutionPayloadC2S.send(HERO, true); // needs the swordman's max level
        game.console("leklai level class set 50 EvoBea");
        // Points set here, before transcending, are what the final check shows being reset to 0.
        game.console("leklai level class points set 4 EvoBea");
        ClassEvolutionPayloadC2S.send(HERO, false); // transcending needs the flag
        assertEquals(SWORDMAN, cls.getCurrentClass().getId());

        ClassEvolutionPayloadC2S.send(HERO, true);
        assertEquals(HERO, cls.getCurrentClass().getId());
        assertTrue(cls.hasTranscended());
        assertEquals(1, cls.getClassLevel());
        // Transcending resets the class points from 4 to 0.
        assertEquals(0, cls.getClassPoints()); // transcending starts the class points over
    }
}
