/*
 * Drives the console's leklai cc command against one player's crowd control component. It checks
 * points, tier, immunity, the info line, reset, and that the player's own run changes nothing.
 * Stiffness then knockdown leave 1.7 points, and a soft stun is refused with a reason while the
 * hard type is active. Crossing two points starts an immunity that ends 200 ticks later with the
 * points cleared.
 */
package com.fenrolor.leklai.common.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent.CCTier;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class CCCommandTest {
    @Test
    void applyFollowsPointsTiersAndImmunityUntilItWearsOff() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("CcAlice");
        var cc = LeklaiEntityComponents.CC_CONTROLLER.get(alice);

        game.console("leklai cc apply stiffness CcAlice");
        assertEquals(0.7f, cc.getCCPoints(), 1e-5);
        assertEquals(CCTier.SOFT, cc.getCurrentTier());
        game.console("leklai cc apply knockdown CcAlice");
        assertEquals(CCTier.HARD, cc.getCurrentTier());

        // The command returns 0 when the apply is refused, and the last console line carries the
        // reason. The refused stun adds no points.
        assertEquals(0, game.console("leklai cc apply stun CcAlice"));
        assertTrue(game.consoleMessages().getLast().contains("reason: hard CC active"));
        assertEquals(1.7f, cc.getCCPoints(), 1e-5);

        // Bound is accepted, and the total then passes 2 points, which sets the immune flag read
        // next.
        game.console("leklai cc apply bound CcAlice"); // past 2 points: immune for 200 ticks
        assertTrue(cc.isImmune());
        assertEquals(0, game.console("leklai cc apply float CcAlice"));
        assertTrue(game.consoleMessages().getLast().contains("reason: immune"));
        game.console("leklai cc info CcAlice");
        assertTrue(game.consoleMessages().getLast().contains("Tier: §fHARD | Immune: §cYES"));

        game.tick(200);
        assertFalse(cc.isImmune());
        assertEquals(0f, cc.getCCPoints());

        game.console("leklai cc apply stun CcAlice");
        game.console("leklai cc reset CcAlice");
        assertEquals(0f, cc.getCCPoints());
        assertEquals(CCTier.NONE, cc.getCurrentTier());

        // Run as the player rather than the console, the command returns 0 and the stun is not
        // applied.
        assertEquals(0, game.run(alice, "leklai cc apply stun CcAlice"));
        assertEquals(0f, cc.getCCPoints());
    }
}
