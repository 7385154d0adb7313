/*
 * Builds client-side mannequin entities and turns them each frame into a picture-in-picture scene
 * for the animation preview: one actor wearing the local player's skin, plus one target mannequin
 * per placement target position. tick() makes sure the entities exist, starts or stops the actor's
 * preview animation to match the runtime's current segment, and advances the entities only while
 * playing. render() fits a render rectangle inside the viewport, turns the actor toward the centre
 * of the targets and each target toward the actor, and hands everything to
 * AnimPreviewSceneRenderState with the camera's scale, pan and rotation. The fields remember which
 * animation, segment start and runtime generation were last started, so a restart happens only
 * when one of them changes. close() drops all of it, and ensureMannequin calls close() whenever
 * the client level changes.
 */
package com.fenrolor.leklai.client.animprev;

import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.client.screen.component.animprev.AnimPreviewCameraController;
import com.fenrolor.leklai.client.screen.component.animprev.AnimPreviewViewport;
import com.fenrolor.leklai.feature.skill.plan.AnimationSpec;
import com.fenrolor.leklai.mixin.accessor.MannequinAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.ClientMannequin;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.item.component.ResolvableProfile;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class AnimPreviewEntityScene {
    /**
     * Added to half the actor's bounding-box height when render() builds the vertical scene
     * translation.
     */
    private static final float MODEL_OFFSET_Y = 0.0625F;
    /**
     * Size caps for the render rectangle; render() applies the same 720 by 480 limits.
     */
    private static final int RENDER_TARGET_MAX_WIDTH = 720;
    private static final int RENDER_TARGET_MAX_HEIGHT = 480;
    /**
     * Added to every yaw that yawToFace computes; at zero it leaves the result unchanged.
     */
    private static final float MODEL_FORWARD_YAW_OFFSET = 0.0F;
    /**
     * Holds one mannequin per target position; it is rebuilt when the count or the level differs.
     */
    private final List<ClientMannequin> targetMannequins = new ArrayList<>();
    private @Nullable ClientMannequin mannequin;
    /**
     * Optional hook that render() runs on the actor's avatar render state before the living-state
     * adjustments.
     */
    private @Nullable Consumer<AvatarRenderState> avatarStatePostProcess;
    /**
     * Together with the next three fields, describes the last animation start; null and -1 make
     * the first sync count as a change.
     */
    private @Nullable Identifier activeAnimationId;
    private int activeAnimationStartTick = -1;
    private int activeGeneration = -1;
    private boolean wasPlaying;

    /**
     * Writes the player's game profile into the mannequin's profile data so it renders with that
     * player's skin; does nothing if either argument is null.
     */
    private static void applyPlayerSkin(@Nullable ClientMannequin mannequin, @Nullable LocalPlayer player) {
        if (mannequin == null || player == null) {
            return;
        }
        mannequin.getEntityData().set(MannequinAccessor.getDataProfile(), ResolvableProfile.createResolved(player.getGameProfile()));
    }

    /**
     * Averages the target positions into one centre and faces the actor toward it, so targets
     * (2,0,0) and (0,0,2) give centre (1,0,1). With no targets the yaw is 0.
     */
    private static float actorYaw(Vector3f actorPosition, List<Vector3f> targetPositions) {
        if (targetPositions.isEmpty()) {
            return 0.0F;
        }
        Vector3f center = new Vector3f();
        for (Vector3f tp : targetPositions) {
            center.add(tp);
        }
        center.div((float) targetPositions.size());
        return yawToFace(actorPosition, center);
    }

    private static float targetYaw(Vector3f targetPosition, Vector3f actorPosition) {
        return yawToFace(targetPosition, actorPosition);
    }

    /**
     * Converts the XZ direction into a yaw where 0 faces +Z: toward (0,0,1) atan2 gives 90°, and
     * minus 90 gives 0; toward (1,0,0) it gives -90. Points closer than 1e-4 on both axes have no
     * usable direction and return 0.
     */
    private static float yawToFace(Vector3f from, Vector3f to) {
        float dx = to.x() - from.x();
        float dz = to.z() - from.z();
        if (Math.abs(dx) < 1.0E-4F && Math.abs(dz) < 1.0E-4F) {
            return 0.0F;
        }
        return MODEL_FORWARD_YAW_OFFSET + (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
    }

    /**
     * Copies the placement's actor position so the placement itself is not changed, then adds the
     * root-motion offset of the running preview animation when AnimationManager reports one.
     */
    private static Vector3f actorPosition(ClientMannequin preview, AnimScenePlacement placement) {
        Vector3f position = new Vector3f(placement.actorPosition());
        Vector3f rootOffset = AnimationManager.computePreviewRootOffset(preview);
        if (rootOffset != null) {
            position.add(rootOffset);
        }
        return position;
    }

    /**
     * Asks the entity's renderer for a fresh render state, then clears its shadow pieces and
     * zeroes its outline colour so the preview draws neither.
     */
    private static EntityRenderState extractRenderState(Entity entity, float delta) {
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        EntityRenderer<? super Entity, ?> renderer = dispatcher.getRenderer(entity);
        EntityRenderState renderState = renderer.createRenderState(entity, delta);
        renderState.shadowPieces.clear();
        renderState.outlineColor = 0;
        return renderState;
    }

    /**
     * Only living states are changed: the body yaw is replaced, head yaw and pitch are zeroed and
     * the pose is forced to standing. The bounding box is divided by the entity's scale before
     * scale is set to 1, so a scale of 2 with height 3.6 becomes height 1.8 at scale 1. Non-living
     * states are left as they are.
     */
    private static void prepareLivingState(EntityRenderState renderState, float bodyRot) {
        if (renderState instanceof LivingEntityRenderState livingState) {
            livingState.bodyRot = bodyRot;
            livingState.yRot = 0.0F;
            livingState.xRot = 0.0F;
            livingState.pose = Pose.STANDING;
            livingState.boundingBoxWidth /= livingState.scale;
            livingState.boundingBoxHeight /= livingState.scale;
            livingState.scale = 1.0F;
        }
    }

    /**
     * Applies camera pitch first and then the negated camera yaw.
     */
    private static Quaternionf sceneRotation(AnimPreviewCameraController cameraController) {
        return new Quaternionf()
                .rotateX((float) Math.toRadians(cameraController.pitchDegrees()))
                .rotateY((float) Math.toRadians(-cameraController.yawDegrees()));
    }

    /**
     * syncAnimation runs before the entity ticks so a newly started animation takes effect on this
     * same tick; while paused, nothing is ticked and the pose stays frozen.
     */
    public void tick(AnimPreviewRuntime runtime) {
        ClientMannequin preview = this.ensureMannequin();
        if (preview == null) {
            return;
        }
        List<ClientMannequin> targets = this.ensureTargetMannequins(runtime.timeline().definition().placement());
        this.syncAnimation(preview, runtime);
        if (runtime.playing()) {
            preview.tick();
            for (ClientMannequin target : targets) {
                target.tick();
            }
        }
    }

    public void render(GuiGraphicsExtractor g, AnimPreviewViewport viewport, AnimPreviewRuntime runtime, AnimPreviewCameraController cameraController, float delta) {
        if (!viewport.isVisible()) {
            return;
        }
        ClientMannequin preview = this.ensureMannequin();
        if (preview == null) {
            return;
        }
        // Leaves 4 pixels on each side and caps the size, then centres the rectangle: an 800 by
        // 300 viewport gives 720 by 292 with x0 at viewport.x() + 40.
        int inset = 4;
        int targetWidth = Math.min(viewport.width() - inset * 2, 720);
        int targetHeight = Math.min(viewport.height() - inset * 2, 480);
        int x0 = viewport.x() + (viewport.width() - targetWidth) / 2;
        int y0 = viewport.y() + (viewport.height() - targetHeight) / 2;
        int x1 = x0 + targetWidth;
        int y1 = y0 + targetHeight;
        // A viewport 8 pixels or less in either dimension leaves an empty rectangle, so nothing is
        // drawn.
        if (x1 <= x0 || y1 <= y0) {
            return;
        }

        AnimScenePlacement placement = runtime.timeline().definition().placement();
        List<Vector3f> targetPositions = placement.targetPositions();
        Vector3f actorPosition = actorPosition(preview, placement);
        EntityRenderState renderState = extractRenderState(preview, delta);
        if (this.avatarStatePostProcess != null && renderState instanceof AvatarRenderState avatarState) {
            this.avatarStatePostProcess.accept(avatarState);
        }
        var bodyYaw = actorYaw(actorPosition, targetPositions);
        prepareLivingState(renderState, bodyYaw);
        List<EntityRenderState> targetStates = this.extractTargetRenderStates(actorPosition, targetPositions, delta);
        // Pixels per block: for 720 by 292, 720/8.8 ≈ 81.8 and 292/4.2 ≈ 69.5, so 69.5 is used;
        // the floor of 24 keeps tiny viewports readable before zoom is applied.
        float scale = Math.max(24.0F, Math.min((float) targetWidth / 8.8F, (float) targetHeight / 4.2F)) * cameraController.zoom();
        // Uses the bounding-box height that prepareLivingState has already divided by scale, so
        // the model's middle lands at the centre of the view before panning.
        Vector3f sceneTranslation = new Vector3f(cameraController.panX(), renderState.boundingBoxHeight / 2.0F + MODEL_OFFSET_Y + cameraController.panY(), 0.0F);
        // The scissor sits one pixel inside the viewport border; it is captured with peek() into
        // the render state, which lets the later picture-in-picture pass clip to it, and is popped
        // straight afterwards.
        g.enableScissor(viewport.x() + 1, viewport.y() + 1, viewport.right() - 1, viewport.bottom() - 1);
        g.guiRenderState.addPicturesInPictureState(new AnimPreviewSceneRenderState(
                renderState,
                actorPosition,
                targetStates,
                targetPositions,
                new Vector3f(sceneTranslation),
                sceneRotation(cameraController),
                x0,
                y0,
                x1,
                y1,
                scale,
                g.scissorStack.peek()
        ));
        g.disableScissor();
    }

    public void setAvatarStatePostProcess(@Nullable Consumer<AvatarRenderState> consumer) {
        this.avatarStatePostProcess = consumer;
    }

    /**
     * Only stops the running animation and keeps the tracked id, segment and generation, so
     * syncAnimation restarts it only on a paused-to-playing transition or a real change.
     */
    public void stopAnimation() {
        if (this.mannequin != null) {
            AnimationManager.stopPreviewAnimation(this.mannequin);
        }
    }

    /**
     * Advances only the actor, whether or not the runtime is playing; the targets are not ticked
     * here.
     */
    public void tickMannequin() {
        if (this.mannequin != null) {
            this.mannequin.tick();
        }
    }

    /**
     * After this, the next ensureMannequin call creates fresh entities, and the reset fields make
     * the next sync treat everything as changed.
     */
    public void close() {
        if (this.mannequin != null) {
            AnimationManager.stopPreviewAnimation(this.mannequin);
        }
        this.mannequin = null;
        this.targetMannequins.clear();
        this.activeAnimationId = null;
        this.activeAnimationStartTick = -1;
        this.activeGeneration = -1;
        this.wasPlaying = false;
    }

    /**
     * Restarts happen when the animation id, the segment's start tick or the runtime generation
     * changes (replay, reset and seek raise the generation), or when playback goes from paused to
     * playing. A change while paused only stops the animation; the start then happens on the first
     * playing tick, because wasPlaying was cleared.
     */
    private void syncAnimation(ClientMannequin preview, AnimPreviewRuntime runtime) {
        AnimPreviewSegment segment = runtime.timeline().animationAt(runtime.previewTick());
        AnimationSpec animation = segment.animation();
        Identifier animationId = animation.id();
        boolean animationChanged = !Objects.equals(this.activeAnimationId, animationId);
        boolean segmentChanged = this.activeAnimationStartTick != segment.startTick();
        boolean generationChanged = this.activeGeneration != runtime.generation();
        boolean startedPlaying = runtime.playing() && !this.wasPlaying;
        if (animationChanged || segmentChanged || generationChanged) {
            AnimationManager.stopPreviewAnimation(preview);
            this.activeAnimationId = animationId;
            this.activeAnimationStartTick = segment.startTick();
            this.activeGeneration = runtime.generation();
            this.wasPlaying = false;
        }
        if (animationId != null && runtime.playing() && (startedPlaying || animationChanged || segmentChanged || generationChanged)) {
            // Starts partway in: a segment beginning at tick 20 with the preview at tick 35 starts
            // from tick 15. The max guards against a tick before the first segment's start, which
            // animationAt can return.
            int startFromTick = Math.max(0, runtime.previewTick() - segment.startTick());
            AnimationManager.startPreviewAnimation(preview, animationId, animation.speed(), startFromTick, animation.fadeInTicks());
        }
        this.wasPlaying = runtime.playing();
    }

    /**
     * Reuses the actor while it belongs to the current level; otherwise close() discards all
     * preview state and a new mannequin is placed at the origin, facing yaw 180 and standing.
     * Returns null when there is no level or when creation does not yield a ClientMannequin.
     */
    private @Nullable ClientMannequin ensureMannequin() {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) {
            this.close();
            return null;
        }
        if (this.mannequin != null && this.mannequin.level() == level) {
            return this.mannequin;
        }
        this.close();
        Mannequin created = Mannequin.create(EntityType.MANNEQUIN, level);
        if (!(created instanceof ClientMannequin clientMannequin)) {
            return null;
        }
        clientMannequin.setPos(0.0, 0.0, 0.0);
        clientMannequin.setYRot(180.0F);
        clientMannequin.yBodyRot = 180.0F;
        clientMannequin.yHeadRot = 180.0F;
        clientMannequin.setPose(Pose.STANDING);
        clientMannequin.setCustomNameVisible(false);
        applyPlayerSkin(clientMannequin, minecraft.player);
        this.mannequin = clientMannequin;
        return clientMannequin;
    }

    /**
     * Reuses the list only if its size matches the target count and every entry is in the current
     * level. Any creation that is not a ClientMannequin is skipped, so the list can come up short;
     * the next call then sees a size mismatch and rebuilds.
     */
    private List<ClientMannequin> ensureTargetMannequins(AnimScenePlacement placement) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) {
            this.targetMannequins.clear();
            return List.of();
        }
        int targetCount = placement.targetPositions().size();
        if (this.targetMannequins.size() == targetCount && this.targetMannequins.stream().allMatch(t -> t.level() == level)) {
            return this.targetMannequins;
        }
        this.targetMannequins.clear();
        for (int i = 0; i < targetCount; i++) {
            Mannequin created = Mannequin.create(EntityType.MANNEQUIN, level);
            if (!(created instanceof ClientMannequin clientMannequin)) {
                continue;
            }
            clientMannequin.setPos(0.0, 0.0, 0.0);
            clientMannequin.setYRot(0.0F);
            clientMannequin.yBodyRot = 0.0F;
            clientMannequin.yHeadRot = 0.0F;
            clientMannequin.setPose(Pose.STANDING);
            clientMannequin.setCustomNameVisible(false);
            this.targetMannequins.add(clientMannequin);
        }
        return this.targetMannequins;
    }

    /**
     * Wraps the positions in a new placement only to reuse ensureTargetMannequins; the count is
     * the smaller of the two lists, and target i is turned to face the actor.
     */
    private List<EntityRenderState> extractTargetRenderStates(Vector3f actorPosition, List<Vector3f> targetPositions, float delta) {
        List<EntityRenderState> states = new ArrayList<>();
        List<ClientMannequin> targets = this.ensureTargetMannequins(new AnimScenePlacement(actorPosition, targetPositions));
        int targetCount = Math.min(targets.size(), targetPositions.size());
        for (int i = 0; i < targetCount; i++) {
            EntityRenderState targetState = extractRenderState(targets.get(i), delta);
            prepareLivingState(targetState, targetYaw(targetPositions.get(i), actorPosition));
            states.add(targetState);
        }
        return states;
    }
}
