/*
 * Tests sitting and the sit animation style. Insert is pressed through the real key mapping, and
 * the result is read on both the server player and the client player. Sitting is refused in combat
 * stance. A style name is lowercased and checked, and an unknown name gives "essentails". Changing
 * the style while seated must replay the sit animation in the new style. The animation map is
 * global, so test animations are removed after each test.
 */
package com.fenrolor.leklai.common.network.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.LeklaiKeyBindings;
import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.common.component.cca.PlayerSitComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.util.LivingEntityUtil;
import com.fenrolor.leklai.feature.skill.TestSkills;
import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranimcore.animation.Animation;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Sitting: the Insert key (toggle_sit) and the sit animation style (set_sit_animation_styles). */
class ToggleSitPayloadC2STest {
    /**
     * The two style names; "essentails" is also what an unknown style falls back to.
     */
    private static final List<String> STYLES = List.of("essentails", "classic");

    /**
     * PlayerAnimResources keeps one shared map, so the sit and stand entries put in by a test are
     * removed again so they don't leak into later tests.
     */
    @AfterEach
    void unloadAnimations() {
        for (String style : STYLES) {
            PlayerAnimResources.getAnimations().remove(Leklai.id(style + "/sit"));
            PlayerAnimResources.getAnimations().remove(Leklai.id(style + "/stand"));
        }
    }

    /**
     * KeyMapping.click queues one press; the single tick lets the client handle it and the server
     * apply the toggle.
     */
    private static void pressInsert(TestGame game) {
        KeyMapping.click(LeklaiKeyBindings.SIT.getKey());
        game.tick(1);
    }

    @Test
    void insertSitsThePlayerDownAndUp() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("SitAlice");

        pressInsert(game);
        assertTrue(LivingEntityUtil.isPlayerSitting(alice));
        assertTrue(LivingEntityUtil.isPlayerSitting(game.client.player));

        game.tick(10); // the sit transition
        // A second press after the transition stands the player up again.
        pressInsert(game);
        assertFalse(LivingEntityUtil.isPlayerSitting(alice));
    }

    @Test
    void noSittingInCombatStanceAndStylesAreCheckedNames() {
        TestGame game = new TestGame("leklai_skills");
        // The tester starts in combat stance, so Insert must leave them standing.
        ServerPlayer alice = TestSkills.inStance(game, "SitBea");
        pressInsert(game);
        assertFalse(LivingEntityUtil.isPlayerSitting(alice));

        PlayerSitComponent sit = LeklaiEntityComponents.PLAYER_SIT.get(alice);
        assertEquals(LeklaiClientConfig.getInstance().sitAnimationstyles, sit.getSitAnimationStyles(), "sent by the client on join");
        // "Classic" comes back as "classic", on the server and on the client copy, so names are
        // lowercased before they are checked.
        SetSitAnimationStylesPayloadC2S.send("Classic");
        assertEquals("classic", sit.getSitAnimationStyles());
        assertEquals("classic", LeklaiEntityComponents.PLAYER_SIT.get(game.client.player).getSitAnimationStyles());
        // An unknown name does not keep the last valid style ("classic"); it resets to
        // "essentails".
        SetSitAnimationStylesPayloadC2S.send("no such style!");
        assertEquals("essentails", sit.getSitAnimationStyles());
    }

    @Test
    void changingTheStyleWhileSittingReplaysTheSitAnimationInTheNewStyle() {
        TestGame game = new TestGame();
        game.join("SitCleo");
        // Kept as its own instance so assertSame can tell it apart from the other 20-tick sit
        // animation.
        Animation classicSit = new Animation(20, new Animation.Keyframes());
        for (String style : STYLES) { // from the resource pack
            PlayerAnimResources.getAnimations().put(Leklai.id(style + "/sit"),
                    style.equals("classic") ? classicSit : new Animation(20, new Animation.Keyframes()));
            PlayerAnimResources.getAnimations().put(Leklai.id(style + "/stand"), new Animation(10, new Animation.Keyframes()));
        }
        // Sit down and let the 10-tick transition finish before switching style.
        pressInsert(game);
        game.tick(10);

        SetSitAnimationStylesPayloadC2S.send("classic");

        var sitLayer = AnimationManager.getSitController(game.client.player);
        // The sit layer must now play exactly the classic sit instance.
        assertSame(classicSit, sitLayer.getCurrentAnimation().animation());
    }

}
