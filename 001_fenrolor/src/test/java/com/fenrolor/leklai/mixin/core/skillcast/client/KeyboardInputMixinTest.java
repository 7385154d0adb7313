/*
 * Runs the game's keyboard input tick followed by the movement-lock handler, then checks the
 * resulting movement keys and move vector. While a skill that locks movement is casting, the keys
 * come out empty and the vector zero. They return once ticks covering the cast animation's length
 * of 8 have passed. Backing up in combat stance is halved for a class that can auto block. Held
 * keys and the registered test animation are reset after each test.
 */
package com.fenrolor.leklai.mixin.core.skillcast.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.WovenMixin;
import com.fenrolor.leklai.client.LeklaiKeyBindings;
import com.fenrolor.leklai.common.network.server.SkillBindPayloadC2S;
import com.fenrolor.leklai.feature.skill.TestSkills;
import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranimcore.animation.Animation;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class KeyboardInputMixinTest {
    /**
     * Kept as a field so that the after-each hook can release the keys on the game each test
     * created.
     */
    private TestGame game;

    @AfterEach
    void releaseKeys() {
        game.client.options.keyUp.setDown(false);
        game.client.options.keyDown.setDown(false);
        PlayerAnimResources.getAnimations().remove(TestSkills.STRIKE_ANIMATION);
    }

    /** The game's keyboard input with the mixin: its tick, then the mixin's handler at the tick's tail. */
    private static KeyboardInput tick(KeyboardInput input) {
        input.tick();
        WovenMixin.call(input, "lockMovementDuringCast", new CallbackInfo("tick", false));
        return input;
    }

    @Test
    void castingAMovementLockingSkillEmptiesTheMovementKeys() {
        game = new TestGame("leklai_skills");
        TestSkills.inStance(game, "WasdAlice");
        // An animation of length 8 is registered under the strike's animation id so the cast lasts
        // that long; the after-each hook removes it again.
        PlayerAnimResources.getAnimations().put(TestSkills.STRIKE_ANIMATION, new Animation(8, new Animation.Keyframes()));
        SkillBindPayloadC2S.send(0, TestSkills.STRIKE);
        KeyboardInput input = WovenMixin.weave(KeyboardInputMixin.class, new KeyboardInput(game.client.options));
        game.client.options.keyUp.setDown(true);
        // Before any cast, the held up key shows as forward.
        assertTrue(tick(input).keyPresses.forward());

        KeyMapping.click(LeklaiKeyBindings.SKILL_SLOTS[0].getKey());
        game.tick(1);
        assertEquals(Input.EMPTY, tick(input).keyPresses);
        assertEquals(Vec2.ZERO, input.getMoveVector());

        // Eight ticks cover the animation's length, after which the lock is lifted.
        game.tick(8);
        assertTrue(tick(input).keyPresses.forward(), "free again once the cast is over");
    }

    @Test
    void backingUpInStanceIsHalvedForAClassThatAutoBlocks() {
        game = new TestGame("leklai_skills"); // the tester class can auto block
        var alice = TestSkills.tester(game, "BackAlice");
        KeyboardInput input = WovenMixin.weave(KeyboardInputMixin.class, new KeyboardInput(game.client.options));
        game.client.options.keyDown.setDown(true);
        // Out of stance, the back key gives the full -1.0 on the vector's y.
        assertEquals(-1.0F, tick(input).getMoveVector().y, "out of stance");

        TestSkills.drawWeapon(game, alice);
        // Once the weapon is drawn, the same key gives -1.0 halved, that is -0.5.
        assertEquals(-0.5F, tick(input).getMoveVector().y);
    }
}
