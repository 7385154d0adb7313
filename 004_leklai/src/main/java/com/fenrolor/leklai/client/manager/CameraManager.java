package com.fenrolor.leklai.client.manager;

import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;

/**
 * Manages camera shake, body tracking, and cutscene camera lock for the Leklai mod.
 * Uses interpolation for smooth transitions.
 *
 * <h3>Body Tracking</h3>
 * <p>When attached, reads the player's body bone position and rotation from the attached
 * controller each tick. Supports two tracking modes:</p>
 * <ul>
 *   <li>{@link TrackingMode#FULL} — full 3D position + rotX + rotZ (default)</li>
 *   <li>{@link TrackingMode#Y_ONLY} — only position Y; rotX and rotZ are still tracked.</li>
 * </ul>
 *
 * <h3>Cutscene Camera</h3>
 * <p>Locks the camera toward a look-at target with optional position offset, blending
 * in over a duration and out when the cutscene ends. Values are updated in {@link #tick(float)}.</p>
 */
@Environment(EnvType.CLIENT)
public final class CameraManager {
    private static CameraManager instance;

    /** Animation bone used to read body position from the attached PlayerAnimationController. */
    private static final String BODY_BONE = "body";

    private CameraManager() {
    }

    public static CameraManager getInstance() {
        // The instance is created on first call and shared afterwards, so all shake, tracking and
        // cutscene state is global to the client.
        return instance == null ? (instance = new CameraManager()) : instance;
    }

    // ════════════════════════════════════════════════════════════════════════
    // Screen Shake
    // ════════════════════════════════════════════════════════════════════════

    private double shakeTime;
    private double shakeRadius;
    private double shakeAmplitude;
    private class_243 shakePos = class_243.field_1353;
    private double shakeType;

    public void startShake(double time, double radius, double amplitude, class_243 pos) {
        this.shakeTime = time;
        this.shakeRadius = radius;
        // Degrees to radians (single-precision factor)
        this.shakeAmplitude = amplitude * 0.01745329238474369;
        this.shakePos = pos;
        // Random value in [-1, 1), fixed for the whole shake. Its sign sets the direction of the
        // first swing and its size scales the strength, so a value near 0 gives an almost
        // invisible shake.
        this.shakeType = (Math.random() - 0.5D) * 2.0D;
    }

    public float getShakeOffsetWithDistance(boolean isYaw, class_243 playerPos) {
        // A shakeTime of zero or below always yields no offset, regardless of position.
        if (shakeTime <= 0) return 0F;

        double distance = playerPos.method_1022(shakePos);
        // Falloff is 1 at the shake position and 0 at or beyond shakeRadius. Example: radius 10 at
        // distance 4 gives 0.6.
        double radiusFactor = class_3532.method_15350(1.0D - (distance / shakeRadius), 0.0D, 1.0D);
        // shakeTime serves as both envelope and phase. Example: at 3 the sine is -1 (offset -3 ×
        // amplitude), at 2 it is 0, and at 1 it is +1, so the camera swings back and forth while
        // shakeTime decays.
        double offset = shakeTime * Math.sin((Math.PI / 2.0D) * shakeTime) * shakeAmplitude * radiusFactor * shakeType;
        // Pitch gets the negated offset, so yaw and pitch move in opposite directions.
        return (float) (isYaw ? offset : -offset);
    }

    public boolean isShaking() {
        return shakeTime > 0;
    }

    // ════════════════════════════════════════════════════════════════════════
    // Body Position & Rotation Tracking
    // ════════════════════════════════════════════════════════════════════════

    /**
     * Tracking mode controlling which axis of the body bone's position drives the camera offset.
     */
    public enum TrackingMode {
        /** Only position Y; rotX and rotZ are still tracked. */
        Y_ONLY,
        /** Full 3D position + rotX + rotZ. Default mode. */
        FULL
    }

    // -- Body tracking state --
    private boolean trackingEnabled;
    @Nullable private PlayerAnimationController trackedController;
    private class_243 currentOffset = class_243.field_1353;
    private float currentRotX, currentRotZ;
    /**
     * Defaults match the values the short enable overloads pass in.
     */
    private float lerpSpeed = 0.05F;
    private TrackingMode trackingMode = TrackingMode.FULL;

    // -- Cutscene camera state --
    private boolean cutsceneActive;
    /**
     * Any negative ID means no look-at entity.
     */
    private int cutsceneLookAtEntityId = -1;
    /**
     * The zero vector means "no target position". A target exactly at the origin is therefore
     * treated as unset.
     */
    private class_243 cutsceneTargetPos = class_243.field_1353;
    private float cutsceneYaw, cutscenePitch;
    private class_243 cutscenePosOffset = class_243.field_1353;
    private int cutsceneRemainingTicks;
    private float cutsceneLerpInSpeed = 0.1F;
    private float cutsceneLerpOutSpeed = 0.1F;
    /**
     * Kept in 0..1. It is snapped to 0 once it drops below 0.001 while fading out.
     */
    private float cutsceneBlendFactor;

    // ── Full-mode enable ──

    /**
     * Enables body position and rotation tracking from the provided controller.
     * Uses {@link TrackingMode#FULL} by default.
     */
    public void enableBodyTracking(@Nullable PlayerAnimationController controller) {
        enableBodyTracking(controller, 0.05F, TrackingMode.FULL);
    }

    /**
     * Enables full body tracking with a custom lerp speed.
     */
    public void enableBodyTracking(@Nullable PlayerAnimationController controller, float lerpSpeed) {
        enableBodyTracking(controller, lerpSpeed, TrackingMode.FULL);
    }

    /**
     * Enables body tracking with explicit tracking mode.
     *
     * @param mode {@link TrackingMode#FULL} for all axes, {@link TrackingMode#Y_ONLY} for Y only
     */
    public void enableBodyTracking(@Nullable PlayerAnimationController controller, float lerpSpeed, TrackingMode mode) {
        // The current offset and rotations are not reset, so the camera eases toward the new
        // target from wherever it was. A null controller leaves the flag set, but tick then eases
        // everything back to zero.
        this.trackingEnabled = true;
        this.trackedController = controller;
        this.lerpSpeed = lerpSpeed;
        this.trackingMode = mode;
    }

    /**
     * Enables Y-only body tracking. Camera follows the body bone's Y position
     * while the XZ offset stays fixed.
     */
    public void enableBodyTrackingYOnly(@Nullable PlayerAnimationController controller) {
        enableBodyTrackingYOnly(controller, 0.05F);
    }

    /**
     * Enables Y-only body tracking with a custom lerp speed.
     */
    public void enableBodyTrackingYOnly(@Nullable PlayerAnimationController controller, float lerpSpeed) {
        enableBodyTracking(controller, lerpSpeed, TrackingMode.Y_ONLY);
    }

    // ── Per-player body tracking ──

    public void enableBodyTrackingIfLocal(class_1657 player, @Nullable PlayerAnimationController controller) {
        // Identity check. Only the exact player instance held in field_1724 enables tracking;
        // calls for any other player are ignored.
        if (player == class_310.method_1551().field_1724) enableBodyTracking(controller);
    }

    public void enableBodyTrackingIfLocal(class_1657 player, @Nullable PlayerAnimationController controller, float lerpSpeed) {
        if (player == class_310.method_1551().field_1724) enableBodyTracking(controller, lerpSpeed);
    }

    public void enableBodyTrackingIfLocal(class_1657 player, @Nullable PlayerAnimationController controller, float lerpSpeed, TrackingMode mode) {
        if (player == class_310.method_1551().field_1724) enableBodyTracking(controller, lerpSpeed, mode);
    }

    public void enableBodyTrackingYOnlyIfLocal(class_1657 player, @Nullable PlayerAnimationController controller) {
        if (player == class_310.method_1551().field_1724) enableBodyTrackingYOnly(controller);
    }

    public void enableBodyTrackingYOnlyIfLocal(class_1657 player, @Nullable PlayerAnimationController controller, float lerpSpeed) {
        if (player == class_310.method_1551().field_1724) enableBodyTrackingYOnly(controller, lerpSpeed);
    }

    public void disableBodyTracking() {
        this.trackingEnabled = false;
        this.trackedController = null;
    }

    public boolean isBodyTrackingEnabled() {
        // Also requires the controller to still be active. tick disables tracking itself once the
        // controller goes inactive.
        return trackingEnabled && trackedController != null && trackedController.isActive();
    }

    @Nullable
    private PlayerAnimBone getBodyBone() {
        if (trackedController == null || !trackedController.isActive()) return null;
        return trackedController.get3DTransform(new PlayerAnimBone(BODY_BONE));
    }

    private class_243 getTargetOffset() {
        PlayerAnimBone bone = getBodyBone();
        if (bone == null) return class_243.field_1353;
        // Bone positions are divided by 16. Example: a bone Y of 8 gives an offset of 0.5.
        return new class_243(
                bone.getPosX() / 16.0D,
                bone.getPosY() / 16.0D,
                bone.getPosZ() / 16.0D
        );
    }

    public class_243 getBodyOffset() {return currentOffset;}

    public float getBodyRotationX() {return currentRotX;}

    public float getBodyRotationZ() {return currentRotZ;}

    // ════════════════════════════════════════════════════════════════════════
    // Cutscene Camera
    // ════════════════════════════════════════════════════════════════════════

    /**
     * Starts a cutscene camera lock. The camera will look toward the target position
     * or toward the middle of a look-at entity.
     *
     * @param lookAtEntityId entity to look at (-1 for position-locked only)
     * @param targetPos      world position the camera should look toward
     *                       (when {@code lookAtEntityId >= 0}, this is used as fallback)
     * @param yaw            horizontal look direction, used when no target is set
     * @param pitch          vertical look angle (negative = up), used when no target is set
     * @param posOffset      camera position offset
     * @param durationTicks  ticks before auto-release
     * @param lerpInSpeed    0–1, speed of blending INTO the cutscene (0.1 = slow fade, 0.5 = fast snap)
     * @param lerpOutSpeed   0–1, speed of blending OUT of the cutscene
     */
    public void startCutscene(int lookAtEntityId, class_243 targetPos, float yaw, float pitch,
                              class_243 posOffset, int durationTicks, float lerpInSpeed, float lerpOutSpeed) {
        // The blend factor is not reset, so restarting during a fade continues from the current
        // blend instead of starting at zero.
        this.cutsceneActive = true;
        this.cutsceneLookAtEntityId = lookAtEntityId;
        this.cutsceneTargetPos = targetPos;
        this.cutsceneYaw = yaw;
        this.cutscenePitch = pitch;
        this.cutscenePosOffset = posOffset;
        // A duration of 0 or 1 ends the cutscene on the first tick. That tick still blends in
        // once.
        this.cutsceneRemainingTicks = durationTicks;
        this.cutsceneLerpInSpeed = lerpInSpeed;
        this.cutsceneLerpOutSpeed = lerpOutSpeed;
    }

    /**
     * Stops the active cutscene and begins blending back to normal camera.
     */
    public void stopCutscene() {
        // The blend factor is left as is. tick fades it out at the lerp-out speed.
        this.cutsceneActive = false;
    }

    /**
     * Updates the cutscene look-at target without restarting fade-in.
     */
    public void updateCutsceneTarget(int lookAtEntityId, class_243 targetPos) {
        this.cutsceneLookAtEntityId = lookAtEntityId;
        this.cutsceneTargetPos = targetPos;
    }

    /**
     * Whether the cutscene camera is active or still blending out.
     */
    public boolean isCutsceneActive() {
        // Stays true while blending out, so camera hooks keep applying the cutscene until the
        // factor reaches 0.
        return cutsceneActive || cutsceneBlendFactor > 0.001F;
    }

    /**
     * Blend factor: 0.0 = normal camera, 1.0 = full cutscene control.
     */
    public float getCutsceneBlendFactor() {
        return cutsceneBlendFactor;
    }

    /**
     * Computes the look-at yaw for the given player, accounting for LookAtEntityID.
     * Falls back to the static yaw if no entity or target is set.
     */
    public float getCutsceneYaw(class_1657 player) {
        class_1297 target = resolveLookAtEntity();
        if (target != null) {
            class_243 playerEye = player.method_5836(1.0F);
            // Aims at the entity's middle rather than its base position.
            class_243 lookAtPoint = target.method_73189().method_1031(0, target.method_17682() * 0.5D, 0);
            class_243 diff = lookAtPoint.method_1020(playerEye);
            double horizontalDist = Math.sqrt(diff.field_1352 * diff.field_1352 + diff.field_1350 * diff.field_1350);
            // When the target is almost straight above or below, horizontal yaw is undefined. Yaw
            // then falls through to the target position, and finally to the static yaw.
            if (horizontalDist > 0.001D) {
                return (float) (class_3532.method_15349(diff.field_1350, diff.field_1352) * 57.2957763671875) - 90.0F;
            }
        }
        // The zero vector means no target position was given.
        if (!cutsceneTargetPos.equals(class_243.field_1353)) {
            class_243 playerEye = player.method_5836(1.0F);
            class_243 diff = cutsceneTargetPos.method_1020(playerEye);
            double horizontalDist = Math.sqrt(diff.field_1352 * diff.field_1352 + diff.field_1350 * diff.field_1350);
            if (horizontalDist > 0.001D) {
                return (float) (class_3532.method_15349(diff.field_1350, diff.field_1352) * 57.2957763671875) - 90.0F;
            }
        }
        return cutsceneYaw;
    }

    /**
     * Computes the look-at pitch for the given player, accounting for LookAtEntityID.
     * Falls back to the static pitch if no entity or target is set.
     */
    public float getCutscenePitch(class_1657 player) {
        class_1297 target = resolveLookAtEntity();
        if (target != null) {
            class_243 playerEye = player.method_5836(1.0F);
            class_243 lookAtPoint = target.method_73189().method_1031(0, target.method_17682() * 0.5D, 0);
            class_243 diff = lookAtPoint.method_1020(playerEye);
            double horizontalDist = Math.sqrt(diff.field_1352 * diff.field_1352 + diff.field_1350 * diff.field_1350);
            // Unlike yaw, pitch has no horizontal-distance guard, so a target straight above or
            // below still produces a pitch. The sign is negated so that up is negative.
            return (float) -(class_3532.method_15349(diff.field_1351, horizontalDist) * 57.2957763671875);
        }
        if (!cutsceneTargetPos.equals(class_243.field_1353)) {
            class_243 playerEye = player.method_5836(1.0F);
            class_243 diff = cutsceneTargetPos.method_1020(playerEye);
            double horizontalDist = Math.sqrt(diff.field_1352 * diff.field_1352 + diff.field_1350 * diff.field_1350);
            return (float) -(class_3532.method_15349(diff.field_1351, horizontalDist) * 57.2957763671875);
        }
        return cutscenePitch;
    }

    /**
     * Returns the camera position offset for the cutscene.
     */
    public class_243 getCutscenePosOffset() {
        return cutscenePosOffset;
    }

    @Nullable
    private class_1297 resolveLookAtEntity() {
        // A look-at entity that is missing from the world also returns null, which triggers the
        // position or static fallback.
        if (cutsceneLookAtEntityId < 0) return null;
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return null;
        return client.field_1687.method_8469(cutsceneLookAtEntityId);
    }

    // ════════════════════════════════════════════════════════════════════════
    // Tick Update
    // ════════════════════════════════════════════════════════════════════════

    /**
     * Pre-computes shake, body tracking and cutscene values so render hooks can read them.
     * Tracking is disabled automatically when the controller is no longer active.
     */
    public void tick(float deltaTime) {
        // ── Shake ──
        shakeTime = class_3532.method_16436(deltaTime * 0.05F, shakeTime, 0D);

        // ── Cutscene timers ──
        if (cutsceneActive) {
            // The countdown runs before the blend step, so the final active tick still blends in.
            cutsceneRemainingTicks--;
            if (cutsceneRemainingTicks <= 0) {
                cutsceneActive = false;
            }
            // With a speed of 0.1, the blend goes 0 → 0.1 → 0.19 → 0.271, approaching 1 without
            // reaching it.
            cutsceneBlendFactor = class_3532.method_16439(cutsceneLerpInSpeed, cutsceneBlendFactor, 1.0F);
        } else if (cutsceneBlendFactor > 0.001F) {
            cutsceneBlendFactor = class_3532.method_16439(cutsceneLerpOutSpeed, cutsceneBlendFactor, 0.0F);
            // Snapping to 0 lets isCutsceneActive return false instead of fading forever.
            if (cutsceneBlendFactor < 0.001F) cutsceneBlendFactor = 0.0F;
        }

        // ── Body tracking ──
        if (trackingEnabled && trackedController != null) {
            if (trackedController.isActive()) {
                class_243 target = getTargetOffset();
                PlayerAnimBone bone = getBodyBone();

                // In Y_ONLY mode, X and Z keep the values they had when tracking in this mode
                // began. Rotations are still followed.
                if (trackingMode == TrackingMode.Y_ONLY) {
                    currentOffset = new class_243(
                            currentOffset.field_1352,
                            class_3532.method_16436(lerpSpeed, currentOffset.field_1351, target.field_1351),
                            currentOffset.field_1350
                    );
                } else {
                    currentOffset = new class_243(
                            class_3532.method_16436(lerpSpeed, currentOffset.field_1352, target.field_1352),
                            class_3532.method_16436(lerpSpeed, currentOffset.field_1351, target.field_1351),
                            class_3532.method_16436(lerpSpeed, currentOffset.field_1350, target.field_1350)
                    );
                }

                // Without a bone, the rotations hold their last values.
                if (bone != null) {
                    currentRotX = class_3532.method_16439(lerpSpeed, currentRotX, (float) Math.toDegrees(bone.getRotX()));
                    currentRotZ = class_3532.method_16439(lerpSpeed, currentRotZ, (float) Math.toDegrees(bone.getRotZ()));
                }
            } else {
                // Once the controller is inactive, later ticks ease the offset and rotations back
                // to zero.
                disableBodyTracking();
            }
        } else if (currentOffset.method_1027() > 0.0001D || Math.abs(currentRotX) > 0.01D || Math.abs(currentRotZ) > 0.01D) {
            // In either mode, all three axes ease to zero.
            if (trackingMode == TrackingMode.Y_ONLY) {
                currentOffset = new class_243(
                        class_3532.method_16436(lerpSpeed, currentOffset.field_1352, 0D),
                        class_3532.method_16436(lerpSpeed, currentOffset.field_1351, 0D),
                        class_3532.method_16436(lerpSpeed, currentOffset.field_1350, 0D)
                );
            } else {
                currentOffset = new class_243(
                        class_3532.method_16436(lerpSpeed, currentOffset.field_1352, 0D),
                        class_3532.method_16436(lerpSpeed, currentOffset.field_1351, 0D),
                        class_3532.method_16436(lerpSpeed, currentOffset.field_1350, 0D)
                );
            }
            // Uses the lerp speed from the last enable call.
            currentRotX = class_3532.method_16439(lerpSpeed, currentRotX, 0F);
            currentRotZ = class_3532.method_16439(lerpSpeed, currentRotZ, 0F);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    // Reset
    // ════════════════════════════════════════════════════════════════════════

    public void reset() {
        // Snaps everything to neutral at once, with no fade. Lerp speeds and tracking mode are
        // kept.
        this.shakeTime = 0;
        this.currentOffset = class_243.field_1353;
        this.currentRotX = 0F;
        this.currentRotZ = 0F;
        disableBodyTracking();

        this.cutsceneActive = false;
        this.cutsceneBlendFactor = 0F;
        this.cutsceneLookAtEntityId = -1;
        this.cutsceneTargetPos = class_243.field_1353;
        this.cutscenePosOffset = class_243.field_1353;
        this.cutsceneRemainingTicks = 0;
    }
}
