/*
 * Adjusts the client camera after each vanilla update, but only when it follows a player. It first
 * advances the shared CameraEvent by the frame's game-time delta. It then rotates the event's body
 * offset by the camera yaw and, in first person, adds a pitch tilt. Shake is added to yaw and
 * pitch next. Finally the moved position is clipped against blocks before position and rotation
 * are written back. If the player is dead or dying, the shared event state is reset and the
 * vanilla camera is left as it is.
 */
package com.fenrolor.leklai.mixin.core;

import com.fenrolor.leklai.client.event.CameraEvent;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin {
    @Unique
    private static final float CAMERA_CLIP_SAMPLE_RADIUS = 0.1F;
    @Unique
    private static final float CAMERA_CLIP_BACKOFF = 0.03F;

    @Shadow
    private Vec3 position;
    @Shadow
    private @Nullable Entity entity;
    @Shadow
    private @Nullable Level level;

    @Shadow
    protected abstract void setRotation(float yRot, float xRot);

    @Shadow
    protected abstract void setPosition(Vec3 pos);

    /**
     * Runs at TAIL, so vanilla has already set position and rotation; the values read below are
     * the baseline that gets overridden.
     */
    @Inject(method = "update", at = @At("TAIL"))
    private void leklai$applyCameraEffects(DeltaTracker deltaTracker, final CallbackInfo ci) {
        if (!(this.entity instanceof Player player)) {
            return;
        }

        if (player.isDeadOrDying()) {
            CameraEvent.getInstance().reset();
            return;
        }

        final CameraEvent manager = CameraEvent.getInstance();
        // Ticked before any offset or shake is read, so this frame's values reflect the elapsed
        // delta.
        manager.tick(deltaTracker.getGameTimeDeltaTicks());

        final Camera camera = (Camera) (Object) this;
        final boolean detached = camera.isDetached();
        float newYaw = camera.yRot();
        float newPitch = camera.xRot();
        Vec3 basePos = this.position;
        Vec3 newPos = basePos;

        // The offset is local to the view: x is rotated into world space by yaw and y is kept. At
        // yaw 90° (cos 0, sin 1), an offset (1,0,0) becomes (0,0,1) in world space.
        if (manager.isBodyTrackingEnabled()) {
            final Vec3 offset = manager.getBodyOffset();
            final double yawRad = Math.toRadians(newYaw);
            final double cos = Math.cos(yawRad);
            final double sin = Math.sin(yawRad);
            newPos = newPos.add(
                    offset.x * cos - offset.z * sin,
                    offset.y,
                    offset.x * sin + offset.z * cos
            );

            // The extra pitch is only applied in first person; a detached camera keeps its own
            // pitch.
            if (!detached) {
                newPitch += manager.getBodyRotationX();
            }
        }

        if (manager.isShaking()) {
            final Vec3 playerPos = player.position();
            // The boolean picks the yaw component (true) or the pitch component (false); both are
            // computed from the player's world position.
            newYaw += manager.getShakeOffsetWithDistance(true, playerPos);
            newPitch += manager.getShakeOffsetWithDistance(false, playerPos);
        }

        // The clip runs from the unmodified vanilla position, so body offset is the only source of
        // movement that can be cut short.
        newPos = leklai$clipCamera(basePos, newPos);

        this.setPosition(newPos);
        this.setRotation(newYaw, newPitch);
    }

    @Unique
    private Vec3 leklai$clipCamera(Vec3 from, Vec3 to) {
        if (this.level == null || this.entity == null) {
            return to;
        }

        final Vec3 delta = to.subtract(from);
        final double desiredDist = delta.length();
        if (desiredDist < 1.0E-5) {
            return to;
        }

        double bestDist = desiredDist;
        // Cast from the eight corners of a small cube around the path to catch near misses
        for (int i = 0; i < 8; i++) {
            // Bits 0, 1 and 2 of i choose the sign on x, y and z. For example, i=5 (binary 101)
            // gives (+0.1, -0.1, +0.1).
            final double ox = ((i & 1) * 2 - 1) * CAMERA_CLIP_SAMPLE_RADIUS;
            final double oy = (((i >> 1) & 1) * 2 - 1) * CAMERA_CLIP_SAMPLE_RADIUS;
            final double oz = (((i >> 2) & 1) * 2 - 1) * CAMERA_CLIP_SAMPLE_RADIUS;

            final Vec3 start = from.add(ox, oy, oz);
            final Vec3 end = to.add(ox, oy, oz);
            final HitResult hit = this.level.clip(new ClipContext(
                    start,
                    end,
                    ClipContext.Block.VISUAL,
                    ClipContext.Fluid.NONE,
                    this.entity
            ));
            if (hit.getType() != HitResult.Type.MISS) {
                // Distance is measured from each ray's own shifted start, and the shortest
                // distance over all eight rays is kept.
                bestDist = Math.min(bestDist, hit.getLocation().distanceTo(start));
            }
        }

        if (bestDist >= desiredDist) {
            return to;
        }

        // For example, a desired distance of 1.0 and a hit at 0.6 give 0.57. A hit closer than
        // 0.03 clamps to 0, which is `from` itself.
        final double safeDist = Math.max(0.0, bestDist - CAMERA_CLIP_BACKOFF);
        final Vec3 clipped = from.add(delta.normalize().scale(safeDist));
        final BlockPos pos = BlockPos.containing(clipped);
        if (!this.level.getBlockState(pos).getCollisionShape(this.level, pos).isEmpty()) {
            return from;
        }
        return clipped;
    }
}
