// Stand-in for Minecraft's GizmoStyle (net.minecraft.gizmos.GizmoStyle): stroke colour and width, fill colour of a debug gizmo.
package net.minecraft.gizmos;

public record GizmoStyle(int stroke, float strokeWidth, int fill) {
    private static final float DEFAULT_WIDTH = 2.5F;

    public static GizmoStyle stroke(int color) {
        return new GizmoStyle(color, DEFAULT_WIDTH, 0);
    }

    public static GizmoStyle strokeAndFill(int stroke, float strokeWidth, int fill) {
        return new GizmoStyle(stroke, strokeWidth, fill);
    }
}
