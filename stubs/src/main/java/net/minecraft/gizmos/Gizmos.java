// Stand-in for Minecraft's Gizmos (net.minecraft.gizmos.Gizmos): debug shapes are collected (shape, bounds, style, always-on-top flag) until taken; nothing is drawn.
package net.minecraft.gizmos;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Gizmos {
    private static final List<Gizmo> COLLECTED = new ArrayList<>();

    private Gizmos() {
    }

    public static Gizmo cuboid(AABB box, GizmoStyle style) {
        return add(new Gizmo("cuboid", box, style));
    }

    public static Gizmo circle(Vec3 center, float radius, GizmoStyle style) {
        return add(new Gizmo("circle", new AABB(center.x - radius, center.y, center.z - radius, center.x + radius, center.y, center.z + radius), style));
    }

    private static Gizmo add(Gizmo gizmo) {
        COLLECTED.add(gizmo);
        return gizmo;
    }

    /** The gizmos emitted since the last call; the list is emptied. */
    public static List<Gizmo> take() {
        List<Gizmo> out = new ArrayList<>(COLLECTED);
        COLLECTED.clear();
        return out;
    }

    public static final class Gizmo {
        private final String shape;
        private final AABB bounds;
        private final GizmoStyle style;
        private boolean alwaysOnTop;

        Gizmo(String shape, AABB bounds, GizmoStyle style) {
            this.shape = shape;
            this.bounds = bounds;
            this.style = style;
        }

        public Gizmo setAlwaysOnTop() {
            this.alwaysOnTop = true;
            return this;
        }

        public String shape() { return shape; }

        public AABB bounds() { return bounds; }

        public GizmoStyle style() { return style; }

        public boolean alwaysOnTop() { return alwaysOnTop; }
    }
}
