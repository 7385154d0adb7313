/*
 * Tests the novice's three-part LMB combo. A joining novice has the attacks and the basic skill at
 * level 1, and their level follows the class level. The first attack damages a zombie in front.
 * The second attack can chain out of the first's recovery, both on the server and through the
 * client's usability check and runtime. Casts are sent as the payload a button press would send,
 * because mouse polling is not available in tests.
 */
package com.fenrolor.leklai.feature.classskill.novice.attack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.component.cca.PlayerSkillComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.init.impl.LeklaiClassesSkill;
import com.fenrolor.leklai.common.network.server.SkillCastPayloadC2S;
import com.fenrolor.leklai.feature.skill.context.SkillCastInput;
import com.fenrolor.leklai.feature.skill.runtime.SkillRuntime;
import com.fenrolor.leklai.feature.skill.runtime.client.ClientSkillRuntime;
import com.fenrolor.leklai.feature.skill.validation.SkillUseValidator;
import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranimcore.animation.Animation;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;

/**
 * The novice's LMB combo. The client fires it from the left mouse button, which it polls through GLFW (no native
 * library here): these tests send the cast the button press sends.
 */
class NoviceAttackSkillTest {
    /**
     * Listed in combo order; the client test uses each attack's index here to pick its animation
     * from ANIMATIONS.
     */
    private static final List<Identifier> ATTACKS = List.of(LeklaiClassesSkill.NOVICE_ATTACK_1.id(),
            LeklaiClassesSkill.NOVICE_ATTACK_2.id(), LeklaiClassesSkill.NOVICE_ATTACK_3.id());

    /**
     * Sends the cast for the given player; recoveryCast marks a cast made during the previous
     * attack's recovery.
     */
    private static void cast(TestGame game, ServerPlayer player, Identifier skill, boolean recoveryCast) {
        game.clientSend(player, new SkillCastPayloadC2S(skill, 0, recoveryCast, SkillCastInput.NONE));
    }

    @Test
    void aJoiningNoviceHasTheAttackKitAndTheFirstAttackHitsWhatIsInFront() {
        TestGame game = new TestGame(); // with the shipped timing data of the attacks
        ServerPlayer alice = game.join("KitAlice");
        // The kit is checked on the server's component and on the client player's synced copy.
        for (PlayerSkillComponent skills : List.of(LeklaiEntityComponents.PLAYER_SKILL.get(alice),
                LeklaiEntityComponents.PLAYER_SKILL.get(game.client.player))) {
            for (Identifier attack : ATTACKS) assertEquals(1, skills.getSkillLevel(attack), attack.toString());
            assertEquals(1, skills.getSkillLevel(LeklaiClassesSkill.BASIC_SKILL.id()));
        }
        // The zombie stands 1.5 blocks along +Z from the player, within reach of the first swing.
        Mob zombie = game.spawn(EntityType.ZOMBIE, alice.getX(), alice.getY(), alice.getZ() + 1.5);

        cast(game, alice, LeklaiClassesSkill.NOVICE_ATTACK_1.id(), false);
        // Six ticks is enough for attack 1's hit, which lands at tick 4 going by the next test's
        // timing.
        game.tick(6);

        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
    }

    @Test
    void theAttacksLevelWithTheClassAndTheSecondChainsOutOfTheFirstsRecovery() {
        TestGame game = new TestGame();
        game.join("ComboHost");
        ServerPlayer bob = game.join("ComboBob");
        // Setting the class level through the console raises all three attacks to level 5.
        game.console("leklai level class set 5 ComboBob");
        for (Identifier attack : ATTACKS) assertEquals(5, LeklaiEntityComponents.PLAYER_SKILL.get(bob).getSkillLevel(attack));
        Mob zombie = game.spawn(EntityType.ZOMBIE, bob.getX(), bob.getY(), bob.getZ() + 1.5);

        cast(game, bob, LeklaiClassesSkill.NOVICE_ATTACK_1.id(), false);
        game.tick(7); // attack 1 hit at 4, recovery from 6
        // Health after attack 1 alone, so the second hit can be checked against it.
        float afterFirst = zombie.getHealth();
        // Attack 2 is sent as a recovery cast inside attack 1's recovery window.
        cast(game, bob, LeklaiClassesSkill.NOVICE_ATTACK_2.id(), true);
        // The server switches the active cast to attack 2 at once, cutting attack 1's recovery
        // short.
        assertEquals(LeklaiClassesSkill.NOVICE_ATTACK_2.id(), SkillRuntime.getActiveCast(bob.getUUID()).skillId());
        game.tick(5); // attack 2 hits at 3

        // Both hits must land: the first lowered health and the second lowered it further.
        assertTrue(afterFirst < zombie.getMaxHealth());
        assertTrue(zombie.getHealth() < afterFirst);
    }

    @Test
    void onTheClientTheSecondAttackIsOfferedOnlyInTheFirstsRecoveryWindow() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("ComboAlice");
        for (Identifier attack : ATTACKS) { // from the resource pack
            // Each attack gets a 14-tick animation at its matching index, since the client runtime
            // needs one to track timing.
            PlayerAnimResources.getAnimations().put(ANIMATIONS.get(ATTACKS.indexOf(attack)), new Animation(14, new Animation.Keyframes()));
        }
        ClientSkillRuntime runtime = ClientSkillRuntime.getInstance();
        try {
            click(game, LeklaiClassesSkill.NOVICE_ATTACK_1.id());
            game.tick(5);
            // Five ticks in, attack 1 is still performing, so the window is closed and attack 2 is
            // refused.
            assertFalse(runtime.isInRecoveryWindow());
            assertFalse(click(game, LeklaiClassesSkill.NOVICE_ATTACK_2.id()), "performing the first attack");

            // At tick 6 recovery begins, matching the server's timing above.
            game.tick(1);
            assertTrue(runtime.isInAction() && runtime.isInRecoveryWindow());
            assertEquals(LeklaiClassesSkill.NOVICE_ATTACK_1.id(), runtime.getCurrentSkill());
            // The click is now usable, and the client runtime's cast reaches the server as attack
            // 2.
            assertTrue(click(game, LeklaiClassesSkill.NOVICE_ATTACK_2.id()));
            assertEquals(LeklaiClassesSkill.NOVICE_ATTACK_2.id(), SkillRuntime.getActiveCast(alice.getUUID()).skillId());
        } finally {
            // The animations are removed even if an assertion fails, since the map is shared.
            ANIMATIONS.forEach(PlayerAnimResources.getAnimations()::remove);
        }
    }

    private static final List<Identifier> ANIMATIONS = List.of(Leklai.id("novice/one_handed_sword/attack_1"),
            Leklai.id("novice/one_handed_sword/attack_2"), Leklai.id("novice/one_handed_sword/attack_3"));

    /**
     * A left click once CombatInputEvent has read the button (through GLFW) and matched the attack: the client
     * check, then the client runtime. Returns whether the attack was usable.
     */
    private static boolean click(TestGame game, Identifier attack) {
        // The level comes from the client player's PLAYER_CLASS copy, as a real click would use
        // it.
        int level = LeklaiEntityComponents.PLAYER_CLASS.get(game.client.player).getSkillLevel(attack);
        SkillUseValidator.SkillUseCheck check = SkillUseValidator.checkClientUsability(game.client.player, attack, level);
        // Only a usable check is passed on to the client runtime; the return value reports the
        // check either way.
        if (check.isUsable()) ClientSkillRuntime.getInstance().handleSkillInput(attack, level, check);
        return check.isUsable();
    }
}
