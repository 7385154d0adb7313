/*
 * Checks that a data pack's animation timing drives a skill cast. With the shipped timing for the
 * novice first attack, the cast moves through windup, active and recovery on set ticks. Its hit
 * keyframe damages a zombie placed in front of the caster exactly once, at tick 4. With the timing
 * data cleared, the cast ends at once and no keyframe action runs. Each test sends the cast as a
 * client payload and samples the caster's phase and the zombie's health tick by tick.
 */
package com.fenrolor.leklai.common.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.init.impl.LeklaiClassesSkill;
import com.fenrolor.leklai.common.network.server.SkillCastPayloadC2S;
import com.fenrolor.leklai.feature.skill.api.SkillPhase;
import com.fenrolor.leklai.feature.skill.context.SkillCastInput;
import com.fenrolor.leklai.feature.skill.runtime.SkillRuntime;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;

class AnimTimingDataTest {
    /**
     * Sends the cast as the client would: the skill id, 0, false and no input.
     */
    private static void attack(TestGame game, ServerPlayer player) {
        game.clientSend(player, new SkillCastPayloadC2S(LeklaiClassesSkill.NOVICE_ATTACK_1.id(), 0, false, SkillCastInput.NONE));
    }

    @Test
    void aDataPacksTimingSetTimesTheAnimationDrivenCastAndItsKeyframes() {
        TestGame game = new TestGame(); // the shipped attack_1: windup to 3, active to 6, 14 ticks, "hit" at 4
        game.join("TimeHost");
        ServerPlayer bob = game.join("TimeBob");
        // The zombie stands 1.5 blocks from the caster along +z.
        Mob zombie = game.spawn(EntityType.ZOMBIE, bob.getX(), bob.getY(), bob.getZ() + 1.5);

        attack(game, bob);
        List<SkillPhase> phases = new ArrayList<>();
        List<Float> health = new ArrayList<>();
        // Samples before each tick, so index i holds the state after i ticks; 15 samples cover the
        // whole 14-tick cast.
        for (int tick = 0; tick < 15; tick++) {
            phases.add(SkillRuntime.getCurrentPhase(bob));
            health.add(zombie.getHealth());
            game.tick(1);
        }
        // Ticks 0-2 windup, 3-5 active, 6-7 recovery, matching windup to 3 and active to 6.
        assertEquals(List.of(SkillPhase.WINDUP, SkillPhase.WINDUP, SkillPhase.WINDUP, SkillPhase.ACTIVE, SkillPhase.ACTIVE,
                SkillPhase.ACTIVE, SkillPhase.RECOVERY, SkillPhase.RECOVERY), phases.subList(0, 8));
        assertEquals(SkillPhase.IDLE, phases.get(14));
        // Full health at index 3 shows the keyframe, not the active phase, deals the hit.
        assertEquals(zombie.getMaxHealth(), health.get(3), "no hit before the keyframe");
        assertTrue(health.get(4) < health.get(3), "hit at tick 4");
        // Unchanged health from tick 4 to 14 shows a single hit.
        assertEquals(health.get(4), health.get(14), "one hit");
    }

    @Test
    void withoutTimingDataTheCastIsInstantAndItsKeyframeActionsDoNotRun() {
        TestGame game = new TestGame();
        game.join("NoTimeHost");
        ServerPlayer bob = game.join("NoTimeBob");
        // Timing data is shared static state; clearing it here affects only what this test sends
        // afterwards.
        AnimTimingData.clear(); // as with data packs that hold no timing set
        Mob zombie = game.spawn(EntityType.ZOMBIE, bob.getX(), bob.getY(), bob.getZ() + 1.5);

        attack(game, bob);
        // Without timing the cast is already idle right after it is sent.
        assertEquals(SkillPhase.IDLE, SkillRuntime.getCurrentPhase(bob));
        game.tick(20);
        // Twenty ticks later the zombie still has full health, so the hit keyframe never ran.
        assertEquals(zombie.getMaxHealth(), zombie.getHealth());
    }
}
