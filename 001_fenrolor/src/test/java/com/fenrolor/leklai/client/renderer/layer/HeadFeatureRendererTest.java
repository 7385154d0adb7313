/*
 * Checks when the head cosmetic layer draws on the local player. Each check renders the player
 * once into a recording frame and counts the models submitted, all of which must be the head
 * cosmetic model. The camera is set to third person so the player is drawn at all. Between checks
 * the test raises the player's base level by console command, toggles invisibility and the client
 * setting, and switches back to first person. Camera type and config are shared client state, so
 * both are restored in finally blocks.
 */
package com.fenrolor.leklai.client.renderer.layer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.RecordingLevelRender;
import com.fenrolor.leklai.client.feature.model.HeadCosmeticModel;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import com.mojang.blaze3d.vertex.PoseStack;
import org.junit.jupiter.api.Test;

/** Players at the maximum base level wear the head cosmetic, drawn by the layer LeklaiClient adds to player renderers. */
class HeadFeatureRendererTest {
    /**
     * The dispatcher returns a wildcard-typed renderer; the cast lets the player and its avatar
     * render state be passed to it.
     */
    @SuppressWarnings("unchecked")
    private static int cosmeticsDrawn(Minecraft client) {
        AbstractClientPlayer self = client.player;
        EntityRenderer<AbstractClientPlayer, AvatarRenderState> renderer =
                (EntityRenderer<AbstractClientPlayer, AvatarRenderState>) client.getEntityRenderDispatcher().getRenderer(self);
        RecordingLevelRender frame = new RecordingLevelRender();
        // Extracts a fresh render state from the current player, so each call reflects the level,
        // invisibility and settings at that moment.
        renderer.submit(renderer.createRenderState(self, 0F), new PoseStack(), frame, new CameraRenderState());
        // Fails if any other model is submitted, so the returned size counts only cosmetics.
        frame.models.forEach(model -> assertInstanceOf(HeadCosmeticModel.class, model));
        return frame.models.size();
    }

    @Test
    void theHaloShowsOnMaxLevelPlayersSeenFromOutside() {
        TestGame game = new TestGame();
        game.join("HaloAlice");
        Minecraft client = game.client;
        // Third person back renders the local player; the last check turns first person back on to
        // see the cosmetic hidden.
        client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        try {
            assertEquals(0, cosmeticsDrawn(client), "level 1: no halo");
            // Runs through the server, and the level then reaches the client, which the next check
            // relies on.
            game.console("leklai level base max HaloAlice");
            assertEquals(1, cosmeticsDrawn(client), "the max level synced to the client shows it");

            client.player.setInvisible(true);
            assertEquals(0, cosmeticsDrawn(client), "not on an invisible player");
            client.player.setInvisible(false);
            // The config is a shared singleton, so the setting is restored in finally even if the
            // check fails.
            LeklaiClientConfig.getInstance().showHeadFeature = false;
            try {
                assertEquals(0, cosmeticsDrawn(client), "switched off in the client settings");
            } finally {
                LeklaiClientConfig.getInstance().showHeadFeature = true;
            }
            client.options.setCameraType(CameraType.FIRST_PERSON);
            assertEquals(0, cosmeticsDrawn(client), "not one's own in first person");
        } finally {
            // Restores first person for later tests whatever happened above.
            client.options.setCameraType(CameraType.FIRST_PERSON);
        }
    }
}
