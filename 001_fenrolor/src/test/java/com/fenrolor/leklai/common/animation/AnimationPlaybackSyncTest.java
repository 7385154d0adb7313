/*
 * Checks that a skill cast by one player plays its animation on another client's view of that
 * player. The test registers a 14-tick animation in the shared animation resources under the
 * attack id. It then sends the cast from the caster's client and reads the network animation
 * controller of the watched copy three times: right after the cast, after the snap, and after the
 * cast and its fade-out end. The after-each hook removes the registered animation so later tests
 * start without it.
 */
package com.fenrolor.leklai.common.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.common.init.impl.LeklaiClassesSkill;
import com.fenrolor.leklai.common.network.server.SkillCastPayloadC2S;
import com.fenrolor.leklai.feature.skill.context.SkillCastInput;
import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranimcore.animation.Animation;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AnimationPlaybackSyncTest {
    /**
     * The key the test stores the animation under. The cast of the novice's first attack must play
     * this exact instance, as assertSame shows, and unloadAnimation removes it by the same key.
     */
    private static final Identifier ATTACK_1 = Leklai.id("novice/one_handed_sword/attack_1");

    @AfterEach
    void unloadAnimation() {
        PlayerAnimResources.getAnimations().remove(ATTACK_1);
    }

    @Test
    void watchersSeeTheCastersSkillAnimationPlaySnapAndStop() {
        TestGame game = new TestGame("leklai_skills"); // timing: snap at tick 8 to 9, 14 ticks long
        game.join("AnimAlice"); // the client's player watches
        ServerPlayer bob = game.join("AnimBob");
        var bobSeen = game.showToClient(bob);
        Animation attack = new Animation(14, new Animation.Keyframes()); // from the resource pack
        PlayerAnimResources.getAnimations().put(ATTACK_1, attack);

        game.clientSend(bob, new SkillCastPayloadC2S(LeklaiClassesSkill.NOVICE_ATTACK_1.id(), 0, false, SkillCastInput.NONE));
        var network = AnimationManager.getNetworkController(bobSeen);
        assertSame(attack, network.getCurrentAnimation().animation());

        // Eight ticks reach the snap point. The controller's tick is expected to have jumped to 9
        // rather than run to 8.
        game.tick(8);
        assertEquals(9.0F, network.getAnimationTick(), "snapped by animation_snap");
        assertSame(attack, network.getCurrentAnimation().animation());

        // The remaining six ticks of the 14-tick cast (eight have already run), plus seven for the
        // fade-out. Only after all of them is the controller expected to be inactive.
        game.tick(6 + 7);
        assertFalse(network.isActive(), "stopped when the cast ended, after its fade-out");
    }
}
