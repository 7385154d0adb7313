/*
 * A client-side singleton for two camera effects: a shake that fades with distance from its
 * origin, and smoothing that follows the body bone of a player animation. startShake sets the
 * shake state, and getShakeOffsetWithDistance turns it into an angle offset for a given player
 * position. The enableBodyTracking overloads attach an animation controller. tick, called with a
 * time delta, decays the shake and eases the body offset and X/Z rotations toward the bone's
 * transform, or back toward zero once tracking stops. Renderers read the smoothed values through
 * getBodyOffset, getBodyRotationX and getBodyRotationZ.
 */
package com.fenrolor.leklai.client.event;

import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class CameraEvent {
    private static final String BODY_BONE = "body";
    /**
     * Created on the first call to getInstance and shared afterwards.
     */
    private static CameraEvent instance;

    private double shakeTime;
    private double shakeRadius;
    private double shakeAmplitude;
    private Vec3 shakePos = Vec3.ZERO;
    /**
     * A random factor in [-1, 1) chosen for each shake, which sets both the direction and the
     * strength of the offset.
     */
    private double shakeType;

    private boolean trackingEnabled;
    private @Nullable PlayerAnimationController trackedController;
    private Vec3 currentOffset = Vec3.ZERO;
    private float currentRotX;
    private float currentRotZ;
    private float lerpSpeed = 0.05f;
    private TrackingMode trackingMode = TrackingMode.FULL;

    private CameraEvent() {
    }

    public static CameraEvent getInstance() {
        return instance == null ? (instance = new CameraEvent()) : instance;
    }

    public void startShake(double time, double radius, double amplitude, Vec3 pos) {
        shakeTime = time;
        shakeRadius = radius;
        // The amplitude is given in degrees and stored in radians, so 2 becomes about 0.0349.
        shakeAmplitude = amplitude * (float) (Math.PI / 180.0);
        shakePos = pos;
        shakeType = (Math.random() - 0.5) * 2;
    }

    public float getShakeOffsetWithDistance(boolean isYaw, Vec3 playerPos) {
        if (shakeTime <= 0) return 0f;
        double distance = playerPos.distanceTo(shakePos);
        // Falloff is linear in distance: a player at the origin gets 1.0, one at half the radius
        // gets 0.5, and one at or beyond the radius gets 0.
        double radiusFactor = Mth.clamp(1.0 - (distance / shakeRadius), 0.0, 1.0);
        // The sine makes the offset oscillate as shakeTime decays. At shakeTime 1, sin(π/2) is 1
        // and the full amplitude applies; at shakeTime 2 the sine is 0. The yaw axis gets the
        // value and the other axis gets its negation.
        double shake = shakeTime * Math.sin(shakeTime * (Math.PI / 2)) * shakeAmplitude * radiusFactor * shakeType;
        return (float) (isYaw ? shake : -shake);
    }

    public boolean isShaking() {
        return shakeTime > 0;
    }

    public void enableBodyTracking(@Nullable PlayerAnimationController controller) {
        enableBodyTracking(controller, 0.05f, TrackingMode.FULL);
    }

    public void enableBodyTracking(@Nullable PlayerAnimationController controller, float lerpSpeed) {
        enableBodyTracking(controller, lerpSpeed, TrackingMode.FULL);
    }

    /**
     * Every enable overload ends here. currentOffset and the rotations are not reset, so easing
     * continues from wherever they currently are.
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
     * Only the local client player can start tracking, checked by reference equality; calls for
     * any other player do nothing.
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

    /**
     * The smoothed offset and rotations, lerpSpeed and trackingMode are all kept, so later ticks
     * ease the values back to zero from where they are.
     */
    public void disableBodyTracking() {
        this.trackingEnabled = false;
        this.trackedController = null;
    }

    public boolean isBodyTrackingEnabled() {
        // True only while a controller is attached and reports itself active.
        return trackingEnabled && trackedController != null && trackedController.isActive();
    }

    private @Nullable PlayerAnimBone getBodyBone() {
        if (trackedController == null || !trackedController.isActive()) return null;
        // Looks up the raw 3D transform of the bone named "body", or returns null when there is no
        // active controller.
        return trackedController.get3DTransformRaw(new PlayerAnimBone(BODY_BONE));
    }

    private Vec3 getTargetOffset() {
        PlayerAnimBone bone = getBodyBone();
        if (bone == null) return Vec3.ZERO;

        // Divides by 16 to convert 1/16-block units to blocks, so a bone position of 8 gives 0.5.
        return new Vec3(
                bone.position.x / 16.0,
                bone.position.y / 16.0,
                bone.position.z / 16.0
        );
    }

    public Vec3 getBodyOffset() {
        return currentOffset;
    }

    public float getBodyRotationX() {
        return currentRotX;
    }

    public float getBodyRotationZ() {
        return currentRotZ;
    }

    public void tick(float deltaTime) {
        // Each tick moves shakeTime toward zero by the fraction deltaTime * 0.05; with deltaTime
        // 1, a shakeTime of 1 drops to 0.95.
        shakeTime = Mth.lerp(deltaTime * 0.05f, shakeTime, 0.0);

        if (trackingEnabled && trackedController != null) {
            if (trackedController.isActive()) {
                Vec3 target = getTargetOffset();
                PlayerAnimBone bone = getBodyBone();

                // In Y_ONLY mode x and z keep their current values instead of easing toward the
                // bone.
                if (trackingMode == TrackingMode.Y_ONLY) {
                    // Y-only tracking
                    currentOffset = new Vec3(
                            currentOffset.x,
                            Mth.lerp(lerpSpeed, currentOffset.y, target.y),
                            currentOffset.z
                    );
                } else {
                    // Full position tracking
                    currentOffset = new Vec3(
                            Mth.lerp(lerpSpeed, currentOffset.x, target.x),
                            Mth.lerp(lerpSpeed, currentOffset.y, target.y),
                            Mth.lerp(lerpSpeed, currentOffset.z, target.z)
                    );
                }

                // Bone rotations are converted from radians to degrees and eased by a fixed
                // fraction each tick, independent of deltaTime. With lerpSpeed 0.05, easing from 0
                // toward 20 degrees gives 1 degree after one tick.
                if (bone != null) {
                    currentRotX = Mth.lerp(lerpSpeed, currentRotX, (float) Math.toDegrees(bone.rotation.x));
                    currentRotZ = Mth.lerp(lerpSpeed, currentRotZ, (float) Math.toDegrees(bone.rotation.z));
                }
            } else {
                // A controller that has stopped turns tracking off, so the following ticks take
                // the ease-back branch.
                disableBodyTracking();
            }
        } else {
            // Easing back stops once the offset length is about 0.01 or less and both rotations
            // are within 0.01 degrees. Small leftover values are kept rather than snapped to zero.
            if (currentOffset.lengthSqr() > 0.0001 || Math.abs(currentRotX) > 0.01 || Math.abs(currentRotZ) > 0.01) {
                // In either mode, all three offset axes ease toward zero.
                if (trackingMode == TrackingMode.Y_ONLY) {
                    currentOffset = new Vec3(
                            Mth.lerp(lerpSpeed, currentOffset.x, 0.0),
                            Mth.lerp(lerpSpeed, currentOffset.y, 0.0),
                            Mth.lerp(lerpSpeed, currentOffset.z, 0.0)
                    );
                } else {
                    currentOffset = new Vec3(
                            Mth.lerp(lerpSpeed, currentOffset.x, 0.0),
                            Mth.lerp(lerpSpeed, currentOffset.y, 0.0),
                            Mth.lerp(lerpSpeed, currentOffset.z, 0.0)
                    );
                }
                currentRotX = Mth.lerp(lerpSpeed, currentRotX, 0.0f);
                currentRotZ = Mth.lerp(lerpSpeed, currentRotZ, 0.0f);
            }
        }
    }

    /**
     * Unlike disableBodyTracking, this zeroes the shake, offset and rotations at once instead of
     * letting tick ease them back.
     */
    public void reset() {
        shakeTime = 0;
        currentOffset = Vec3.ZERO;
        currentRotX = 0f;
        currentRotZ = 0f;
        disableBodyTracking();
    }

    /**
     * Chooses whether body tracking follows only the vertical offset (Y_ONLY) or all three axes
     * (FULL).
     */
    public enum TrackingMode {
        Y_ONLY,
        FULL
    }
}
