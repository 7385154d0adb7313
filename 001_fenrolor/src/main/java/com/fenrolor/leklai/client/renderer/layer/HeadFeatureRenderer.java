/*
 * Draws a head cosmetic on players who pass every check in canRenderHeadFeature: feature enabled,
 * visible, a level loaded, not the local player in first person, and a Player whose living-level
 * component reports max level. Models are built once in the constructor from
 * LeklaiClient.COSMETIC_COLLECTION, keyed by name. submit looks up the fixed key "hanega", resets
 * the model and copies the parent head pose onto it. It optionally adds motion to the physics part
 * before submitting. Motion state holds lagged pitch and yaw and a spring vertical offset per
 * entity id and model name, in a static map pruned like the sway map.
 */
package com.fenrolor.leklai.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenrolor.leklai.client.LeklaiClient;
import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.feature.data.HeadDataDefine;
import com.fenrolor.leklai.client.feature.data.HeadFeatureMotion;
import com.fenrolor.leklai.client.feature.model.HeadCosmeticModel;
import com.fenrolor.leklai.common.component.cca.LivingLevelComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Unit;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.NonNull;

public class HeadFeatureRenderer extends RenderLayer<AvatarRenderState, PlayerModel> {
    /**
     * Keyed by MotionKey, so one entity can hold separate motion state per model name.
     */
    private static final Map<MotionKey, MotionState> MOTION_STATES = new HashMap<>();
    private static final long MOTION_STATE_TIMEOUT_MS = 10_000L;
    private static long lastCleanupTime;

    /**
     * Returns false at the first failed check. An id that doesn't resolve to a Player in the
     * client level draws nothing.
     */
    private static boolean canRenderHeadFeature(AvatarRenderState state) {
        if (!LeklaiClientConfig.getInstance().showHeadFeature) return false;
        if (state.isInvisible) return false;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return false;

        // Don't render own feature if first person
        if (mc.player != null && state.id == mc.player.getId()) {
            if (mc.options.getCameraType().isFirstPerson()) return false;
        }

        // Only render for visible players at max level
        Entity entity = mc.level.getEntity(state.id);
        if (!(entity instanceof Player player)) return false;
        if (player.isInvisible()) return false;

        // A null component is treated the same as not being max level.
        LivingLevelComponent levelComponent = LeklaiEntityComponents.LIVING_LEVEL.getNullable(player);
        if (levelComponent == null) return false;

        return levelComponent.getLevelSystem().isMaxLevel();
    }

    private final Map<String, ResolveHeadData> models;

    public HeadFeatureRenderer(RenderLayerParent<AvatarRenderState, PlayerModel> context, EntityRendererProvider.Context loader) {
        super(context);
        // Each cosmetic entry builds its model here, once, from the renderer context; the map is
        // not rebuilt later.
        models = LeklaiClient.COSMETIC_COLLECTION.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry ->
                new ResolveHeadData(entry.getValue().getTexture(), entry.getValue().createModel(loader), entry.getValue().getMotion())
        ));
    }

    @Override
    public void submit(@NonNull PoseStack poseStack, @NonNull SubmitNodeCollector submitNodeCollector, int lightCoords, AvatarRenderState state, float yRot, float xRot) {
        if (!canRenderHeadFeature(state)) return;

        // Only this key is looked up; if the collection lacks it, nothing is drawn.
        String headPart = "hanega";
        ResolveHeadData data = models.get(headPart);

        // Render cosmetic model if exists
        if (data != null) {
            Identifier texture = data.texture();
            HeadCosmeticModel model = data.model();
            poseStack.pushPose();
            // Resetting first is needed because applyMotion adds to the part with +=. Without it,
            // offsets would pile up across frames.
            model.allParts().forEach(ModelPart::resetPose);
            copyHeadPose(this.getParentModel().head, model.head);
            if (data.motion().enabled()) {
                applyMotion(headPart, model.physicsPart, model.head, state, data.motion());
            }
            // The pose stack is not transformed here; placement comes entirely from the head
            // values copied onto the model.
            submitNodeCollector.submitModel(model, Unit.INSTANCE, poseStack, RenderTypes.armorCutoutNoCull(texture), lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor, null);
            poseStack.popPose();
        }
    }

    /**
     * Copies position, rotation, scale, visible and skipDraw, so the cosmetic follows the parent
     * head's visibility too.
     */
    private static void copyHeadPose(ModelPart source, ModelPart target) {
        target.x = source.x;
        target.y = source.y;
        target.z = source.z;
        target.xRot = source.xRot;
        target.yRot = source.yRot;
        target.zRot = source.zRot;
        target.xScale = source.xScale;
        target.yScale = source.yScale;
        target.zScale = source.zScale;
        target.visible = source.visible;
        target.skipDraw = source.skipDraw;
    }

    /**
     * motion.update runs first so the lag is measured against this frame's head angles. Lag is the
     * smoothed angle minus the current one, in radians. All results are added to targetPart.
     */
    private static void applyMotion(String modelName, ModelPart targetPart, ModelPart head, AvatarRenderState state, HeadFeatureMotion preset) {
        MotionState motion = getMotionState(state, modelName);
        motion.update(state, head, preset);

        float walkAmount = Mth.clamp(state.walkAnimationSpeed, 0.0F, 1.0F);
        float walkCycle = state.walkAnimationPos * 0.62F;
        float walkOffsetX = Mth.sin(walkCycle) * preset.walkOffsetX() * walkAmount;
        float walkOffsetY = Mth.abs(Mth.cos(walkCycle)) * preset.walkOffsetY() * walkAmount;
        float walkRoll = Mth.sin(walkCycle) * preset.walkRoll() * walkAmount;
        // Driven by ageInTicks alone, so it keeps floating while the player stands still.
        float idleFloat = Mth.sin(state.ageInTicks * preset.idleFloatSpeed()) * preset.idleFloatAmount();
        float yawLag = motion.yaw - head.yRot;
        float pitchLag = motion.pitch - head.xRot;
        float verticalOffset = motion.verticalOffset.value;

        // Water damps walk and vertical motion only; the look-lag terms below are not scaled.
        if (state.isInWater || state.isVisuallySwimming) {
            walkOffsetX *= 0.35F;
            walkOffsetY *= 0.35F;
            walkRoll *= 0.35F;
            verticalOffset *= 0.35F;
        }

        targetPart.x += walkOffsetX;
        targetPart.y += walkOffsetY + idleFloat + verticalOffset;
        // Look lag shifts the part by at most ±0.35 sideways and ±0.25 vertically, in model units.
        targetPart.x += Mth.clamp(yawLag * preset.lookOffsetX(), -0.35F, 0.35F);
        targetPart.y += Mth.clamp(-pitchLag * preset.lookOffsetY(), -0.25F, 0.25F);
        targetPart.xRot += (motion.pitch - head.xRot) * preset.pitchLagAmount();
        targetPart.yRot += (motion.yaw - head.yRot) * preset.yawLagAmount();
        targetPart.zRot += walkRoll;
    }

    private static MotionState getMotionState(AvatarRenderState state, String modelName) {
        long now = Util.getMillis();
        cleanupMotionStates(now);
        MotionState motion = MOTION_STATES.computeIfAbsent(new MotionKey(state.id, modelName), ignored -> new MotionState());
        motion.lastSeenTime = now;
        return motion;
    }

    /**
     * lastCleanupTime starts at 0, so the first call prunes.
     */
    private static void cleanupMotionStates(long now) {
        if (now - lastCleanupTime < 5_000L) return;
        MOTION_STATES.entrySet().removeIf(entry -> now - entry.getValue().lastSeenTime > MOTION_STATE_TIMEOUT_MS);
        lastCleanupTime = now;
    }

    private static final class MotionState {
        private final SmoothValue verticalOffset = new SmoothValue();
        private float lastAge;
        private double lastY;
        private float pitch;
        private float yaw;
        private long lastSeenTime;
        private boolean initialized;

        /**
         * The first call copies the current head angles and y, so no lag or vertical kick appears
         * on the first frame.
         */
        private void update(AvatarRenderState state, ModelPart head, HeadFeatureMotion preset) {
            if (!initialized) {
                pitch = head.xRot;
                yaw = head.yRot;
                lastY = state.y;
                initialized = true;
            } else {
                float deltaTicks = Mth.clamp(state.ageInTicks - lastAge, 0.0F, 1.5F);
                if (deltaTicks <= 0.0F) {
                    deltaTicks = 0.05F;
                }

                // A frame-rate independent follow fraction. followSpeed 0.3 with delta 1 gives
                // 0.3, and with delta 0.5 gives 1 - 0.7^0.5 ≈ 0.163.
                float follow = 1.0F - (float)Math.pow(1.0F - preset.followSpeed(), deltaTicks);
                pitch += (head.xRot - pitch) * follow;
                // Converts the radian difference to degrees, wraps it and converts back, so
                // crossing ±180 degrees takes the short way. Example: yaw -3.1 to head 3.1 is
                // 355.2 degrees, which wraps to -4.8.
                yaw += Mth.wrapDegrees((head.yRot - yaw) * 57.295776F) * 0.017453292F * follow;

                // World-space blocks per tick, capped at ±0.9. Falling 0.5 in one tick gives -0.5
                // and a target of 0.5 × verticalOffset, capped at ±0.55.
                float verticalVelocity = (float)Mth.clamp((state.y - lastY) / deltaTicks, -0.9, 0.9);
                float verticalTarget = Mth.clamp(-verticalVelocity * preset.verticalOffset(), -0.55F, 0.55F);
                verticalOffset.update(verticalTarget, preset.verticalStiffness(), preset.verticalDamping(), deltaTicks);
                lastY = state.y;
            }

            lastAge = state.ageInTicks;
        }
    }

    private record MotionKey(int entityId, String modelName) {
    }

    private record ResolveHeadData(Identifier texture, HeadCosmeticModel model, HeadFeatureMotion motion) {

    }

    /**
     * The same semi-implicit spring step as the velocity-carrying update above; velocity persists
     * between frames.
     */
    private static final class SmoothValue {
        private float value;
        private float velocity;

        private void update(float target, float stiffness, float dampingPerTick, float deltaTicks) {
            velocity += (target - value) * stiffness * deltaTicks;
            velocity *= (float)Math.pow(dampingPerTick, deltaTicks);
            value += velocity * deltaTicks;
        }
    }
}
