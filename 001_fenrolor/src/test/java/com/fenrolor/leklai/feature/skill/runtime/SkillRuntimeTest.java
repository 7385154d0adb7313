/*
 * Tests how the server runs a cast: the strike goes through windup, active and recovery on its
 * timeline and costs resource when it starts, and a cast is refused when the skill is not learned
 * for the class, when resource is short, when a cooldown is running, or when the player is stunned
 * or sitting. Casts arrive either from the client's slot key or as cast payloads sent on behalf of
 * a player.
 */
package com.fenrolor.leklai.feature.skill.runtime;

import static com.fenrolor.leklai.feature.skill.TestSkills.LEARNABLE;
import static com.fenrolor.leklai.feature.skill.TestSkills.STRIKE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.client.LeklaiKeyBindings;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.init.core.ModStatusEffects;
import com.fenrolor.leklai.common.init.impl.LeklaiClassesSkill;
import com.fenrolor.leklai.common.network.server.SkillBindPayloadC2S;
import com.fenrolor.leklai.common.network.server.SkillCastPayloadC2S;
import com.fenrolor.leklai.common.network.server.ToggleSitPayloadC2S;
import com.fenrolor.leklai.feature.skill.TestSkills;
import com.fenrolor.leklai.feature.skill.api.SkillPhase;
import com.fenrolor.leklai.feature.skill.context.SkillCastInput;

import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import org.junit.jupiter.api.Test;

class SkillRuntimeTest {
    private static long strikes(String player) {
        // LOG is shared by every test, so entries are counted per player name, and each test uses
        // names of its own.
        return TestSkills.LOG.stream().filter(("test_strike:" + player)::equals).count();
    }

    private static void cast(TestGame game, ServerPlayer player, Identifier skill) {
        // Slot 0, with no extra input, stands for a cast payload the client would send.
        game.clientSend(player, new SkillCastPayloadC2S(skill, 0, false, SkillCastInput.NONE));
    }

    @Test
    void slotKeyInCombatStanceCastsTheBoundSkillThroughItsPhases() {
        TestGame game = new TestGame("leklai_skills");
        ServerPlayer alice = TestSkills.inStance(game, "CastAlice");
        // Binding strike to slot 0 is what makes the first slot key cast it.
        SkillBindPayloadC2S.send(0, STRIKE);
        PlayerClassComponent cls = LeklaiEntityComponents.PLAYER_CLASS.get(alice);
        float resource = cls.getCurrentResource();

        KeyMapping.click(LeklaiKeyBindings.SKILL_SLOTS[0].getKey());
        game.tick(1);
        assertEquals(SkillPhase.WINDUP, SkillRuntime.getCurrentPhase(alice));
        // The 5 resource is paid when the cast starts, not when it hits.
        assertEquals(resource - 5, cls.getCurrentResource());
        game.tick(3);
        // Four ticks in, the action at tick 3 has run, and the active phase lasts until tick 4.
        assertEquals(1, strikes("CastAlice"), "its action at tick 3");
        assertEquals(SkillPhase.ACTIVE, SkillRuntime.getCurrentPhase(alice));
        game.tick(1);
        assertEquals(SkillPhase.RECOVERY, SkillRuntime.getCurrentPhase(alice));
        // At nine ticks the timeline's 8 ticks are over and the cast has ended.
        game.tick(4);
        assertFalse(SkillRuntime.isCasting(alice.getUUID()));

        KeyMapping.click(LeklaiKeyBindings.SKILL_SLOTS[0].getKey());
        game.tick(1);
        // Nine ticks after the first cast, its 20-tick cooldown is still running, so the press is
        // refused and the player sees the cooldown message.
        assertFalse(SkillRuntime.isCasting(alice.getUUID()), "1 s cooldown");
        assertEquals(Component.translatable("leklai.skill.fail.cooldown").getString(),
                game.client.player.getReceivedOverlayMessages().getLast().getString());
    }

    @Test
    void castsNeedTheSkillLearnedForTheClassResourceNoCooldownAndAFreePlayer() {
        TestGame game = new TestGame("leklai_skills");
        // RuleHost joins first and becomes the client's player, so Bob's casts reach the server
        // only through clientSend.
        game.join("RuleHost");
        ServerPlayer bob = TestSkills.tester(game, "RuleBob");

        // The learnable skill is not a default skill and Bob never learned it.
        cast(game, bob, LEARNABLE);
        cast(game, bob, LeklaiClassesSkill.NOVICE_ATTACK_1.id());
        cast(game, bob, Identifier.parse("leklai:no_such_skill"));
        assertFalse(SkillRuntime.isCasting(bob.getUUID()), "not learned / learned as a novice / unknown");

        game.console("leklai class resource 4 RuleBob");
        cast(game, bob, STRIKE);
        assertFalse(SkillRuntime.isCasting(bob.getUUID()), "costs 5");
        // A refused cast takes no resource.
        assertEquals(4, LeklaiEntityComponents.PLAYER_CLASS.get(bob).getCurrentResource());

        // The stun would last 40 ticks, so it is removed explicitly once it has been checked.
        bob.addEffect(new MobEffectInstance(ModStatusEffects.STUN, 40));
        game.console("leklai class resource 10 RuleBob");
        cast(game, bob, STRIKE);
        assertFalse(SkillRuntime.isCasting(bob.getUUID()), "stunned");
        bob.removeEffect(ModStatusEffects.STUN);

        game.clientSend(bob, new ToggleSitPayloadC2S());
        cast(game, bob, STRIKE);
        assertFalse(SkillRuntime.isCasting(bob.getUUID()), "sitting");
        game.clientSend(bob, new ToggleSitPayloadC2S());

        cast(game, bob, STRIKE);
        assertTrue(SkillRuntime.isCasting(bob.getUUID()));
        game.tick(9);
        cast(game, bob, STRIKE);
        // By tick 9 the first cast's 8-tick timeline has ended, so false here means the new cast
        // was refused, not that the old one is still running.
        assertFalse(SkillRuntime.isCasting(bob.getUUID()), "on cooldown");
        // 9 + 12 = 21 ticks have passed, more than the 20-tick cooldown.
        game.tick(12);
        cast(game, bob, STRIKE);
        assertTrue(SkillRuntime.isCasting(bob.getUUID()), "cooldown over");
    }
}
