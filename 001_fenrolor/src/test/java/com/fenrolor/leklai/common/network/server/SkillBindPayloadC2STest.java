/*
 * Tests that a skill-bind request puts a skill into a quick slot and that the server refuses a
 * skill that is not learned, LMB-only, passive, outside the slots or unknown. The first test uses
 * SkillBindPayloadC2S.send, as the binding tab does. The second builds payloads by hand and sends
 * them for a player other than the client's own through game.clientSend. It also checks that a
 * skill holds at most one slot and that an empty skill clears a slot.
 */
package com.fenrolor.leklai.common.network.server;

import static com.fenrolor.leklai.feature.skill.TestSkills.LEARNABLE;
import static com.fenrolor.leklai.feature.skill.TestSkills.STRIKE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.component.cca.PlayerSkillComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.init.impl.LeklaiClassesSkill;
import com.fenrolor.leklai.feature.skill.TestSkills;

import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class SkillBindPayloadC2STest {
    @Test
    void bindingTabPutsALearnedSkillInASlotOfTheServerAndClient() {
        TestGame game = new TestGame("leklai_skills");
        ServerPlayer alice = TestSkills.tester(game, "BindAlice");

        SkillBindPayloadC2S.send(2, STRIKE); // what the binding tab sends on a drop into slot 3

        // The server's PLAYER_SKILL component is checked first, then the client player's
        // PLAYER_CLASS copy, which shows the bind also reached the client.
        assertEquals(STRIKE, LeklaiEntityComponents.PLAYER_SKILL.get(alice).getBoundSkill(2));
        assertEquals(STRIKE, LeklaiEntityComponents.PLAYER_CLASS.get(game.client.player).getBoundSkill(2));
    }

    @Test
    void onlyLearnedActiveQuickSlotSkillsBindAndEachSkillHasOneSlot() {
        TestGame game = new TestGame("leklai_skills");
        // The host joins first, so bob is a second player and every payload below names him as the
        // sender.
        game.join("BindHost");
        ServerPlayer bob = TestSkills.tester(game, "BindBob");
        PlayerSkillComponent skills = LeklaiEntityComponents.PLAYER_SKILL.get(bob);

        bind(game, bob, 0, LEARNABLE);
        bind(game, bob, 1, LeklaiClassesSkill.NOVICE_ATTACK_1.id());
        bind(game, bob, 2, LeklaiClassesSkill.BASIC_SKILL.id());
        // Slots 9 and -1 lie outside the bar, so neither bind may land anywhere, even with a
        // learned skill.
        bind(game, bob, 9, STRIKE);
        bind(game, bob, -1, STRIKE);
        bind(game, bob, 3, Identifier.parse("leklai:no_such_skill"));
        // Every slot must still be empty after the six refused binds above.
        for (Identifier bound : skills.getAllBoundSkills()) assertNull(bound, "not learned / LMB-only / passive / no slot / unknown");

        // Binding the same skill to slot 4 right after slot 0 must move it, not copy it.
        bind(game, bob, 0, STRIKE);
        bind(game, bob, 4, STRIKE);
        assertNull(skills.getBoundSkill(0), "moved out of slot 1");
        assertEquals(STRIKE, skills.getBoundSkill(4));

        // A payload with an empty skill clears the slot instead of binding.
        game.clientSend(bob, new SkillBindPayloadC2S(4, Optional.empty()));
        assertNull(skills.getBoundSkill(4));
    }

    private static void bind(TestGame game, ServerPlayer player, int slot, Identifier skill) {
        game.clientSend(player, new SkillBindPayloadC2S(slot, Optional.of(skill)));
    }
}
