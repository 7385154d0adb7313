/*
 * Tests skill cleanup when a player dies and when a player disconnects. Casts are sent as client
 * payloads for a tester player, and the results are checked against SkillRuntime, CooldownService,
 * ToggleSkillStateStore, and the shared TestSkills.LOG. Each LOG entry ends in ":" plus the
 * player's name, and log filters on that, so entries from other players or other tests are not
 * counted.
 */
package com.fenrolor.leklai.common.event.player;

import static com.fenrolor.leklai.feature.skill.TestSkills.AURA;
import static com.fenrolor.leklai.feature.skill.TestSkills.STRIKE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.network.server.SkillCastPayloadC2S;
import com.fenrolor.leklai.feature.skill.TestSkills;
import com.fenrolor.leklai.feature.skill.context.SkillCastInput;
import com.fenrolor.leklai.feature.skill.cooldown.CooldownService;
import com.fenrolor.leklai.feature.skill.runtime.SkillRuntime;
import com.fenrolor.leklai.feature.skill.runtime.ToggleSkillStateStore;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Skill cleanup on death (DeathSkillCleanupEvent) and on disconnect (PlayerDisconnectCleanupEvent). */
class DeathSkillCleanupEventTest {
    private static List<String> log(String player) {
        return TestSkills.LOG.stream().filter(e -> e.endsWith(":" + player)).toList();
    }

    @Test
    void dyingMidCastEndsTheCastBeforeItStrikes() {
        TestGame game = new TestGame("leklai_skills");
        game.join("DeathHost");
        // A host joins first, and the tester is a second player who is not the client's player.
        ServerPlayer bob = TestSkills.tester(game, "DeathBob");
        game.clientSend(bob, new SkillCastPayloadC2S(STRIKE, 0, false, SkillCastInput.NONE));
        // One tick starts the strike's cast, but not long enough for the cast to land.
        game.tick(1);

        bob.hurtServer(bob.level(), bob.damageSources().generic(), 1000);

        assertFalse(SkillRuntime.isCasting(bob.getUUID()));
        // Five more ticks after the death log nothing for this player, so the strike never fires.
        game.tick(5);
        assertEquals(List.of(), log("DeathBob"));
    }

    @Test
    void leavingDropsCooldownsAndTurnsTogglesOff() {
        TestGame game = new TestGame("leklai_skills");
        game.join("LeaveHost");
        ServerPlayer bob = TestSkills.tester(game, "LeaveBob");
        // The aura is toggled on, and the strike goes on cooldown right away with no tick in
        // between.
        game.clientSend(bob, new SkillCastPayloadC2S(AURA, 0, false, SkillCastInput.NONE));
        game.clientSend(bob, new SkillCastPayloadC2S(STRIKE, 0, false, SkillCastInput.NONE));
        assertTrue(CooldownService.isOnCooldown(bob, STRIKE));

        game.disconnect(bob);

        assertFalse(CooldownService.isOnCooldown(bob, STRIKE));
        assertFalse(ToggleSkillStateStore.isActive(bob.getUUID(), AURA));
        assertFalse(SkillRuntime.isCasting(bob.getUUID()));
        // The strike logs nothing because no tick passed before the disconnect. The aura logs its
        // on and then its off.
        assertEquals(List.of("aura_on:LeaveBob", "aura_off:LeaveBob"), log("LeaveBob"));
    }
}
