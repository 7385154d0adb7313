/*
 * Drives LightRenderer through the server's light and glow-flash payloads and checks its stored
 * state. Persistent lights are keyed by id: ADD stores or replaces, REMOVE drops one, CLEAR drops
 * all. Flashes go only to players within twice the flash radius. A flash's intensity and radius
 * shrink with the square of the fraction of time left. The before-translucent-terrain frame drops
 * a flash once its ticks are spent, and a disconnect clears the persistent lights.
 */
package com.fenrolor.leklai.client.renderer.postprocess.light;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.client.RecordingLevelRender;
import com.fenrolor.leklai.client.util.GlowFlash;
import com.fenrolor.leklai.common.network.client.SendGlowFlashPayloadS2C;
import com.fenrolor.leklai.common.network.client.SendLightPayloadS2C;
import com.fenrolor.leklai.common.network.client.SendLightPayloadS2C.Action;

import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * Light_update and glow_flash payloads fill LightRenderer's lights, which each level frame hands to the
 * point-light post chain (that last step goes through the PostChain/PostPass accessor mixins, which only run woven).
 */
class LightRendererTest {
    @Test
    void lightPayloadsAddReplaceAndRemoveLightsAndFlashesFadeOut() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("LightAlice");
        ServerLevel level = alice.level();
        game.client.gameRenderer.getMainCamera().setup(game.client.level, game.client.player, false, 0F);
        // Lights are static state, so any left from earlier tests are cleared first.
        LightRenderer.clearLights();

        Vec3 torch = new Vec3(3, 65, 3);
        // Arguments after the id are color, radius, intensity and occlusion, as the getters below
        // read them back.
        SendLightPayloadS2C.send(level, torch, Action.ADD, "torch", 0xFF8800, 6F, 1.5F, true);
        SendLightPayloadS2C.send(level, torch, Action.ADD, "lamp", 0x00FF00, 4F, 1F, false);
        PointLightData light = LightRenderer.getLight("torch");
        assertEquals(torch, light.getPosition());
        assertEquals(0xFF8800, light.getColor());
        assertEquals(1.5F, light.getIntensity());
        assertTrue(light.isOcclusionEnabled());
        // ADD with an existing id replaces the light: the radius goes from 6 to 2.
        SendLightPayloadS2C.send(level, torch, Action.ADD, "torch", 0xFFFFFF, 2F, 1F, false);
        assertEquals(2F, LightRenderer.getLight("torch").getRadius(), "the same id replaces the light");
        // REMOVE and CLEAR go by id alone, so position and the other values are zero.
        SendLightPayloadS2C.send(level, Vec3.ZERO, Action.REMOVE, "torch", 0, 0, 0, false);
        assertEquals(Set.of("lamp"), LightRenderer.getLightIds());
        SendLightPayloadS2C.send(level, Vec3.ZERO, Action.CLEAR, "", 0, 0, 0, false);
        assertEquals(0, LightRenderer.getPersistentLightCount());

        // A flash reaches the players within twice its radius and shrinks and dims with the square of the time left;
        // the level frame drops it once its ticks have run.
        int flashes = LightRenderer.getActiveFlashCount();
        SendGlowFlashPayloadS2C.send(level, alice.position().add(5, 0, 0), 0xFFFFFF, 3F, 2F, 4);
        // With radius 3 the reach is 6 blocks: the flash 5 blocks away reaches the player and the
        // one 7 blocks away does not, hence one new flash.
        SendGlowFlashPayloadS2C.send(level, alice.position().add(7, 0, 0), 0xFFFFFF, 3F, 2F, 4);
        assertEquals(flashes + 1, LightRenderer.getActiveFlashCount());
        // Radius 8, intensity 2 and 4 ticks. Its age follows game ticks, as the checks after each
        // tick show.
        GlowFlash flash = new GlowFlash(Vec3.ZERO, 0xFFFFFF, 8F, 2F, 4);
        game.tick(2);
        // After 2 of 4 ticks, half the time is left and 0.5² = 0.25, so intensity is 2 × 0.25 =
        // 0.5.
        assertEquals(0.5F, flash.getIntensity(), 1e-4, "half the time left: a quarter of the intensity");
        // Radius is 8 × (0.5 + 0.5 × 0.25) = 5, and it falls towards 4, half of 8, as time runs
        // out.
        assertEquals(8F * (0.5F + 0.5F * 0.25F), flash.getRadius(), 1e-4, "and the radius goes towards half");
        game.tick(2);
        // After all 4 ticks a level frame is what removes spent flashes, so one is fired before
        // counting.
        LevelRenderEvents.BEFORE_TRANSLUCENT_TERRAIN.invoker().beforeTranslucentTerrain(new RecordingLevelRender());
        assertEquals(0, LightRenderer.getActiveFlashCount());

        // Leaving the world forgets the lights.
        SendLightPayloadS2C.send(level, torch, Action.ADD, "torch", 0xFF8800, 6F, 1.5F, true);
        // Fires the client's disconnect event as leaving a server would.
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(game.client.player.connection, game.client);
        assertNull(LightRenderer.getLight("torch"));
    }
}
