/*
 * Tests that casting the test strike starts its one-second cooldown on the server and on the
 * client's display, that the client counts it down by ticks, and that the client drops the entry
 * once the server ends the cooldown.
 */
package com.fenrolor.leklai.feature.skill.cooldown;

import static com.fenrolor.leklai.feature.skill.TestSkills.STRIKE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.network.server.SkillCastPayloadC2S;
import com.fenrolor.leklai.feature.skill.TestSkills;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class CooldownServiceTest {
    @Test
    void theClientShowsTheCooldownCountingDownUntilTheServerEndsIt() {
        TestGame game = new TestGame("leklai_skills");
        // tester registers the test skills and makes the client's player a skill tester, for whom
        // strike is a default skill.
        ServerPlayer alice = TestSkills.tester(game, "CdAlice");

        SkillCastPayloadC2S.send(STRIKE); // the cast the client runtime sends
        // The cooldown is already at its full 1 second right after the cast, before the cast's
        // 8-tick timeline has finished.
        assertEquals(1.0F, ClientSkillCooldowns.getRemainingSeconds(STRIKE), 1.0E-4F);
        assertTrue(ClientSkillCooldowns.getActiveCooldownSkills().contains(STRIKE));
        game.tick(10);
        // After 10 of its 20 ticks, half a second remains.
        assertEquals(0.5F, ClientSkillCooldowns.getRemainingSeconds(STRIKE), 1.0E-4F);
        assertTrue(CooldownService.isOnCooldown(alice, STRIKE));

        game.tick(10);
        assertFalse(CooldownService.isOnCooldown(alice, STRIKE));
        // After 20 ticks, the server's end of the cooldown removes it from the client as well.
        assertEquals(0.0F, ClientSkillCooldowns.getRemainingSeconds(STRIKE));
        assertFalse(ClientSkillCooldowns.getActiveCooldownSkills().contains(STRIKE));
    }
}
