/*
 * Draws afterimages of players as blue-tinted, fading player models built from snapshots held by
 * AvatarTrailManager. init hooks the manager's tick to the end of each client tick and adds a
 * render pass after translucent terrain. That pass bakes the slim and wide player models once,
 * then draws each trail of every player that has trails, skipping the local player in first
 * person. Drawing a trail places a shared model at the trail's position relative to the camera,
 * rebuilds its pose from the snapshot and renders it with the player's skin.
 */
package com.fenrolor.leklai.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fenrolor.leklai.client.manager.AvatarTrailManager;
import com.fenrolor.leklai.client.util.AvatarTrail;
import com.fenrolor.leklai.client.util.TrailBoneCapture;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.phys.Vec3;

/**
 * Renders player afterimage trails from the AvatarTrailManager.
 * Each trail is a full player model snapshot with skin texture and pose,
 * tinted blue and fading in opacity.
 */
@Environment(EnvType.CLIENT)
public final class AvatarTrailRenderer {

    /**
     * These models are shared by every trail of every player. Their poses and part visibility are
     * overwritten before each draw, so nothing carries over between trails.
     */
    private static PlayerModel slimModel;
    private static PlayerModel wideModel;
    private static boolean initialized = false;

    private AvatarTrailRenderer() {
    }

    /**
     * Call this once. Each call registers both listeners again, so a second call would tick the
     * manager twice per client tick and draw every trail twice.
     */
    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(AvatarTrailManager::tick);

        LevelRenderEvents.AFTER_TRANSLUCENT_TERRAIN.register(context -> {
            var mc = Minecraft.getInstance();
            // Nothing can be drawn without a loaded level and a local player.
            if (mc.level == null || mc.player == null) return;

            ensureModels(mc);

            Camera camera = context.gameRenderer().getMainCamera();
            PoseStack poseStack = context.poseStack();
            MultiBufferSource.BufferSource bufferSource = context.bufferSource();
            float partialTick = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
            boolean isFirstPerson = mc.options.getCameraType().isFirstPerson();

            for (AbstractClientPlayer player : mc.level.players()) {
                if (!AvatarTrailManager.hasTrails(player.getId())) continue;
                // Only the local player is skipped in first person; other players' trails still
                // draw.
                if (player == mc.player && isFirstPerson) continue;
                renderPlayerTrails(player, poseStack, bufferSource, camera, partialTick);
            }
        });
    }

    private static void ensureModels(Minecraft mc) {
        if (initialized) return;
        slimModel = new PlayerModel(mc.getEntityModels().bakeLayer(ModelLayers.PLAYER_SLIM), true);
        wideModel = new PlayerModel(mc.getEntityModels().bakeLayer(ModelLayers.PLAYER), false);
        initialized = true;
    }

    private static void renderPlayerTrails(AbstractClientPlayer player, PoseStack poseStack,
            MultiBufferSource bufferSource, Camera camera, float partialTick) {

        List<AvatarTrail> trails = AvatarTrailManager.getTrails(player.getId());
        if (trails.isEmpty()) return;

        Vec3 camPos = camera.position();

        for (AvatarTrail trail : trails) {
            // Snapshots younger than two ticks are not drawn.
            if (trail.age < 2) continue;

            float alpha = trail.getAlpha(partialTick);
            if (alpha <= 0.01f) continue;

            PlayerModel model = (trail.skin.model() == PlayerModelType.SLIM) ? slimModel : wideModel;

            poseStack.pushPose();

            // The translation is camera-relative because the level pose stack is centered on the
            // camera. For example, a trail at x=100 with the camera at x=98 is placed 2 blocks
            // along +x.
            double dx = trail.x - camPos.x;
            double dy = trail.y - camPos.y;
            double dz = trail.z - camPos.z;
            poseStack.translate(dx, dy, dz);

            // These transforms run in the same order as vanilla living-entity rendering. The model
            // turns to the recorded body yaw (bodyRot 90 gives a 90° turn), flips X and Y into
            // model space, shrinks by 0.9375, then drops by 1.501 so its feet rest on the trail
            // position.
            poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - trail.bodyRot));
            poseStack.scale(-1.0f, -1.0f, 1.0f);
            poseStack.scale(0.9375f, 0.9375f, 0.9375f);
            poseStack.translate(0.0f, -1.501f, 0.0f);

            setupModelPose(model, trail);

            // Alpha carries the fade, and RGB 0.6, 0.8, 1.0 multiplies the skin texture toward
            // light blue.
            int color = ARGB.colorFromFloat(alpha, 0.6f, 0.8f, 1.0f);

            VertexConsumer buffer = bufferSource.getBuffer(
                    RenderTypes.entityTranslucent(trail.skin.body().texturePath()));
            // 0xF000F0 is full block and sky light, so trails look the same in dark areas.
            model.renderToBuffer(poseStack, buffer, 0xF000F0, OverlayTexture.NO_OVERLAY, color);

            poseStack.popPose();
        }
    }

    private static void setupModelPose(PlayerModel model, AvatarTrail trail) {
        model.leftPants.visible = trail.showLeftPants;
        model.rightPants.visible = trail.showRightPants;
        model.leftSleeve.visible = trail.showLeftSleeve;
        model.rightSleeve.visible = trail.showRightSleeve;
        model.jacket.visible = trail.showJacket;
        model.hat.visible = trail.showHat;

        // attackTime, isUsingItem and ageInTicks are fixed, so setupAnim adds no swing, item-use
        // or idle motion. Only the head turn, walk cycle, crouch and cape flag come from the
        // trail.
        AvatarRenderState state = new AvatarRenderState();
        state.yRot = trail.yRot;
        state.xRot = trail.xRot;
        state.walkAnimationPos = trail.walkAnimationPos;
        state.walkAnimationSpeed = trail.walkAnimationSpeed;
        state.isUsingItem = false;
        state.isCrouching = trail.isCrouching;
        state.attackTime = 0.0f;
        state.ageInTicks = 0.0f;
        state.showCape = trail.showCape;

        // Suppress TrailBoneCapture while posing the trail model so this setupAnim isn't captured.
        TrailBoneCapture.setSuppressCapture(true);
        model.setupAnim(state);
        TrailBoneCapture.setSuppressCapture(false);

        // Override with the actual ModelPart poses the player had when the trail was captured.
        if (trail.boneSnapshot != null) {
            applyBonePose(model.head, trail.boneSnapshot.head());
            applyBonePose(model.body, trail.boneSnapshot.body());
            applyBonePose(model.rightArm, trail.boneSnapshot.rightArm());
            applyBonePose(model.leftArm, trail.boneSnapshot.leftArm());
            applyBonePose(model.rightLeg, trail.boneSnapshot.rightLeg());
            applyBonePose(model.leftLeg, trail.boneSnapshot.leftLeg());
        }
    }

    private static void applyBonePose(ModelPart part, AvatarTrail.BonePose pose) {
        part.x = pose.x();
        part.y = pose.y();
        part.z = pose.z();
        part.xRot = pose.xRot();
        part.yRot = pose.yRot();
        part.zRot = pose.zRot();
    }
}
