package com.fenrolor.leklai.common.util.physic;

import net.minecraft.class_238;
import net.minecraft.class_243;

/**
 * Oriented Bounding Box for collision detection through geometry
 * Fits better than AABB for player rotation, reducing false positives
 * from exterior corners
 */
public class OBB {
    /**
     * Fields are public and mutable. contains and intersects assume the three axes stay unit
     * length and mutually perpendicular, which the constructor sets up.
     */
    public class_243 center;
    // local rotation axes (used for intersection calculation)
    public class_243 axisX;
    public class_243 axisY;
    public class_243 axisZ;
    // half-extents along each axis (width/2, height/2, depth/2)
    public class_243 extents;

    /**
     * width, height and depth are full sizes along local X, Y and Z. They are halved into extents.
     * forward must have nonzero length; the fallback below only handles up parallel to forward.
     */
    public OBB(class_243 center, class_243 forward, class_243 up, double width, double height, double depth) {
        this.center = center;

        // normalize forward as Z axis (depth direction)
        this.axisZ = forward.method_1029();

        // compute right vector (X axis) as cross product of up and forward
        class_243 upNorm = up.method_1029();
        // The operand order fixes handedness. Forward +Z with up +Y gives axisX +X and axisY +Y.
        this.axisX = upNorm.method_1036(axisZ).method_1029();
        // Only an exactly zero cross product takes the fallback. A nearly parallel up still gets
        // normalized as is.
        if (this.axisX.method_1033() == 0.0) {
            // up is parallel to forward: use the world axis least aligned with forward
            class_243 ref = Math.abs(axisZ.field_1352) < Math.abs(axisZ.field_1350) ? new class_243(1, 0, 0) : new class_243(0, 0, 1);
            // Example: forward (0,1,0) has equal x and z, so ref is (0,0,1). That gives axisX =
            // (-1,0,0).
            this.axisX = ref.method_1036(axisZ).method_1029();
        }

        // compute up vector (Y axis) as cross product of forward and right
        this.axisY = axisZ.method_1036(axisX).method_1029();

        // Example: width 0.6 gives extents.x 0.3.
        this.extents = new class_243(width * 0.5, height * 0.5, depth * 0.5);
    }

    /**
     * Create OBB from entity with look direction
     */
    public static OBB fromEntity(class_243 center, class_243 lookDirection, double width, double height, double depth) {
        // use world up as reference for stability
        class_243 up = new class_243(0, 1, 0);
        // With world up, axisX stays horizontal and axisY stays in the vertical plane through the
        // look direction. Turning therefore never rolls the box. Looking straight up or down hits
        // the fallback.
        return new OBB(center, lookDirection, up, width, height, depth);
    }

    /**
     * Create OBB spanning the path from start to end
     */
    public static OBB fromPath(class_243 start, class_243 end, double width, double height) {
        // Example: start (0,0,0), end (0,0,4) gives center (0,0,2) and depth 4. The box ends
        // exactly at both points, with no padding. start equal to end gives depth 0.
        class_243 direction = end.method_1020(start);
        double length = direction.method_1033();
        class_243 center = start.method_1019(direction.method_1021(0.5));
        // The constructor normalizes forward again.
        class_243 forward = direction.method_1029();

        return fromEntity(center, forward, width, height, length);
    }

    /**
     * Get the 8 corners of the OBB in world space
     */
    public class_243[] getCorners() {
        // Indices 0-3 are the -Y face and 4-7 the +Y face. Each face runs (-X,-Z), (+X,-Z),
        // (+X,+Z), (-X,+Z), so corner i sits below corner i+4.
        class_243[] corners = new class_243[8];

        // compute extent vectors along each local axis
        class_243 xExt = axisX.method_1021(extents.field_1352);
        class_243 yExt = axisY.method_1021(extents.field_1351);
        class_243 zExt = axisZ.method_1021(extents.field_1350);

        // all 8 corner combinations
        corners[0] = center.method_1020(xExt).method_1020(yExt).method_1020(zExt);
        corners[1] = center.method_1019(xExt).method_1020(yExt).method_1020(zExt);
        corners[2] = center.method_1019(xExt).method_1020(yExt).method_1019(zExt);
        corners[3] = center.method_1020(xExt).method_1020(yExt).method_1019(zExt);
        corners[4] = center.method_1020(xExt).method_1019(yExt).method_1020(zExt);
        corners[5] = center.method_1019(xExt).method_1019(yExt).method_1020(zExt);
        corners[6] = center.method_1019(xExt).method_1019(yExt).method_1019(zExt);
        corners[7] = center.method_1020(xExt).method_1019(yExt).method_1019(zExt);

        return corners;
    }

    /**
     * Get AABB that bounds this OBB (for broad-phase)
     */
    public class_238 toAABB() {
        // A rotated box gets a looser fit. A 1x1x1 box turned 45 degrees about Y spans about 1.414
        // on X and Z.
        class_243[] corners = getCorners();

        // -Double.MAX_VALUE is used because Double.MIN_VALUE is the smallest positive double, not
        // the most negative.
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;

        for (class_243 corner : corners) {
            minX = Math.min(minX, corner.field_1352);
            minY = Math.min(minY, corner.field_1351);
            minZ = Math.min(minZ, corner.field_1350);
            maxX = Math.max(maxX, corner.field_1352);
            maxY = Math.max(maxY, corner.field_1351);
            maxZ = Math.max(maxZ, corner.field_1350);
        }

        return new class_238(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Test if this OBB intersects an AABB using Separating Axis Theorem (SAT)
     * Tests 6 potential separating axes: 3 from the OBB and 3 from the AABB
     */
    public boolean intersects(class_238 aabb) {
        // convert AABB to center + extents
        class_243 aabbCenter = aabb.method_1005();
        // Half-sizes, matching the OBB's half-extents, so both radii add directly.
        class_243 aabbExtents = new class_243(
                (aabb.field_1320 - aabb.field_1323) * 0.5,
                (aabb.field_1325 - aabb.field_1322) * 0.5,
                (aabb.field_1324 - aabb.field_1321) * 0.5
        );

        // vector between centers
        class_243 delta = aabbCenter.method_1020(center);

        // test axes: OBB's 3 local axes
        for (int i = 0; i < 3; i++) {
            // The AABB's radius on a unit axis is the sum of |half-size times axis component|.
            class_243 axis = getAxis(i);
            double obbExtent = getExtent(i);
            double aabbProjection = Math.abs(aabbExtents.field_1352 * axis.field_1352) +
                    Math.abs(aabbExtents.field_1351 * axis.field_1351) +
                    Math.abs(aabbExtents.field_1350 * axis.field_1350);
            double distance = Math.abs(delta.method_1026(axis));

            // The comparison is strict, so boxes that only touch count as intersecting.
            if (distance > obbExtent + aabbProjection) {
                return false; // separating axis found
            }
        }

        // test AABB's 3 axes (world axes)
        class_243[] worldAxes = {
            new class_243(1, 0, 0),
            new class_243(0, 1, 0),
            new class_243(0, 0, 1)
        };

        for (class_243 axis : worldAxes) {
            // The OBB's radius on a world axis. Each local axis contributes its half-extent scaled
            // by its alignment with that axis.
            double obbProjection = Math.abs(extents.field_1352 * axisX.method_1026(axis)) +
                    Math.abs(extents.field_1351 * axisY.method_1026(axis)) +
                    Math.abs(extents.field_1350 * axisZ.method_1026(axis));
            // Exactly one component of each world axis is nonzero, which selects the matching AABB
            // half-size.
            double aabbExtent = axis.field_1352 != 0 ? aabbExtents.field_1352 :
                    axis.field_1351 != 0 ? aabbExtents.field_1351 : aabbExtents.field_1350;
            double distance = Math.abs(delta.method_1026(axis));

            if (distance > obbProjection + aabbExtent) {
                return false; // separating axis found
            }
        }

        return true; // no separating axis found among the tested axes
    }

    /**
     * Check if a point is inside this OBB
     */
    public boolean contains(class_243 point) {
        // Bounds are inclusive, so points on a face count as inside.
        class_243 delta = point.method_1020(center);

        // project onto each axis and check if within extents
        double projX = Math.abs(delta.method_1026(axisX));
        double projY = Math.abs(delta.method_1026(axisY));
        double projZ = Math.abs(delta.method_1026(axisZ));

        return projX <= extents.field_1352 && projY <= extents.field_1351 && projZ <= extents.field_1350;
    }

    /**
     * intersects only passes 0 to 2.
     */
    private class_243 getAxis(int index) {
        return switch (index) {
            case 0 -> axisX;
            case 1 -> axisY;
            case 2 -> axisZ;
            default -> throw new IllegalArgumentException("Invalid axis index");
        };
    }

    private double getExtent(int index) {
        return switch (index) {
            case 0 -> extents.field_1352;
            case 1 -> extents.field_1351;
            case 2 -> extents.field_1350;
            default -> throw new IllegalArgumentException("Invalid extent index");
        };
    }
}
