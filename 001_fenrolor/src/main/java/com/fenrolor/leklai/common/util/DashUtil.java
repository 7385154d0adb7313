/*
 * Adds dash velocity to an entity, either along its horizontal look direction or along a direction
 * built from the cast's movement input, and damps horizontal motion to end a dash. Each method
 * that changes velocity sets hurtMarked, so the server sends the new motion to the client.
 */
package com.fenrolor.leklai.common.util;

import com.fenrolor.leklai.feature.skill.context.SkillCastInput;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Shared utility for applying dash/lunge velocity to an entity.
 */
public final class DashUtil {
    private DashUtil() {
    }

    public static void applyLookDash(LivingEntity caster, float speed) {
        applyDash(caster, resolveLookDashDirection(caster).scale(speed));
    }

    public static void applyDirectionalDash(LivingEntity caster, SkillCastInput castInput, float speed) {
        applyDash(caster, resolveDirectionalDashDirection(caster, castInput).scale(speed));
    }

    /**
     * Apply a pre-computed velocity vector.
     */
    public static void applyDash(LivingEntity caster, Vec3 velocity) {
        caster.addDeltaMovement(velocity);
        caster.hurtMarked = true;
    }

    /**
     * Scales horizontal momentum by {@code friction} and clears vertical velocity.
     */
    public static void stopDash(LivingEntity caster, double friction) {
        caster.setDeltaMovement(caster.getDeltaMovement().multiply(friction, 0.0, friction));
        caster.hurtMarked = true;
    }

    public static void stopDash(LivingEntity caster) {
        stopDash(caster, 0.1);
    }

    private static Vec3 resolveDirectionalDashDirection(LivingEntity caster, SkillCastInput castInput) {
        Vec3 forward = resolveLookDashDirection(caster);
        if (!castInput.hasMovement()) {
            return forward;
        }

        // Perpendicular to forward in the horizontal plane; a forward of (0,0,1) gives (1,0,0).
        Vec3 left = new Vec3(forward.z, 0.0, -forward.x);
        Vec3 direction = forward.scale(castInput.forwardAxis()).add(left.scale(castInput.strafeAxis()));
        // If the inputs cancel to a near-zero vector, normalizing it would give no usable
        // direction, so the look direction is used instead.
        if (direction.lengthSqr() <= 1.0E-6) {
            return forward;
        }
        return direction.normalize();
    }

    private static Vec3 resolveLookDashDirection(LivingEntity caster) {
        Vec3 lookDir = caster.getLookAngle().multiply(1.0, 0.0, 1.0);
        // Looking straight up or down leaves no horizontal component, so a fixed +Z direction is
        // used.
        if (lookDir.lengthSqr() <= 1.0E-6) {
            return new Vec3(0.0, 0.0, 1.0);
        }
        return lookDir.normalize();
    }
}
