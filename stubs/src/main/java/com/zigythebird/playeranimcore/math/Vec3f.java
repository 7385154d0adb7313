// Stand-in for PlayerAnimator's Vec3f (com.zigythebird.playeranimcore.math.Vec3f): an immutable float vector.
package com.zigythebird.playeranimcore.math;

public record Vec3f(float x, float y, float z) {
    public static final Vec3f ZERO = new Vec3f(0.0F, 0.0F, 0.0F);

    public Vec3f add(Vec3f o) { return new Vec3f(x + o.x, y + o.y, z + o.z); }
}
