package com.fenrolor.leklai.client.util;

import net.minecraft.world.phys.Vec3;

/** Spline curves through sampled trail points. */
public final class SplineInterpolation {
    private SplineInterpolation() {
    }

    /**
     * Uniform Catmull-Rom spline: the point at {@code t} (0..1) on the segment from {@code p1} to
     * {@code p2}, shaped by their neighbours {@code p0} and {@code p3}. The curve passes through
     * {@code p1} at t = 0 and {@code p2} at t = 1.
     */
    public static Vec3 catmullRom(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, float t) {
        // Powers are computed once here and shared by the three axis calls.
        double t2 = t * t;
        double t3 = t2 * t;
        return new Vec3(
                catmullRom(p0.x, p1.x, p2.x, p3.x, t, t2, t3),
                catmullRom(p0.y, p1.y, p2.y, p3.y, t, t2, t3),
                catmullRom(p0.z, p1.z, p2.z, p3.z, t, t2, t3));
    }

    /**
     * One axis of the curve. At t = 0 it reduces to p1 and at t = 1 to p2. Example: p0..p3 = 0, 0,
     * 1, 1 at t = 0.5 gives 0.5 * (0.5 + 0.75 - 0.25) = 0.5.
     */
    private static double catmullRom(double p0, double p1, double p2, double p3, double t, double t2, double t3) {
        return 0.5 * (2.0 * p1
                + (p2 - p0) * t
                + (2.0 * p0 - 5.0 * p1 + 4.0 * p2 - p3) * t2
                + (3.0 * p1 - p0 - 3.0 * p2 + p3) * t3);
    }
}
