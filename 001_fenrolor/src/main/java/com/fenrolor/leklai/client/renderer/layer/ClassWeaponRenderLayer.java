/*
 * Draws an equipped item on a player model, placed at the model root or body, offset by a
 * per-profile transform and then swayed by walking, jumping, turning, crouching and swimming.
 * submit returns early for invisible avatars, a disabled config flag, or missing or empty render
 * data. Otherwise it pushes a pose and applies the mount point, the profile transform and the
 * sway, in that order. It then submits the item either directly or through the dissolve renderer.
 * Sway is kept per entity id in a static map of spring values that ease toward targets recomputed
 * each frame. Entries unseen for more than ten seconds are pruned, at most once every five
 * seconds.
 */
package com.fenrolor.leklai.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.data.ClassWeaponMountPoint;
import com.fenrolor.leklai.client.data.ClassWeaponPresentationProfile;
import com.fenrolor.leklai.client.data.ClassWeaponSwayPreset;
import com.fenrolor.leklai.client.data.ClassWeaponTransform;
import com.fenrolor.leklai.client.data.DissolveConfig;
import com.fenrolor.leklai.client.renderer.DissolveRenderer;
import com.fenrolor.leklai.client.renderer.state.ClassWeaponRenderData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

import org.jspecify.annotations.NonNull;

public final class ClassWeaponRenderLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    /**
     * Keyed by render-state id and static, so all instances of this layer share one sway entry per
     * id.
     */
    private static final Map<Integer, SwayState> SWAY_STATES = new HashMap<>();
    private static final long STATE_TIMEOUT_MS = 10_000L;
    private static long lastCleanupMs;

    public ClassWeaponRenderLayer(RenderLayerParent<AvatarRenderState, PlayerModel> renderer) {
        super(renderer);
    }

    /**
     * PoseStack post-multiplies, so the item is scaled first, then rotated about Z, X and Y, and
     * then translated. Reordering these calls changes where the item ends up.
     */
    private static void applyPresentationTransform(PoseStack poseStack, ClassWeaponTransform transform) {
        poseStack.translate(transform.translateX(), transform.translateY(), transform.translateZ());
        poseStack.mulPose(Axis.YP.rotationDegrees(transform.yaw()));
        poseStack.mulPose(Axis.XP.rotationDegrees(transform.pitch()));
        poseStack.mulPose(Axis.ZP.rotationDegrees(transform.roll()));
        poseStack.scale(transform.scaleX(), transform.scaleY(), transform.scaleZ());
    }

    /**
     * Computes target offsets and angles from walk phase, vertical motion and body turn, then
     * scales them by state and preset. It feeds them to the springs and applies the smoothed
     * spring values, not the raw targets. It runs after the mount and profile transforms, so the
     * sway acts in that local frame.
     */
    private static void applyMovementSway(PoseStack poseStack, AvatarRenderState state, ClassWeaponRenderData data, ClassWeaponSwayPreset swayPreset) {
        SwayState sway = getSwayState(state);
        float walkAmount = Mth.clamp(state.walkAnimationSpeed, 0.0F, 1.0F);
        float walkCycle = state.walkAnimationPos * 0.62F;
        float verticalMotion = data.verticalMotion();
        // Example: verticalMotion -0.2 gives 0.2*3.5+0.18 = 0.88. Any |v| above about 0.234 clamps
        // to 1, and a grounded avatar gives 0.
        float airborneStrength = data.airborne() ? Mth.clamp(Mth.abs(verticalMotion) * 3.5F + 0.18F, 0.0F, 1.0F) : 0.0F;
        // lastBodyRot comes from the previous update, so the first frame has no turn. wrapDegrees
        // turns a step from 350 to 10 into +20 rather than -340.
        float bodyTurnDelta = sway.initialized ? Mth.wrapDegrees(state.bodyRot - sway.lastBodyRot) : 0.0F;

        float targetOffsetX = Mth.sin(walkCycle) * 0.045F * walkAmount;
        float targetOffsetY = Mth.abs(Mth.cos(walkCycle)) * 0.012F * walkAmount - 0.030F * airborneStrength;
        // Falling at verticalMotion -0.1 adds +4.5 degrees of pitch. The ±9 clamp is reached at
        // |v| = 0.2.
        float targetPitch = Mth.cos(walkCycle) * 4.0F * walkAmount + Mth.clamp(-verticalMotion * 45.0F, -9.0F, 9.0F);
        // A 5 degree turn subtracts 5.75 degrees of roll. The ±7 cap is hit at about 6.1 degrees
        // of turn.
        float targetRoll = Mth.sin(walkCycle) * 6.0F * walkAmount - Mth.clamp(bodyTurnDelta * 1.15F, -7.0F, 7.0F);
        float targetYaw = Mth.clamp(bodyTurnDelta * 0.75F, -6.0F, 6.0F);

        if (state.isCrouching) {
            targetOffsetY += 0.010F;
            targetPitch += 2.5F;
        }
        // In water or while swimming, all five targets drop to 35% before the preset multipliers
        // are applied.
        if (state.isInWater || state.isVisuallySwimming) {
            targetOffsetX *= 0.35F;
            targetOffsetY *= 0.35F;
            targetPitch *= 0.35F;
            targetRoll *= 0.35F;
            targetYaw *= 0.35F;
        }

        float translationMultiplier = swayPreset.translationMultiplier();
        targetOffsetX *= translationMultiplier;
        targetOffsetY *= translationMultiplier;
        targetPitch *= swayPreset.pitchMultiplier();
        targetRoll *= swayPreset.rollMultiplier();
        targetYaw *= swayPreset.yawMultiplier();

        // update must run before the values are read. On an entry's first call it snaps straight
        // to the targets.
        sway.update(state, targetOffsetX, targetOffsetY, targetPitch, targetRoll, targetYaw);

        poseStack.translate(sway.offsetX.value, sway.offsetY.value, 0.0F);
        poseStack.mulPose(Axis.YP.rotationDegrees(sway.yaw.value));
        poseStack.mulPose(Axis.XP.rotationDegrees(sway.pitch.value));
        poseStack.mulPose(Axis.ZP.rotationDegrees(sway.roll.value));
    }

    /**
     * lastCleanupMs starts at 0, so the first call prunes. Refreshing lastSeenTime on every lookup
     * keeps entities drawn each frame from being pruned.
     */
    private static SwayState getSwayState(AvatarRenderState state) {
        long now = Util.getMillis();
        if (now - lastCleanupMs >= 5_000L) {
            SWAY_STATES.entrySet().removeIf(entry -> now - entry.getValue().lastSeenTime > STATE_TIMEOUT_MS);
            lastCleanupMs = now;
        }
        SwayState sway = SWAY_STATES.computeIfAbsent(state.id, ignored -> new SwayState());
        sway.lastSeenTime = now;
        return sway;
    }

    @Override public void submit(@NonNull PoseStack poseStack, @NonNull SubmitNodeCollector submitNodeCollector, int lightCoords, AvatarRenderState state, float yRot, float xRot) {
        if (state.isInvisible) return;
        if (!LeklaiClientConfig.getInstance().showClassWeaponBack) return;

        // Fetched before the early returns so that missing or empty data clears wasPresent. The
        // next appearance then starts a dissolve-in.
        DissolveRenderer.DissolveState dissolve = DissolveRenderer.getOrCreate(state.id);

        ClassWeaponRenderData data = ClassWeaponRenderData.get(state);
        if (data == null) { dissolve.wasPresent = false; return; }
        ItemStackRenderState classWeaponState = data.itemState();
        if (classWeaponState.isEmpty()) { dissolve.wasPresent = false; return; }
        ClassWeaponPresentationProfile profile = data.profile();

        DissolveConfig dissolveConfig = profile.dissolveConfig();

        // The push/pop pair keeps mount, transform and sway from leaking into later layers.
        poseStack.pushPose();
        applyMountPoint(poseStack, profile.mountPoint());
        applyPresentationTransform(poseStack, profile.renderTransform());
        applyMovementSway(poseStack, state, data, profile.swayPreset());
        // Profiles without a dissolve config draw directly and leave the dissolve state untouched.
        if (dissolveConfig == null) {
            classWeaponState.submit(poseStack, submitNodeCollector, lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        } else {
            // A dissolve-in starts only on the transition from absent to present, not on every
            // frame.
            if (!dissolve.wasPresent) dissolve.startDissolveIn();
            dissolve.wasPresent = true;

            DissolveRenderer.update(dissolve, dissolveConfig.animDuration(), dissolveConfig.idleTimeout());

            // Progress 0 draws nothing, 1 or more draws normally, and values in between go through
            // the dissolve render.
            if (dissolve.progress > 0) {
                if (dissolve.progress >= 1f) {
                    classWeaponState.submit(poseStack, submitNodeCollector, lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
                } else {
                    DissolveRenderer.render(classWeaponState, poseStack, submitNodeCollector, lightCoords, OverlayTexture.NO_OVERLAY, dissolve.progress);
                }
            }
        }
        poseStack.popPose();
    }

    /**
     * The root transform is always applied. BODY also applies the body part's transform so the
     * item follows body rotation, while any other mount point uses the root only.
     */
    private void applyMountPoint(PoseStack poseStack, ClassWeaponMountPoint mountPoint) {
        this.getParentModel().root().translateAndRotate(poseStack);
        if (mountPoint == ClassWeaponMountPoint.BODY) {
            this.getParentModel().body.translateAndRotate(poseStack);
        }
    }

    private static final class SwayState {
        private final SpringValue offsetX = new SpringValue();
        private final SpringValue offsetY = new SpringValue();
        private final SpringValue pitch = new SpringValue();
        private final SpringValue roll = new SpringValue();
        private final SpringValue yaw = new SpringValue();
        /**
         * Together with lastBodyRot, this holds the previous frame's values that update needs to
         * derive elapsed ticks and turn delta.
         */
        private float lastAge;
        private float lastBodyRot;
        private long lastSeenTime;
        private boolean initialized;

        private void update(AvatarRenderState state, float targetOffsetX, float targetOffsetY, float targetPitch, float targetRoll, float targetYaw) {
            if (!initialized) {
                offsetX.snapTo(targetOffsetX);
                offsetY.snapTo(targetOffsetY);
                pitch.snapTo(targetPitch);
                roll.snapTo(targetRoll);
                yaw.snapTo(targetYaw);
                initialized = true;
            } else {
                // Example: age 100.0 then 100.4 gives 0.4. A 40-tick gap is capped at 1.5 so the
                // springs don't jump. An unchanged or backward age clamps to 0 and is replaced by
                // 0.05, so the springs still advance slightly.
                float deltaTicks = Mth.clamp(state.ageInTicks - lastAge, 0.0F, 1.5F);
                if (deltaTicks <= 0.0F) {
                    deltaTicks = 0.05F;
                }

                // Stiffness falls and damping rises from offsetX to yaw, so yaw settles most
                // softly.
                offsetX.update(targetOffsetX, 0.30F, 0.72F, deltaTicks);
                offsetY.update(targetOffsetY, 0.26F, 0.76F, deltaTicks);
                pitch.update(targetPitch, 0.24F, 0.76F, deltaTicks);
                roll.update(targetRoll, 0.22F, 0.78F, deltaTicks);
                yaw.update(targetYaw, 0.18F, 0.80F, deltaTicks);
            }

            lastAge = state.ageInTicks;
            lastBodyRot = state.bodyRot;
        }
    }

    private static final class SpringValue {
        private float value;
        private float velocity;

        private void snapTo(float target) {
            this.value = target;
            this.velocity = 0.0F;
        }

        /**
         * Semi-implicit Euler: velocity grows with displacement, is damped by dampingPerTick
         * raised to deltaTicks, and then moves the value. Example: value 0, target 1, stiffness
         * 0.3, damping 0.72, delta 1 gives velocity 0.3*0.72 = 0.216 and value 0.216.
         */
        private void update(float target, float stiffness, float dampingPerTick, float deltaTicks) {
            this.velocity += (target - this.value) * stiffness * deltaTicks;
            this.velocity *= (float)Math.pow(dampingPerTick, deltaTicks);
            this.value += this.velocity * deltaTicks;
        }
    }
}
