package com.fenrolor.leklai.common.util.physic;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Oriented Bounding Box for collision detection
 */
public class OBB {
    public Vec3 center;           // Center of the box
    public Vec3 axisX;            // Right vector (normalized)
    public Vec3 axisY;            // Up vector (normalized)
    public Vec3 axisZ;            // Forward vector (normalized)
    public Vec3 extents;          // Half-sizes along each axis

    /**
     * Create OBB from entity position and direction
     */
    public OBB(Vec3 center, Vec3 forward, Vec3 up, double width, double height, double depth) {
        this.center = center;

        // Build orthonormal basis
        this.axisZ = forward.normalize();  // Forward
        Vec3 upNorm = up.normalize();
        // When up is parallel to forward the cross product is zero, so axisX comes out with zero
        // length and is rebuilt below.
        this.axisX = upNorm.cross(this.axisZ).normalize();  // Right
        if (this.axisX.length() == 0.0) {
            // up is parallel to forward: use the world axis least aligned with forward
            Vec3 ref = Math.abs(this.axisZ.x) < Math.abs(this.axisZ.z) ? new Vec3(1, 0, 0) : new Vec3(0, 0, 1);
            this.axisX = ref.cross(this.axisZ).normalize();
        }
        // Recomputed from forward and right so the three axes are perpendicular even when the
        // given up was not perpendicular to forward.
        this.axisY = this.axisZ.cross(this.axisX).normalize();  // Recalculated up

        // Store half-extents
        this.extents = new Vec3(width * 0.5, height * 0.5, depth * 0.5);
    }

    /**
     * Create OBB from entity origin and look vector
     */
    public static OBB fromEntity(Vec3 center, Vec3 lookDirection, double width, double height, double depth) {
        Vec3 up = new Vec3(0, 1, 0);  // World up
        return new OBB(center, lookDirection, up, width, height, depth);
    }

    /**
     * Create OBB spanning from start to end point
     */
    public static OBB fromPath(Vec3 start, Vec3 end, double width, double height) {
        Vec3 direction = end.subtract(start);
        double length = direction.length();
        Vec3 center = start.add(direction.scale(0.5));
        Vec3 forward = direction.normalize();

        // The path length becomes the depth, so the box runs exactly from start to end. For
        // example, start (0,0,0) and end (0,0,4) give center (0,0,2) and extents.z 2.
        return fromEntity(center, forward, width, height, length);
    }

    /**
     * Get the 8 corners of the OBB
     */
    public Vec3[] getCorners() {
        // Indices 0-3 are the -Y face and 4-7 the +Y face, in the same X/Z order, so corner i and
        // corner i+4 form a vertical edge.
        Vec3[] corners = new Vec3[8];

        Vec3 xExt = this.axisX.scale(this.extents.x);
        Vec3 yExt = this.axisY.scale(this.extents.y);
        Vec3 zExt = this.axisZ.scale(this.extents.z);

        int i = 0;
        // Bottom 4 corners
        corners[i++] = this.center.subtract(xExt).subtract(yExt).subtract(zExt);
        corners[i++] = this.center.add(xExt).subtract(yExt).subtract(zExt);
        corners[i++] = this.center.add(xExt).subtract(yExt).add(zExt);
        corners[i++] = this.center.subtract(xExt).subtract(yExt).add(zExt);

        // Top 4 corners
        corners[i++] = this.center.subtract(xExt).add(yExt).subtract(zExt);
        corners[i++] = this.center.add(xExt).add(yExt).subtract(zExt);
        corners[i++] = this.center.add(xExt).add(yExt).add(zExt);
        corners[i++] = this.center.subtract(xExt).add(yExt).add(zExt);

        return corners;
    }

    /**
     * Get the axis-aligned box enclosing all corners of the OBB
     */
    public AABB toAABB() {
        // The result encloses every corner, so it is larger than the OBB whenever the box is
        // rotated.
        Vec3[] corners = getCorners();

        // The maxima start at -Double.MAX_VALUE, not Double.MIN_VALUE, because MIN_VALUE is the
        // smallest positive double.
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;

        for (Vec3 corner : corners) {
            minX = Math.min(minX, corner.x);
            minY = Math.min(minY, corner.y);
            minZ = Math.min(minZ, corner.z);
            maxX = Math.max(maxX, corner.x);
            maxY = Math.max(maxY, corner.y);
            maxZ = Math.max(maxZ, corner.z);
        }

        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Check if OBB intersects with AABB
     * Uses Separating Axis Theorem (SAT)
     */
    public boolean intersects(AABB aabb) {
        // Only the six face axes are tested, so true can come back for some boxes that are
        // separated only along an edge cross-product axis.
        Vec3 aabbCenter = aabb.getCenter();
        Vec3 aabbExtents = new Vec3(
                (aabb.maxX - aabb.minX) * 0.5,
                (aabb.maxY - aabb.minY) * 0.5,
                (aabb.maxZ - aabb.minZ) * 0.5
        );

        // Vector from OBB center to AABB center
        Vec3 delta = aabbCenter.subtract(this.center);

        // Test the 6 face-normal separating axes
        // OBB axes (3)
        for (int i = 0; i < 3; i++) {
            Vec3 axis = getAxis(i);
            double obbExtent = getExtent(i);

            // Projected half-size of the AABB onto axis
            double aabbProjection = Math.abs(aabbExtents.x * axis.x)
                    + Math.abs(aabbExtents.y * axis.y)
                    + Math.abs(aabbExtents.z * axis.z);

            double distance = Math.abs(delta.dot(axis));

            // The test is a strict greater-than, so boxes that only touch count as intersecting.
            if (distance > obbExtent + aabbProjection) {
                return false;  // Separating axis found
            }
        }

        // AABB axes (3) - these are the standard axes
        Vec3[] worldAxes = {
                new Vec3(1, 0, 0),
                new Vec3(0, 1, 0),
                new Vec3(0, 0, 1)
        };

        for (Vec3 axis : worldAxes) {
            // Project OBB onto AABB axis
            double obbProjection = Math.abs(this.extents.x * this.axisX.dot(axis))
                    + Math.abs(this.extents.y * this.axisY.dot(axis))
                    + Math.abs(this.extents.z * this.axisZ.dot(axis));

            // AABB projection is just its extent along that axis
            double aabbExtent = (axis.x != 0) ? aabbExtents.x : (axis.y != 0) ? aabbExtents.y : aabbExtents.z;

            double distance = Math.abs(delta.dot(axis));

            if (distance > obbProjection + aabbExtent) {
                return false;  // Separating axis found
            }
        }

        // Edge cross-product axes (OBB axis x AABB axis) are not tested

        return true;  // No separating axis found = intersection
    }

    /**
     * Check if a point is inside the OBB
     */
    public boolean contains(Vec3 point) {
        Vec3 delta = point.subtract(this.center);

        double projX = Math.abs(delta.dot(this.axisX));
        double projY = Math.abs(delta.dot(this.axisY));
        double projZ = Math.abs(delta.dot(this.axisZ));

        // The bounds are inclusive, so a point on a face counts as inside.
        return projX <= this.extents.x
                && projY <= this.extents.y
                && projZ <= this.extents.z;
    }

    /**
     * Get axis by index
     */
    private Vec3 getAxis(int index) {
        // Only indices 0 to 2 are valid, matching the X, Y and Z order of extents.
        return switch (index) {
            case 0 -> this.axisX;
            case 1 -> this.axisY;
            case 2 -> this.axisZ;
            default -> throw new IllegalArgumentException("Invalid axis index");
        };
    }

    /**
     * Get extent by index
     */
    private double getExtent(int index) {
        return switch (index) {
            case 0 -> this.extents.x;
            case 1 -> this.extents.y;
            case 2 -> this.extents.z;
            default -> throw new IllegalArgumentException("Invalid extent index");
        };
    }
}
