/*
 * Tests entering combat stance with R and drawing the class weapon. Drawing ends in one of two
 * ways. Either the client sends the draw instruction when the draw animation reaches its keyframe,
 * or the server finishes the draw itself at that keyframe's time. The tests also check that stance
 * needs a class weapon, that only the stance channel's draw instruction counts, and that toggles
 * have a cooldown. Stance animations are loaded into the shared PlayerAnimResources map and
 * removed after each test.
 */
package com.fenrolor.leklai.common.network.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.client.LeklaiKeyBindings;
import com.fenrolor.leklai.client.data.ClassWeaponPresentationProfile;
import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.common.animation.AnimationSyncChannel;
import com.fenrolor.leklai.common.component.cca.PlayerStanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.skill.TestSkills;
import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranimcore.animation.Animation;
import com.zigythebird.playeranimcore.animation.keyframe.event.data.CustomInstructionKeyframeData;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Combat stance. The players are skill testers: a novice's LMB attacks make the stance's input handler poll the
 * mouse through GLFW, whose native library is not available here.
 */
class ToggleStancePayloadC2STest {
    /** The resource packs' draw and sheath animations, with their keyframes at 0.5 s. */
    private static void loadStanceAnimations() {
        // Both default animations are registered under the profile's keys, each firing its own
        // instruction name.
        PlayerAnimResources.getAnimations().put(ClassWeaponPresentationProfile.DEFAULT_DRAW_ANIMATION, animation("draw_weapon"));
        PlayerAnimResources.getAnimations().put(ClassWeaponPresentationProfile.DEFAULT_SHEATH_ANIMATION, animation("sheath_weapon"));
    }

    /**
     * One custom instruction keyframe at 0.5 s, which is 10 ticks at the game's 20 ticks per
     * second.
     */
    private static Animation animation(String instruction) {
        return new Animation(20, new Animation.Keyframes(new CustomInstructionKeyframeData(0.5F, instruction)));
    }

    /**
     * Drops the two animations from the shared map so later tests start without them.
     */
    @AfterEach
    void unloadAnimations() {
        PlayerAnimResources.getAnimations().remove(ClassWeaponPresentationProfile.DEFAULT_DRAW_ANIMATION);
        PlayerAnimResources.getAnimations().remove(ClassWeaponPresentationProfile.DEFAULT_SHEATH_ANIMATION);
    }

    /**
     * Only queues the key press; each caller ticks to let it be handled.
     */
    private static void pressR() {
        KeyMapping.click(LeklaiKeyBindings.SWITCH_STANCE.getKey());
    }

    @Test
    void rDrawsTheClassWeaponAtTheDrawKeyframe() {
        TestGame game = new TestGame("leklai_skills");
        ServerPlayer alice = TestSkills.tester(game, "StanceAlice");
        // A class weapon has to be equipped before R, or stance is refused, as the next test
        // shows.
        LeklaiEntityComponents.PLAYER_CLASS_WEAPON.get(alice).swapWeapon(new ItemStack(Items.IRON_SWORD));
        loadStanceAnimations();

        pressR();
        game.tick(1);
        PlayerStanceComponent stance = LeklaiEntityComponents.PLAYER_STANCE.get(alice);
        assertTrue(stance.isInCombatStance());
        // One tick in, the player is in stance but the draw is still running.
        assertFalse(stance.isWeaponDrawn(), "drawing");

        // PlayerAnimator ticks the player's transition layer; at the keyframe the client sends draw_weapon
        var transition = AnimationManager.getStanceTransitionController(game.client.player);
        // Eleven ticks carry the transition layer past the keyframe at 10 ticks, so the client
        // sends draw_weapon.
        for (int i = 0; i < 11; i++) transition.tick();

        assertTrue(stance.isWeaponDrawn());
        // The client copy of the stance allows combat actions only once the weapon is drawn.
        assertTrue(LeklaiEntityComponents.PLAYER_STANCE.get(game.client.player).canUseCombatActions());
    }

    @Test
    void stanceNeedsAWeaponWaitsOutItsCooldownAndFinishesWithoutTheKeyframe() {
        TestGame game = new TestGame("leklai_skills");
        ServerPlayer alice = TestSkills.tester(game, "StanceBea");
        PlayerStanceComponent stance = LeklaiEntityComponents.PLAYER_STANCE.get(alice);

        // With no class weapon, R is refused and an overlay message gives the reason; the test
        // reads it as the raw key.
        pressR();
        game.tick(1);
        assertFalse(stance.isInCombatStance());
        assertEquals("leklai.class_weapon.fail.missing_weapon", game.client.gui.getOverlayMessage().getString());

        LeklaiEntityComponents.PLAYER_CLASS_WEAPON.get(alice).swapWeapon(new ItemStack(Items.IRON_SWORD));
        loadStanceAnimations();
        pressR();
        game.tick(1);
        // Neither a draw on the SKILL channel nor a sheath on the STANCE channel may complete the
        // draw.
        AnimationInstructionPayloadC2S.send(AnimationSyncChannel.SKILL, "draw_weapon");
        AnimationInstructionPayloadC2S.send(AnimationSyncChannel.STANCE, "sheath_weapon");
        assertFalse(stance.isWeaponDrawn(), "only the stance channel's draw instruction counts");
        // One tick plus nine is 10 ticks after the press, not past the keyframe yet, so the weapon
        // is still not drawn.
        game.tick(9);
        assertFalse(stance.isWeaponDrawn());
        // At 12 ticks the server has reached the keyframe's time with no client instruction and
        // finishes the draw.
        game.tick(2);
        assertTrue(stance.isWeaponDrawn(), "the server finishes the draw at the keyframe's time");

        // Pressing R again within 1 s of the last toggle is ignored.
        pressR();
        game.tick(1);
        assertTrue(stance.isInCombatStance(), "1 s between toggles");
        // About 23 ticks have now passed since the last accepted toggle, past the 20-tick
        // cooldown, so this press leaves stance.
        game.tick(10);
        pressR();
        game.tick(1);
        assertFalse(stance.isInCombatStance());
        // A sheath instruction once the player is out of stance does not draw the weapon.
        AnimationInstructionPayloadC2S.send(AnimationSyncChannel.STANCE, "sheath_weapon");
        assertFalse(stance.isWeaponDrawn());
    }
}
