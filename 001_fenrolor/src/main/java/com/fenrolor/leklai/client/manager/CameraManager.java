/*
 * Holds one client-side camera state shared by three effects: a decaying shake, a smoothed offset
 * and tilt that follow an animated body bone, and a cutscene view that blends in and out. Callers
 * start or stop each effect through the public methods, and the renderer reads the current values
 * through the getters. tick must be called regularly, because it alone decays the shake, counts
 * down and blends the cutscene, and moves the body values toward their targets. Every easing
 * closes a fixed fraction of the gap per call, so how smooth it looks depends on how often tick
 * runs. reset puts the effect state back to idle.
 */
package com.fenrolor.leklai.client.manager;

import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class CameraManager {
    /**
     * Created on the first getInstance call and reused afterwards, so all callers read and write
     * the same state.
     */
    private static CameraManager instance;
    private static final String BODY_BONE = "body";

    // Shake
    private double shakeTime;
    /**
     * Distance from shakePos at which the shake fades to nothing; strength falls linearly from
     * full at the centre to zero at this distance.
     */
    private double shakeRadius;
    private double shakeAmplitude;
    private Vec3 shakePos = Vec3.ZERO;
    /**
     * Random factor picked once per shake; it sets both the direction and part of the strength,
     * and yaw and pitch use it with opposite signs.
     */
    private double shakeType;

    // Body tracking
    public enum TrackingMode { Y_ONLY, FULL }
    private boolean trackingEnabled;
    @Nullable private PlayerAnimationController trackedController;
    /**
     * Smoothed values read by the renderer; tick moves them toward the bone's pose while tracking
     * and back to zero afterwards.
     */
    private Vec3 currentOffset = Vec3.ZERO;
    private float currentRotX;
    private float currentRotZ;
    /**
     * Fraction of the remaining gap closed each tick, e.g. 0.05 turns a gap of 1.0 into 0.95 after
     * one tick.
     */
    private float lerpSpeed = 0.05f;
    private TrackingMode trackingMode = TrackingMode.FULL;

    // Cutscene camera
    private boolean cutsceneActive;
    /**
     * Negative means no entity to look at; resolveLookAtEntity returns null for it.
     */
    private int cutsceneLookAtEntityId = -1;
    /**
     * A value equal to Vec3.ZERO counts as no stored position, so the yaw and pitch getters skip
     * the position mode.
     */
    private Vec3 cutsceneTargetPos = Vec3.ZERO;
    private float cutsceneYaw;
    private float cutscenePitch;
    private Vec3 cutscenePosOffset = Vec3.ZERO;
    private int cutsceneRemainingTicks;
    private float cutsceneLerpInSpeed = 0.1f;
    private float cutsceneLerpOutSpeed = 0.1f;
    /**
     * 0 for the normal camera, rising toward 1 while a cutscene runs; it keeps fading after the
     * cutscene ends.
     */
    private float cutsceneBlendFactor;

    private CameraManager() {}

    public static CameraManager getInstance() {
        return instance == null ? (instance = new CameraManager()) : instance;
    }

    // ========== Camera Shake ==========

    public void startShake(double time, double radius, double amplitude, Vec3 pos) {
        // Each call replaces any running shake rather than adding to it; shakeTime also serves as
        // the strength envelope that tick decays.
        this.shakeTime = time;
        this.shakeRadius = radius;
        // degrees to radians
        this.shakeAmplitude = amplitude * 0.01745329238474369;
        this.shakePos = pos;
        // Math.random is in [0, 1), so this gives a value in [-1, 1).
        this.shakeType = (Math.random() - 0.5) * 2.0;
    }

    /**
     * Worked example: shakeTime 1, radius 10 and a player 5 blocks away give radiusFactor 0.5;
     * sin(pi/2 * 1) is 1, so with 2 degrees (about 0.0349 rad) and shakeType 0.6 the yaw offset is
     * about 0.0105 rad and the pitch offset is its negative.
     */
    public float getShakeOffsetWithDistance(boolean isYaw, Vec3 playerPos) {
        if (shakeTime <= 0) return 0f;
        double distance = playerPos.distanceTo(shakePos);
        // Clamped so players beyond the radius get 0 rather than a reversed shake.
        double radiusFactor = Mth.clamp(1 - distance / shakeRadius, 0.0, 1.0);
        // For shakeTime above 1 the sine term changes sign as shakeTime decays, so the camera
        // swings both ways; below 1 it only shrinks along with the leading shakeTime factor.
        double base = shakeTime * Math.sin((Math.PI / 2) * shakeTime) * shakeAmplitude * radiusFactor * shakeType;
        return (float) (isYaw ? base : -base);
    }

    public boolean isShaking() {
        // tick multiplies shakeTime by 1 - 0.05 * deltaTime on each call, e.g. 1.0 becomes 0.95 at
        // a deltaTime of 1.
        return shakeTime > 0;
    }

    // ========== Body Tracking ==========

    public void enableBodyTracking(@Nullable PlayerAnimationController controller) {
        // Defaults are a speed of 0.05 per tick and FULL mode.
        enableBodyTracking(controller, 0.05f, TrackingMode.FULL);
    }

    public void enableBodyTracking(@Nullable PlayerAnimationController controller, float lerpSpeed) {
        enableBodyTracking(controller, lerpSpeed, TrackingMode.FULL);
    }

    /**
     * Overwrites any previous controller. A null controller leaves the flag on, but tick and
     * isBodyTrackingEnabled treat tracking as off.
     */
    public void enableBodyTracking(@Nullable PlayerAnimationController controller, float lerpSpeed, TrackingMode mode) {
        this.trackingEnabled = true;
        this.trackedController = controller;
        this.lerpSpeed = lerpSpeed;
        this.trackingMode = mode;
    }

    public void enableBodyTrackingYOnly(@Nullable PlayerAnimationController controller) {
        enableBodyTrackingYOnly(controller, 0.05f);
    }

    public void enableBodyTrackingYOnly(@Nullable PlayerAnimationController controller, float lerpSpeed) {
        enableBodyTracking(controller, lerpSpeed, TrackingMode.Y_ONLY);
    }

    /**
     * The IfLocal variants only act when the given player is the local client player, so
     * animations played on other players do not move this camera.
     */
    public void enableBodyTrackingIfLocal(Player player, @Nullable PlayerAnimationController controller) {
        if (player == Minecraft.getInstance().player) {
            enableBodyTracking(controller);
        }
    }

    public void enableBodyTrackingIfLocal(Player player, @Nullable PlayerAnimationController controller, float lerpSpeed) {
        if (player == Minecraft.getInstance().player) {
            enableBodyTracking(controller, lerpSpeed);
        }
    }

    public void enableBodyTrackingIfLocal(Player player, @Nullable PlayerAnimationController controller, float lerpSpeed, TrackingMode mode) {
        if (player == Minecraft.getInstance().player) {
            enableBodyTracking(controller, lerpSpeed, mode);
        }
    }

    public void enableBodyTrackingYOnlyIfLocal(Player player, @Nullable PlayerAnimationController controller) {
        if (player == Minecraft.getInstance().player) {
            enableBodyTrackingYOnly(controller);
        }
    }

    public void enableBodyTrackingYOnlyIfLocal(Player player, @Nullable PlayerAnimationController controller, float lerpSpeed) {
        if (player == Minecraft.getInstance().player) {
            enableBodyTrackingYOnly(controller, lerpSpeed);
        }
    }

    public void disableBodyTracking() {
        trackingEnabled = false;
        trackedController = null;
    }

    public boolean isBodyTrackingEnabled() {
        // Also needs the controller to still be active, so this turns false as soon as the
        // animation stops, even before tick clears the fields.
        return trackingEnabled && trackedController != null && trackedController.isActive();
    }

    @Nullable
    private PlayerAnimBone getBodyBone() {
        if (trackedController == null || !trackedController.isActive()) return null;
        // Raw 3D transform of the bone named body, taken from the tracked controller.
        return trackedController.get3DTransformRaw(new PlayerAnimBone(BODY_BONE));
    }

    private Vec3 getTargetOffset() {
        PlayerAnimBone bone = getBodyBone();
        if (bone == null) return Vec3.ZERO;
        // Scales the bone position down by 16, e.g. a bone y of 8 gives an offset of 0.5.
        return new Vec3(bone.position.x / 16.0, bone.position.y / 16.0, bone.position.z / 16.0);
    }

    public Vec3 getBodyOffset() { return currentOffset; }
    public float getBodyRotationX() { return currentRotX; }
    public float getBodyRotationZ() { return currentRotZ; }

    // ========== Cutscene Camera ==========

    public void startCutscene(int lookAtEntityId, Vec3 targetPos, float yaw, float pitch,
                              Vec3 posOffset, int durationTicks, float lerpInSpeed, float lerpOutSpeed) {
        // Replaces any running cutscene. The blend factor is kept, so starting again during a fade
        // continues from the current blend.
        this.cutsceneActive = true;
        this.cutsceneLookAtEntityId = lookAtEntityId;
        this.cutsceneTargetPos = targetPos;
        this.cutsceneYaw = yaw;
        this.cutscenePitch = pitch;
        this.cutscenePosOffset = posOffset;
        this.cutsceneRemainingTicks = durationTicks;
        this.cutsceneLerpInSpeed = lerpInSpeed;
        this.cutsceneLerpOutSpeed = lerpOutSpeed;
    }

    public void stopCutscene() {
        // Only clears the flag; the blend then fades out over later ticks at cutsceneLerpOutSpeed.
        this.cutsceneActive = false;
    }

    public void updateCutsceneTarget(int entityId, Vec3 pos) {
        this.cutsceneLookAtEntityId = entityId;
        this.cutsceneTargetPos = pos;
    }

    public boolean isCutsceneActive() {
        // Stays true during the fade-out, so callers keep applying the cutscene view until the
        // blend is near zero.
        return cutsceneActive || cutsceneBlendFactor > 0.001f;
    }

    public float getCutsceneBlendFactor() {
        return cutsceneBlendFactor;
    }

    public float getCutsceneYaw(Player player) {
        // Priority is a loaded look-at entity, then the stored position, then the fixed yaw. Each
        // aim mode falls through when the target is almost straight above or below the eye.
        var target = resolveLookAtEntity();
        if (target != null) {
            Vec3 eyePos = player.getEyePosition(1);
            // Aims at the middle of the entity's bounding box rather than its feet.
            Vec3 targetPos = target.position().add(0, target.getBbHeight() * 0.5, 0);
            Vec3 diff = targetPos.subtract(eyePos);
            double horizontalDist = Math.sqrt(diff.x * diff.x + diff.z * diff.z);
            if (horizontalDist > 0.001) {
                // atan2 gives the angle from +x, and subtracting 90 degrees maps it to yaw, e.g. a
                // target due +z gives atan2(1, 0) = 90 and a yaw of 0.
                return (float) (Mth.atan2(diff.z, diff.x) * 57.2957763671875) - 90f;
            }
        }
        // Target pos mode: aim at stored position
        if (!cutsceneTargetPos.equals(Vec3.ZERO)) {
            Vec3 eyePos = player.getEyePosition(1);
            Vec3 diff = cutsceneTargetPos.subtract(eyePos);
            double horizontalDist = Math.sqrt(diff.x * diff.x + diff.z * diff.z);
            if (horizontalDist > 0.001) {
                return (float) (Mth.atan2(diff.z, diff.x) * 57.2957763671875) - 90f;
            }
        }
        return cutsceneYaw;
    }

    /**
     * Same priority as getCutsceneYaw but without the horizontal-distance check, since atan2 with
     * a zero horizontal distance still returns plus or minus 90 degrees.
     */
    public float getCutscenePitch(Player player) {
        var target = resolveLookAtEntity();
        if (target != null) {
            Vec3 eyePos = player.getEyePosition(1);
            Vec3 targetPos = target.position().add(0, target.getBbHeight() * 0.5, 0);
            Vec3 diff = targetPos.subtract(eyePos);
            double horizontalDist = Math.sqrt(diff.x * diff.x + diff.z * diff.z);
            // Negated so a target above the eye gives a negative pitch, e.g. 1 block up and 1
            // block away gives -45.
            return (float) -(Mth.atan2(diff.y, horizontalDist) * 57.2957763671875);
        }
        // Target pos mode: aim at stored position
        if (!cutsceneTargetPos.equals(Vec3.ZERO)) {
            Vec3 eyePos = player.getEyePosition(1);
            Vec3 diff = cutsceneTargetPos.subtract(eyePos);
            double horizontalDist = Math.sqrt(diff.x * diff.x + diff.z * diff.z);
            return (float) -(Mth.atan2(diff.y, horizontalDist) * 57.2957763671875);
        }
        return cutscenePitch;
    }

    public Vec3 getCutscenePosOffset() {
        return cutscenePosOffset;
    }

    @Nullable
    private Entity resolveLookAtEntity() {
        // Also returns null when the entity is not in the loaded client level, which sends the
        // getters to their fallbacks.
        if (cutsceneLookAtEntityId < 0) return null;
        var mc = Minecraft.getInstance();
        if (mc.level == null) return null;
        return mc.level.getEntity(cutsceneLookAtEntityId);
    }

    // ========== Tick ==========

    public void tick(float deltaTime) {
        // Shake decay
        shakeTime = Mth.lerp(0.05f * deltaTime, shakeTime, 0);

        // Cutscene lerp + duration
        if (cutsceneActive) {
            // Counted down before the blend step, so the last tick still blends in once and fading
            // starts on the next tick; a duration of 0 or less ends after one tick.
            cutsceneRemainingTicks--;
            if (cutsceneRemainingTicks <= 0) {
                cutsceneActive = false;
            }
            // Eases toward 1, e.g. with speed 0.1 the blend goes 0, 0.1, 0.19, 0.271 over three
            // ticks.
            cutsceneBlendFactor = Mth.lerp(cutsceneLerpInSpeed, cutsceneBlendFactor, 1f);
        } else if (cutsceneBlendFactor > 0.001f) {
            cutsceneBlendFactor = Mth.lerp(cutsceneLerpOutSpeed, cutsceneBlendFactor, 0f);
            // Snaps to exactly 0 so isCutsceneActive and this branch stop once the fade is done.
            if (cutsceneBlendFactor < 0.001f) cutsceneBlendFactor = 0f;
        }

        // Body tracking
        if (trackingEnabled && trackedController != null) {
            // An animation that has ended turns tracking off here, which drops the controller so
            // that later ticks take the easing-back branch.
            if (!trackedController.isActive()) {
                disableBodyTracking();
            } else {
                Vec3 target = getTargetOffset();
                // Rotation is followed in both modes; only the offset respects Y_ONLY.
                PlayerAnimBone bone = getBodyBone();
                if (trackingMode == TrackingMode.Y_ONLY) {
                    // Y_ONLY keeps x and z where they were and eases only the height.
                    currentOffset = new Vec3(currentOffset.x, Mth.lerp(lerpSpeed, currentOffset.y, target.y), currentOffset.z);
                } else {
                    currentOffset = new Vec3(
                            Mth.lerp(lerpSpeed, currentOffset.x, target.x),
                            Mth.lerp(lerpSpeed, currentOffset.y, target.y),
                            Mth.lerp(lerpSpeed, currentOffset.z, target.z));
                }
                if (bone != null) {
                    // Bone rotations are in radians and are converted so the stored values are
                    // degrees.
                    currentRotX = Mth.lerp(lerpSpeed, currentRotX, (float) Math.toDegrees(bone.rotation.x));
                    currentRotZ = Mth.lerp(lerpSpeed, currentRotZ, (float) Math.toDegrees(bone.rotation.z));
                }
            }
        } else if (currentOffset.lengthSqr() > 0.0001 || Math.abs(currentRotX) > 0.01 || Math.abs(currentRotZ) > 0.01) {
            // Runs until the offset is within about 0.01 of zero and both angles are within 0.01
            // degrees, using the last lerpSpeed; both branches ease all three axes toward zero.
            if (trackingMode == TrackingMode.Y_ONLY) {
                currentOffset = new Vec3(Mth.lerp(lerpSpeed, currentOffset.x, 0), Mth.lerp(lerpSpeed, currentOffset.y, 0), Mth.lerp(lerpSpeed, currentOffset.z, 0));
            } else {
                currentOffset = new Vec3(
                        Mth.lerp(lerpSpeed, currentOffset.x, 0),
                        Mth.lerp(lerpSpeed, currentOffset.y, 0),
                        Mth.lerp(lerpSpeed, currentOffset.z, 0));
            }
            currentRotX = Mth.lerp(lerpSpeed, currentRotX, 0f);
            currentRotZ = Mth.lerp(lerpSpeed, currentRotZ, 0f);
        }
    }

    /**
     * Leaves the lerp speeds, tracking mode and fixed cutscene angles as they were. Shake radius
     * and amplitude also stay, but they have no effect once shakeTime is 0.
     */
    public void reset() {
        shakeTime = 0;
        currentOffset = Vec3.ZERO;
        currentRotX = 0f;
        currentRotZ = 0f;
        disableBodyTracking();
        cutsceneActive = false;
        cutsceneBlendFactor = 0f;
        cutsceneLookAtEntityId = -1;
        cutsceneTargetPos = Vec3.ZERO;
        cutscenePosOffset = Vec3.ZERO;
        cutsceneRemainingTicks = 0;
    }
}
