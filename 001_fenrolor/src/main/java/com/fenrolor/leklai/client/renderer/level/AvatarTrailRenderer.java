/*
 * Draws fading, tinted copies of player models at recorded trail positions for every player in the
 * client level who has trails, except the local player while in first person. Each frame it bakes
 * one slim and one wide PlayerModel if needed, then builds a TrailRenderState snapshot for each
 * trail, a camera-relative PoseStack and a translucent render type from the trail's skin texture.
 * Posing happens inside the submitted geometry callback: setupModelPose runs setupAnim with a
 * synthetic AvatarRenderState, then overrides the main bones from a captured snapshot when one
 * exists.
 */
package com.fenrolor.leklai.client.renderer.level;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fenrolor.leklai.client.event.AvatarTrailEvent;
import com.fenrolor.leklai.client.util.AvatarTrail;
import com.fenrolor.leklai.client.util.TrailBoneCapture;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.phys.Vec3;

/**
 * Submits avatar-style trails through the shared SubmitNodeCollector.
 */
@Environment(EnvType.CLIENT)
public final class AvatarTrailRenderer {
    /**
     * Built once by ensureModels and shared by every trail of the same model type, so each use
     * must pose them again before rendering.
     */
    private static PlayerModel slimModel;
    private static PlayerModel wideModel;
    private static boolean initialized = false;

    private AvatarTrailRenderer() {}

    /**
     * Returns at once until both a client level and a local player exist, so models are never
     * baked before that; the partial tick feeds each trail's alpha interpolation.
     */
    public static void onCollectSubmits(LevelRenderContext context) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;

        ensureModels(mc);

        Camera camera = context.gameRenderer().getMainCamera();
        SubmitNodeCollector submitNodeCollector = context.submitNodeCollector();
        float partialTick = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        boolean isFirstPerson = mc.options.getCameraType().isFirstPerson();

        for (AbstractClientPlayer player : mc.level.players()) {
            if (!AvatarTrailEvent.hasTrails(player.getId())) continue;
            // The local player's own trails are drawn only in third-person camera modes.
            if (player == mc.player && isFirstPerson) continue;

            submitPlayerTrails(player, submitNodeCollector, camera, partialTick);
        }
    }

    private static void ensureModels(Minecraft mc) {
        if (initialized) return;
        slimModel = new PlayerModel(mc.getEntityModels().bakeLayer(ModelLayers.PLAYER_SLIM), true);
        wideModel = new PlayerModel(mc.getEntityModels().bakeLayer(ModelLayers.PLAYER), false);
        initialized = true;
    }

    private static void submitPlayerTrails(AbstractClientPlayer player, SubmitNodeCollector submitNodeCollector,
                                           Camera camera, float partialTick) {
        List<AvatarTrail> trails = AvatarTrailEvent.getTrails(player.getId());
        if (trails.isEmpty()) return;

        Vec3 camPos = camera.position();

        for (AvatarTrail trail : trails) {
            TrailRenderState state = TrailRenderState.create(trail, partialTick);
            if (state == null) continue;

            // A fresh PoseStack starts at identity, so the translation places the model relative
            // to the camera: a trail at x 105 with the camera at x 100 gives dx 5.
            PoseStack poseStack = new PoseStack();
            double dx = state.x() - camPos.x;
            double dy = state.y() - camPos.y;
            double dz = state.z() - camPos.z;
            poseStack.translate(dx, dy, dz);
            // Turns the model to the recorded body yaw: bodyRot 0 gives a 180 degree turn, bodyRot
            // 90 gives 90 degrees.
            poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - state.bodyRot()));
            // Mirrors X and Y, then shrinks uniformly to 0.9375 and offsets along the flipped Y
            // axis before the model is drawn.
            poseStack.scale(-1.0F, -1.0F, 1.0F);
            poseStack.scale(0.9375F, 0.9375F, 0.9375F);
            poseStack.translate(0.0F, -1.501F, 0.0F);

            PlayerModel model = state.skin().model() == PlayerModelType.SLIM ? slimModel : wideModel;
            float alpha = state.alpha();
            // The interpolated fade becomes the alpha channel while RGB is fixed at 0.6, 0.8, 1.0,
            // so every trail gets the same tint whatever the skin; alpha 0.5 gives a
            // half-transparent copy.
            int color = ARGB.colorFromFloat(alpha, 0.6f, 0.8f, 1.0f);

            submitNodeCollector.submitCustomGeometry(
                    poseStack,
                    RenderTypes.entityTranslucent(state.skin().body().texturePath()),
                    (pose, buffer) -> {
                        // Posing inside the callback sets the shared model to this trail's pose
                        // right before its vertices are written, since the same slim or wide model
                        // is reused by the other trails.
                        setupModelPose(model, state);
                        model.renderToBuffer(poseStack, buffer, 15728880, OverlayTexture.NO_OVERLAY, color);
                    }
            );
        }
    }

    /**
     * Overlay layer visibility comes from the trail; setupAnim then poses the model from a fresh
     * state with item use, attack swing and age zeroed, so only look angles, walk cycle, crouch
     * and cape flag shape it.
     */
    private static void setupModelPose(PlayerModel model, TrailRenderState state) {
        model.leftPants.visible = state.showLeftPants();
        model.rightPants.visible = state.showRightPants();
        model.leftSleeve.visible = state.showLeftSleeve();
        model.rightSleeve.visible = state.showRightSleeve();
        model.jacket.visible = state.showJacket();
        model.hat.visible = state.showHat();

        AvatarRenderState avatarState = new AvatarRenderState();
        avatarState.yRot = state.yRot();
        avatarState.xRot = state.xRot();
        avatarState.walkAnimationPos = state.walkAnimationPos();
        avatarState.walkAnimationSpeed = state.walkAnimationSpeed();
        avatarState.isUsingItem = false;
        avatarState.isCrouching = state.isCrouching();
        avatarState.attackTime = 0.0f;
        avatarState.ageInTicks = 0.0f;
        avatarState.showCape = state.showCape();

        // Prevent TrailBoneCapture from polluting itself with trail render data
        TrailBoneCapture.setSuppressCapture(true);
        model.setupAnim(avatarState);
        TrailBoneCapture.setSuppressCapture(false);

        // A captured snapshot replaces the setupAnim result for the six main bones; without one
        // the computed pose is kept.
        if (state.boneSnapshot() != null) {
            applyBonePose(model.head, state.boneSnapshot().head());
            applyBonePose(model.body, state.boneSnapshot().body());
            applyBonePose(model.rightArm, state.boneSnapshot().rightArm());
            applyBonePose(model.leftArm, state.boneSnapshot().leftArm());
            applyBonePose(model.rightLeg, state.boneSnapshot().rightLeg());
            applyBonePose(model.leftLeg, state.boneSnapshot().leftLeg());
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

    /**
     * Snapshot of the trail fields the callback reads, taken at submit time along with this
     * frame's alpha.
     */
    private record TrailRenderState(double x, double y, double z, float bodyRot, float yRot, float xRot,
                                    float walkAnimationPos, float walkAnimationSpeed, boolean isCrouching,
                                    PlayerSkin skin, boolean showHat, boolean showJacket, boolean showLeftPants, boolean showRightPants,
                                    boolean showLeftSleeve, boolean showRightSleeve, boolean showCape,
                                    AvatarTrail.BoneSnapshot boneSnapshot, float alpha) {
        private static TrailRenderState create(AvatarTrail trail, float partialTick) {
            // Trails younger than two ticks are skipped, and an alpha at or below 0.01 counts as
            // invisible: 0.008 returns null.
            if (trail.age < 2) return null;

            float alpha = trail.getAlpha(partialTick);
            if (alpha <= 0.01f) return null;

            return new TrailRenderState(
                    trail.x, trail.y, trail.z, trail.bodyRot, trail.yRot, trail.xRot,
                    trail.walkAnimationPos, trail.walkAnimationSpeed, trail.isCrouching, trail.skin,
                    trail.showHat, trail.showJacket, trail.showLeftPants, trail.showRightPants,
                    trail.showLeftSleeve, trail.showRightSleeve, trail.showCape,
                    trail.boneSnapshot, alpha
            );
        }
    }
}
