/*
 * Drives the client camera effects from server payloads in a test game. A shake payload is read
 * back through CameraEvent's distance-scaled offsets, then applied to a camera that has
 * CameraMixin woven in. Cutscene payloads are checked through CameraManager's state. CameraEvent
 * is a singleton, so the shake test resets it before and after.
 */
package com.fenrolor.leklai.client.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.WovenMixin;
import com.fenrolor.leklai.client.manager.CameraManager;
import com.fenrolor.leklai.common.network.client.CameraShakePayloadS2C;
import com.fenrolor.leklai.common.network.client.CutsceneCameraPayloadS2C;
import com.fenrolor.leklai.mixin.core.CameraMixin;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The server's camera shake reaches CameraEvent, whose offsets CameraMixin adds to the camera's yaw and pitch each
 * frame; its cutscene payloads start and stop CameraManager's cutscene camera.
 */
class CameraEventTest {
    private static final DeltaTracker FRAME = new DeltaTracker.Timer(0L);

    /** The main camera with CameraMixin woven in; its @Shadow fields are the camera's own. */
    private static Camera wovenCamera(TestGame game) throws ReflectiveOperationException {
        // Sets the camera up on the client player before weaving, so the fields copied below hold
        // the player's eye position, the player and the level.
        Camera camera = game.client.gameRenderer.getMainCamera();
        camera.setup(game.client.level, game.client.player, false, 0F);
        Camera woven = WovenMixin.weave(CameraMixin.class, camera);
        // The woven instance declares its own copies of these shadowed fields. Copying each value
        // in makes the mixin read the set-up camera's state rather than the woven object's unset
        // fields.
        for (String shadow : List.of("position", "entity", "level")) {
            Field own = Camera.class.getDeclaredField(shadow);
            Field mixin = woven.getClass().getDeclaredField(shadow);
            own.setAccessible(true);
            mixin.setAccessible(true);
            mixin.set(woven, own.get(camera));
        }
        return woven;
    }

    @Test
    void aShakeFromTheServerTurnsTheCameraFadingWithDistanceAndTime() throws ReflectiveOperationException {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("CamAlice");
        CameraEvent shake = CameraEvent.getInstance();
        shake.reset();
        Vec3 epicentre = game.client.player.position();
        try {
            // As the assertions below read them, 8.0 is the radius where the offset reaches zero
            // and 4.0 is the amplitude in degrees.
            CameraShakePayloadS2C.send(alice, epicentre, 1.0, 8.0, 4.0);
            assertTrue(shake.isShaking());
            float yaw = shake.getShakeOffsetWithDistance(true, epicentre);
            assertEquals(-yaw, shake.getShakeOffsetWithDistance(false, epicentre), 1e-9, "pitch moves against yaw");
            assertTrue(Math.abs(yaw) <= Math.toRadians(4.0) + 1e-6, "at most the amplitude (degrees as radians): " + yaw);
            // 4 blocks out in an 8-block radius leaves 1 − 4/8 = 0.5 of the offset.
            assertEquals(yaw * 0.5, shake.getShakeOffsetWithDistance(true, epicentre.add(4, 0, 0)), 1e-6, "linear falloff");
            assertEquals(0.0F, shake.getShakeOffsetWithDistance(true, epicentre.add(0, 8, 0)), 0.0, "nothing from the radius on");

            // Each frame the camera turns by the offsets (a frame of no game time leaves the shake as it is).
            Camera camera = wovenCamera(game);
            float yRot = camera.yRot(), xRot = camera.xRot();
            WovenMixin.call(camera, "leklai$applyCameraEffects", FRAME, new CallbackInfo("update", false));
            // The yaw offset is added to yRot and subtracted from xRot, which matches the pitch
            // offset being −yaw.
            assertEquals(yRot + yaw, camera.yRot(), 1e-5);
            assertEquals(xRot - yaw, camera.xRot(), 1e-5);
            assertEquals(epicentre.add(0, game.client.player.getEyeHeight(), 0), camera.position(), "no body tracking: the camera stays put");

            // Each frame eases the shake time towards 0 by 5% of the frame's ticks.
            shake.tick(1.0F);
            // The ratio to the first reading is 0.95 × sin(0.95·π/2) ≈ 0.95 × 0.9969 ≈ 0.947.
            assertEquals(yaw * 0.95 * Math.sin(0.95 * Math.PI / 2), shake.getShakeOffsetWithDistance(true, epicentre), 1e-6);

            // A dead player's camera drops the shake.
            game.client.player.setHealth(0F);
            WovenMixin.call(camera, "leklai$applyCameraEffects", FRAME, new CallbackInfo("update", false));
            assertFalse(shake.isShaking());
        } finally {
            // Reset even on failure, so the singleton's shake cannot carry into later tests.
            shake.reset();
        }
    }

    @Test
    void aCutsceneFromTheServerTurnsTheCameraManagerToItsTarget() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("CutAlice");
        CameraManager camera = CameraManager.getInstance();
        // Ten blocks along +x, at eye height.
        Vec3 east = game.client.player.getEyePosition(1).add(10, 0, 0);

        CutsceneCameraPayloadS2C.sendLookAtPos(alice, east, 40, 0.2F);
        assertTrue(camera.isCutsceneActive());
        // Facing +x is yaw −90 in Minecraft's convention, and the equal height gives pitch 0.
        assertEquals(-90F, camera.getCutsceneYaw(game.client.player), 1e-4);
        assertEquals(0F, camera.getCutscenePitch(game.client.player), 1e-4);

        CutsceneCameraPayloadS2C.sendStop(alice);
        assertFalse(camera.isCutsceneActive(), "stopped before any blend-in");
    }
}
