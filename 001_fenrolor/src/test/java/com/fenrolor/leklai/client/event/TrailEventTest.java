/*
 * Exercises the client trail effects end to end in a test game. Server payloads start afterimage
 * and sword-trail effects, game ticks age them, and the level render events fire into a
 * RecordingLevelRender to show what is submitted. The last test calls the renderer, held-item
 * layer and model mixin handlers by reflection. It checks that only a player tagged on its render
 * state is sampled and has its bones captured. SwordTrailEvent and AvatarTrailEvent keep static
 * state, so each test clears them first.
 */
package com.fenrolor.leklai.client.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.WovenMixin;
import com.fenrolor.leklai.client.RecordingLevelRender;
import com.fenrolor.leklai.client.renderer.LeklaiRenderTypes;
import com.fenrolor.leklai.client.util.SwordTrail;
import com.fenrolor.leklai.client.util.SwordTrailConfig;
import com.fenrolor.leklai.client.util.SwordTrailPoint;
import com.fenrolor.leklai.common.network.client.AddTrailPayloadS2C;
import com.fenrolor.leklai.common.network.client.SendSwordTrailPayloadS2C;
import com.fenrolor.leklai.mixin.core.trail.PlayerModelMixin;
import com.fenrolor.leklai.mixin.core.trail.PlayerRendererMixin;
import com.fenrolor.leklai.mixin.core.trail.SwordTrailSamplerMixin;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.CameraType;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The server's add_trail and sword_trail payloads drive the client's afterimages and sword ribbons. */
class TrailEventTest {
    /**
     * Copies the current trails into a new list, so a snapshot taken earlier can be compared with
     * a later one.
     */
    private static List<SwordTrail> trails() {
        List<SwordTrail> trails = new ArrayList<>();
        SwordTrailEvent.forEachTrail(trails::add);
        return trails;
    }

    @Test
    void anAddTrailPayloadLeavesAfterimagesThatFadeAndAreDrawnOnlyInThirdPerson() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("TrailAlice");
        // Afterimages are keyed by the joined player's client-side entity id.
        int id = game.client.player.getId();
        AvatarTrailEvent.clear();

        AddTrailPayloadS2C.send(alice, 7, 3);
        List<Integer> counts = new ArrayList<>();
        for (int t = 0; t < 7; t++) {
            game.tick(1);
            counts.add(AvatarTrailEvent.getTrails(id).size());
        }
        // An afterimage at once and every 3rd tick while the 7-tick effect lasts.
        assertEquals(List.of(1, 1, 1, 2, 2, 2, 3), counts);

        // One recording is used for both submits below. The first-person pass must add nothing, so
        // the count of 2 comes from the third-person pass alone.
        RecordingLevelRender frame = new RecordingLevelRender();
        game.client.options.setCameraType(CameraType.FIRST_PERSON);
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(frame);
        assertEquals(0, frame.geometry.size(), "one's own afterimages are not drawn in first person");
        game.client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // The camera type is client-wide, so it is put back to first person even if the submit
        // throws.
        try {
            LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(frame);
        } finally {
            game.client.options.setCameraType(CameraType.FIRST_PERSON);
        }
        assertEquals(2, frame.geometry.size(), "the newest afterimage (under 2 ticks old) is not shown yet");

        // Afterimages appeared on ticks 1, 4 and 7. Three more ticks, 10 in all, add none.
        game.tick(3);
        assertEquals(3, AvatarTrailEvent.getTrails(id).size(), "the effect is over: no more afterimages");
        // Nine more ticks reach tick 19, which is 12 ticks after the last afterimage from tick 7,
        // and by then all of them are gone.
        game.tick(9);
        assertFalse(AvatarTrailEvent.hasTrails(id), "each afterimage lives 12 ticks");
    }

    @Test
    void aSwordTrailRecordsSamplesUntilStoppedThenFadesOut() {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("TrailBob");
        int id = game.client.player.getId();
        SwordTrailEvent.clear();

        SendSwordTrailPayloadS2C.sendStart(alice, new SwordTrailConfig(0.5F, 1.0F, 0xFFFF8800, true, false));
        assertTrue(SwordTrailEvent.hasActiveTrail(id));
        for (int i = 0; i < 3; i++) {
            // Three samples along x at 0, 0.2 and 0.4, each with its base 0.5 below its tip.
            SwordTrailEvent.samplePoint(id, new Vec3(i * 0.2, 1.5, 0), new Vec3(i * 0.2, 1.0, 0), 0xF000F0);
        }
        SwordTrailEvent.samplePoint(id + 1000, Vec3.ZERO, Vec3.ZERO, 0);
        List<SwordTrail> trails = trails();
        assertEquals(1, trails.size());
        assertEquals(3, trails.getFirst().points().size(), "samples of an entity without a trail are only remembered as its pose");

        // The ribbon is written to the glow buffer (emissive) on the level render.
        RecordingLevelRender frame = new RecordingLevelRender();
        // Fires the after-translucent-terrain hooks. The ribbon goes straight into the context's
        // buffer source, so it is counted through bufferedVertices rather than geometry.
        LevelRenderEvents.AFTER_TRANSLUCENT_TERRAIN.invoker().afterTranslucentTerrain(frame);
        assertTrue(frame.bufferedVertices(LeklaiRenderTypes.SWORD_TRAIL_GLOW) > 0);
        assertEquals(0, frame.bufferedVertices(LeklaiRenderTypes.SWORD_TRAIL));

        // Stopped: no more samples; the points fade out over the 0.5 s (10 ticks) lifetime, then the trail is gone.
        SendSwordTrailPayloadS2C.sendStop(alice);
        assertFalse(SwordTrailEvent.hasActiveTrail(id));
        // This sample comes after the stop, so the count below stays 3.
        SwordTrailEvent.samplePoint(id, Vec3.ZERO, Vec3.ZERO, 0);
        assertEquals(3, trails.getFirst().points().size());
        // After 9 ticks the trail list is unchanged, still inside the 10-tick lifetime.
        game.tick(9);
        assertEquals(trails, trails());
        // Two more ticks reach 11, past the lifetime, so the trail is removed.
        game.tick(2);
        assertEquals(List.of(), trails());
    }

    /**
     * Invokes a mixin handler by name on the given instance. It calls the first declared method
     * with that name whatever its parameters, so args must fit that method. setAccessible lets
     * private handlers be called. Throws NoSuchMethodException when no method has the name.
     */
    private static void handler(Object mixin, Class<?> declaring, String name, Object... args) throws ReflectiveOperationException {
        for (Method m : declaring.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(mixin, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    void theAvatarRendererTagsThePlayerSoItsSwordIsSampledAndItsBonesGoIntoAfterimages() throws ReflectiveOperationException {
        TestGame game = new TestGame();
        ServerPlayer alice = game.join("TrailDave");
        LocalPlayer player = game.client.player;
        int id = player.getId();
        SwordTrailEvent.clear();
        AvatarTrailEvent.clear();
        AvatarRenderState state = new AvatarRenderState();
        // An anonymous instance of the renderer mixin. Running its handler tags state with this
        // player, so the later hooks recognise the state.
        handler(new PlayerRendererMixin<LocalPlayer>() { }, PlayerRendererMixin.class, "leklai$capturePlayerUuid",
                player, state, 0.0F, new CallbackInfo("extractRenderState", false));

        // The held-item layer samples the main arm's item (pose camera-relative) while the player's trail records.
        game.client.gameRenderer.getMainCamera().setup(game.client.level, player, false, 1.0F); // the camera at the player's eye
        // An anonymous instance of the held-item layer mixin. The same pose, stack and callback
        // are reused for every call below.
        SwordTrailSamplerMixin layer = new SwordTrailSamplerMixin() { };
        PoseStack pose = new PoseStack();
        // The item pose sits at (1, 2, 3) relative to the camera, and that is where the sample's
        // base must come back.
        pose.translate(1.0F, 2.0F, 3.0F);
        CallbackInfo ci = new CallbackInfo("submitArmWithItem", false);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        // Sampled before any trail has started, so nothing is recorded for the player.
        handler(layer, SwordTrailSamplerMixin.class, "leklai$sampleSwordTrailPoint", state, new ItemStackRenderState(), sword, HumanoidArm.RIGHT, pose, null, 0xF000F0, ci);
        assertNull(SwordTrailEvent.getLatestWeaponPose(id), "no trail: not sampled");
        SendSwordTrailPayloadS2C.sendStart(alice, new SwordTrailConfig(0.5F, 1.0F, 0xFFFF8800, true, false));
        handler(layer, SwordTrailSamplerMixin.class, "leklai$sampleSwordTrailPoint", state, new ItemStackRenderState(), sword, HumanoidArm.LEFT, pose, null, 0xF000F0, ci);
        handler(layer, SwordTrailSamplerMixin.class, "leklai$sampleSwordTrailPoint", new AvatarRenderState(), new ItemStackRenderState(), sword, HumanoidArm.RIGHT, pose, null, 0xF000F0, ci);
        assertNull(SwordTrailEvent.getLatestWeaponPose(id), "the off arm and an untagged state are not sampled");
        // Only this call has all three conditions: the tagged state, the right arm and an active
        // trail.
        handler(layer, SwordTrailSamplerMixin.class, "leklai$sampleSwordTrailPoint", state, new ItemStackRenderState(), sword, HumanoidArm.RIGHT, pose, null, 0xF000F0, ci);
        SwordTrailPoint sample = SwordTrailEvent.getLatestWeaponPose(id);
        // kept camera-relative: the level renderer writes the samples into its camera-relative pose as they are
        assertEquals(0.0, sample.base().distanceTo(new Vec3(1, 2, 3)), 1e-5);
        // The tip lies 0.9 above the base along the pose's y axis: (1, 2 + 0.9, 3).
        assertEquals(0.0, sample.tip().distanceTo(new Vec3(1, 2.9, 3)), 1e-5);
        // The same sample becomes the trail's first and only point.
        assertEquals(List.of(sample), trails().getFirst().points());

        // The model's bones, captured after setupAnim for the tagged state, go into the next afterimage.
        PlayerModel model = WovenMixin.weave(PlayerModelMixin.class,
                new PlayerModel(LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, false), 64, 64).bakeRoot(), false));
        // A distinctive rotation, so it can be found again in the afterimage's bone snapshot.
        model.rightArm.xRot = 1.25F;
        WovenMixin.call(model, "leklai$captureBonesAfterAnim", state, new CallbackInfo("setupAnim", false));
        // A 1-tick effect that spawns every tick. The single tick below creates one afterimage,
        // which takes the bones captured above.
        AddTrailPayloadS2C.send(alice, 1, 1);
        game.tick(1);
        assertEquals(1.25F, AvatarTrailEvent.getTrails(id).getFirst().boneSnapshot.rightArm().xRot());
    }
}
