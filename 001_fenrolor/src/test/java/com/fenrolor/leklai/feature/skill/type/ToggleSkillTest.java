/*
 * Checks that pressing the skill slot key bound to the aura toggle skill turns it on, and a second
 * press turns it off. Both the server-side store and the client-side state must agree after each
 * press. A player in stance gets the skill bound to slot 1 by a bind payload, and each press is a
 * key click followed by one game tick. The shared log must then hold one on and one off entry for
 * that player, in that order.
 */
package com.fenrolor.leklai.feature.skill.type;

import static com.fenrolor.leklai.feature.skill.TestSkills.AURA;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.client.LeklaiKeyBindings;
import com.fenrolor.leklai.common.network.server.SkillBindPayloadC2S;
import com.fenrolor.leklai.feature.skill.TestSkills;
import com.fenrolor.leklai.feature.skill.runtime.ToggleSkillStateStore;
import com.fenrolor.leklai.feature.skill.runtime.client.ClientToggleState;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class ToggleSkillTest {
    @Test
    void eachPressFlipsTheToggleOnTheServerAndTheClient() {
        TestGame game = new TestGame("leklai_skills");
        ServerPlayer alice = TestSkills.inStance(game, "AuraAlice");
        SkillBindPayloadC2S.send(1, AURA);

        // The assertions that follow a single tick require the press to be handled on both the
        // server and the client within that tick.
        KeyMapping.click(LeklaiKeyBindings.SKILL_SLOTS[1].getKey());
        game.tick(1);
        assertTrue(ToggleSkillStateStore.isActive(alice.getUUID(), AURA));
        assertTrue(ClientToggleState.isActive(AURA));

        KeyMapping.click(LeklaiKeyBindings.SKILL_SLOTS[1].getKey());
        game.tick(1);
        assertFalse(ToggleSkillStateStore.isActive(alice.getUUID(), AURA));
        assertFalse(ClientToggleState.isActive(AURA));
        // Only entries ending in this player's name are compared, so log lines from other players
        // are left out.
        assertEquals(List.of("aura_on:AuraAlice", "aura_off:AuraAlice"),
                TestSkills.LOG.stream().filter(e -> e.endsWith(":AuraAlice")).toList());
    }
}
