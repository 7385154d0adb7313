/*
 * Tests the hold-to-charge test skill, which charges over 10 ticks, can be held for at most 40,
 * and is cancelled when released under half charge. The tests drive it through the client's held
 * key G, through payloads sent straight to the server, and through the client mixin that
 * interrupts a cast when the client's player takes damage. A fired release appends
 * "charge:name:percent" to the shared LOG, which is filtered by player name.
 */
package com.fenrolor.leklai.feature.skill.runtime.client;

import static com.fenrolor.leklai.feature.skill.TestSkills.CHARGE;
import static com.fenrolor.leklai.feature.skill.TestSkills.CHARGE_KEY;
import static com.fenrolor.leklai.feature.skill.TestSkills.STRIKE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.WovenMixin;
import com.fenrolor.leklai.common.network.server.SkillCastPayloadC2S;
import com.fenrolor.leklai.common.network.server.SkillInterruptPayloadC2S;
import com.fenrolor.leklai.common.network.server.SkillReleasePayloadC2S;
import com.fenrolor.leklai.feature.skill.TestSkills;
import com.fenrolor.leklai.feature.skill.context.SkillCastInput;
import com.fenrolor.leklai.feature.skill.runtime.SkillRuntime;
import com.fenrolor.leklai.mixin.core.skillcast.client.LivingEntityMixin;

import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hold-to-charge skills and interrupting a cast, also by taking damage (skillcast.client.LivingEntityMixin). */
class ClientHoldCastRuntimeTest {
    private static List<String> charges(String player) {
        return TestSkills.LOG.stream().filter(e -> e.startsWith("charge:" + player + ":")).toList();
    }

    @Test
    void holdingTheKeyChargesAndReleasingFiresAtTheCharge() {
        TestGame game = new TestGame("leklai_skills");
        ServerPlayer alice = TestSkills.inStance(game, "HoldAlice");

        // The test window reports key G as held, so the client runtime polls it as a press that
        // continues.
        game.client.getWindow().setKeyHeld(CHARGE_KEY, true);
        game.tick(1);
        // After a single tick, the hold exists both in the client runtime and in the server's
        // active cast.
        assertTrue(ClientSkillRuntime.getInstance().isHolding());
        assertTrue(SkillRuntime.getActiveCast(alice.getUUID()).isHolding());
        game.tick(7);
        game.client.getWindow().setKeyHeld(CHARGE_KEY, false);
        game.tick(2);

        // The key was held for 1 + 7 = 8 of the 10 charge ticks, so the release fires at 80%.
        assertEquals(List.of("charge:HoldAlice:80"), charges("HoldAlice"));
        assertFalse(ClientSkillRuntime.getInstance().isHolding());
    }

    @Test
    void releasingBeforeHalfChargeInterruptsTheCast() {
        TestGame game = new TestGame("leklai_skills");
        ServerPlayer alice = TestSkills.inStance(game, "HoldBea");

        game.client.getWindow().setKeyHeld(CHARGE_KEY, true);
        // Three ticks make 30%, which is under the 50% minimum.
        game.tick(3);
        game.client.getWindow().setKeyHeld(CHARGE_KEY, false);
        game.tick(1);

        assertFalse(SkillRuntime.isCasting(alice.getUUID()), "the client sent skill_interrupt");
        assertFalse(ClientSkillRuntime.getInstance().isHolding());
        // Ticking past the 40-tick hold limit shows that nothing fires at the timeout after the
        // interrupt.
        game.tick(40);
        assertEquals(List.of(), charges("HoldBea"));
    }

    @Test
    void theServerCapsTheChargeByTimeAndReleasesOnlyTheHeldSkill() {
        TestGame game = new TestGame("leklai_skills");
        // CapHost is the client's player, so Bob's hold is driven only by payloads, with no key
        // input.
        game.join("CapHost");
        ServerPlayer bob = TestSkills.tester(game, "CapBob");

        game.clientSend(bob, new SkillCastPayloadC2S(CHARGE, 0, false, SkillCastInput.NONE));
        game.tick(2);
        // A release naming a skill other than the one being held is ignored.
        game.clientSend(bob, new SkillReleasePayloadC2S(STRIKE, 1.0F));
        assertTrue(SkillRuntime.getActiveCast(bob.getUUID()).isHolding(), "not the held skill");
        game.clientSend(bob, new SkillReleasePayloadC2S(CHARGE, 1.0F));
        // The client claims 1.0, but the server caps the charge at the 2 of 10 ticks that have
        // passed, which gives 20%.
        assertFalse(SkillRuntime.isCasting(bob.getUUID()), "2 ticks of 10 can't be a full charge: under half, cancelled");

        game.clientSend(bob, new SkillCastPayloadC2S(CHARGE, 0, false, SkillCastInput.NONE));
        game.tick(10);
        // After 10 ticks the time cap is 100%, so the 0.8 that the client claims is used as it is.
        game.clientSend(bob, new SkillReleasePayloadC2S(CHARGE, 0.8F));
        game.tick(1);
        assertEquals(List.of("charge:CapBob:80"), charges("CapBob"));

        game.clientSend(bob, new SkillCastPayloadC2S(CHARGE, 0, false, SkillCastInput.NONE));
        game.clientSend(bob, new SkillInterruptPayloadC2S());
        assertFalse(SkillRuntime.isCasting(bob.getUUID()));
        // 41 ticks is past the 40-tick hold limit.
        game.tick(41);
        assertEquals(1, charges("CapBob").size(), "an interrupted hold does not fire at its timeout");
    }

    @Test
    void damageToTheClientsPlayerInterruptsItsCast() {
        TestGame game = new TestGame("leklai_skills");
        ServerPlayer alice = TestSkills.inStance(game, "HurtAlice");
        game.client.getWindow().setKeyHeld(CHARGE_KEY, true);
        game.tick(1);
        // The mixin's handler at the head of setHealth, on the client's player.
        LocalPlayer player = WovenMixin.weave(LivingEntityMixin.class, game.client.player);
        WovenMixin.call(player, "onHealthSet", player.getHealth() - 0.4F, new CallbackInfo("setHealth", false));
        // A drop of 0.4 health, less than half a heart, leaves the charge running.
        assertTrue(ClientSkillRuntime.getInstance().isHolding(), "less than half a heart: still charging");
        WovenMixin.call(player, "onHealthSet", player.getHealth() - 2.0F, new CallbackInfo("setHealth", false));
        // The key is let go only after the 2.0 drop, so the checks below show that the damage
        // interrupted the cast, not a release.
        game.client.getWindow().setKeyHeld(CHARGE_KEY, false);

        assertFalse(ClientSkillRuntime.getInstance().isHolding());
        assertFalse(SkillRuntime.isCasting(alice.getUUID()), "the client sent skill_interrupt");
    }
}
