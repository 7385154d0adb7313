/*
 * Keeps short-lived debug boxes and oriented boxes and draws them as wireframe lines while the
 * skillVisualDebug flag is on. addBox and addOBB queue an entry with a tick lifetime, tick counts
 * each entry down and drops it at zero, and render draws what remains relative to the camera. Both
 * lists are CopyOnWriteArrayList, so render can iterate a snapshot while entries are added or
 * removed without ConcurrentModificationException.
 */
package com.fenrolor.leklai.client.renderer;

import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.common.util.physic.OBB;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_12249;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_638;

public class DebugBoxRenderer {
    private static final List<DebugBox> BOXES = new CopyOnWriteArrayList<>();
    private static final List<DebugOBB> OBBS = new CopyOnWriteArrayList<>();
    private static final float LINE_WIDTH = 2.0f;

    /**
     * Entries are queued only while the flag is on, so boxes sent while it is off are lost rather
     * than shown later.
     */
    public static void addBox(class_238 box, float r, float g, float b, float a, int ticks) {
        if (!LeklaiClientConfig.getInstance().skillVisualDebug) return;
        BOXES.add(new DebugBox(box, r, g, b, a, ticks));
    }

    public static void addOBB(OBB obb, float r, float g, float b, float a, int ticks) {
        if (!LeklaiClientConfig.getInstance().skillVisualDebug) return;
        OBBS.add(new DebugOBB(obb, r, g, b, a, ticks));
    }

    /**
     * Decrements before testing. An entry added with ticks 3 survives the first two calls (2, then
     * 1) and is removed on the third (0). This runs whatever the debug flag is, so queued boxes
     * still expire while drawing is off.
     */
    public static void tick(class_638 level) {
        BOXES.removeIf(dbg -> { dbg.ticks--; return dbg.ticks <= 0; });
        OBBS.removeIf(dbg -> { dbg.ticks--; return dbg.ticks <= 0; });
    }

    /**
     * The removeIf calls after each loop drop entries whose count is already at or below zero. An
     * entry added with ticks 0 or less is therefore drawn in at most one frame.
     */
    public static void render(class_4587 matrices, class_4597 consumers, class_4184 camera) {
        if (!LeklaiClientConfig.getInstance().skillVisualDebug) return;
        if (BOXES.isEmpty() && OBBS.isEmpty()) return;

        // All lines from both lists share this one consumer. Positions are shifted by minus the
        // camera position so the vertices are camera-relative, and the current pose of the
        // matrices is applied on top.
        class_4588 consumer = consumers.method_73477(class_12249.method_76668());
        class_4587.class_4665 pose = matrices.method_23760();
        double camX = camera.method_71156().field_1352;
        double camY = camera.method_71156().field_1351;
        double camZ = camera.method_71156().field_1350;

        // Render static AABBs
        for (DebugBox dbg : BOXES) {
            class_238 shifted = dbg.box.method_989(-camX, -camY, -camZ);
            renderBox(pose, consumer, shifted, dbg.r, dbg.g, dbg.b, dbg.a);
        }
        // Drop expired AABBs
        BOXES.removeIf(dbg -> dbg.ticks <= 0);

        // Render OBBs (rotated attack hitboxes)
        for (DebugOBB dbg : OBBS) {
            renderOBB(pose, consumer, dbg.obb, camX, camY, camZ, dbg.r, dbg.g, dbg.b, dbg.a);
        }
        OBBS.removeIf(dbg -> dbg.ticks <= 0);
    }

    /**
     * Draws the 12 edges of an axis-aligned box from its opposite corners (x1, y1, z1) and (x2,
     * y2, z2): four for each horizontal face and four verticals.
     */
    private static void renderBox(class_4587.class_4665 pose, class_4588 consumer, class_238 box, float r, float g, float b, float a) {
        float x1 = (float) box.field_1323, y1 = (float) box.field_1322, z1 = (float) box.field_1321;
        float x2 = (float) box.field_1320, y2 = (float) box.field_1325, z2 = (float) box.field_1324;

        // Bottom face
        drawLine(pose, consumer, x1, y1, z1, x2, y1, z1, r, g, b, a);
        drawLine(pose, consumer, x2, y1, z1, x2, y1, z2, r, g, b, a);
        drawLine(pose, consumer, x2, y1, z2, x1, y1, z2, r, g, b, a);
        drawLine(pose, consumer, x1, y1, z2, x1, y1, z1, r, g, b, a);

        // Top face
        drawLine(pose, consumer, x1, y2, z1, x2, y2, z1, r, g, b, a);
        drawLine(pose, consumer, x2, y2, z1, x2, y2, z2, r, g, b, a);
        drawLine(pose, consumer, x2, y2, z2, x1, y2, z2, r, g, b, a);
        drawLine(pose, consumer, x1, y2, z2, x1, y2, z1, r, g, b, a);

        // Vertical
        drawLine(pose, consumer, x1, y1, z1, x1, y2, z1, r, g, b, a);
        drawLine(pose, consumer, x2, y1, z1, x2, y2, z1, r, g, b, a);
        drawLine(pose, consumer, x2, y1, z2, x2, y2, z2, r, g, b, a);
        drawLine(pose, consumer, x1, y1, z2, x1, y2, z2, r, g, b, a);
    }

    /**
     * Expects getCorners to return at least eight points. Points 0 to 3 and 4 to 7 must each trace
     * one face in order, and corner i joins corner i+4. With fewer than eight points the loop
     * throws ArrayIndexOutOfBoundsException.
     */
    private static void renderOBB(class_4587.class_4665 pose, class_4588 consumer, OBB obb,
                                  double camX, double camY, double camZ, float r, float g, float b, float a) {
        var corners = obb.getCorners();
        class_243[] shifted = new class_243[8];
        for (int i = 0; i < 8; i++) {
            shifted[i] = corners[i].method_1023(camX, camY, camZ);
        }

        // Bottom face: 0,1,2,3
        drawLine(pose, consumer, shifted[0], shifted[1], r, g, b, a);
        drawLine(pose, consumer, shifted[1], shifted[2], r, g, b, a);
        drawLine(pose, consumer, shifted[2], shifted[3], r, g, b, a);
        drawLine(pose, consumer, shifted[3], shifted[0], r, g, b, a);
        // Top face: 4,5,6,7
        drawLine(pose, consumer, shifted[4], shifted[5], r, g, b, a);
        drawLine(pose, consumer, shifted[5], shifted[6], r, g, b, a);
        drawLine(pose, consumer, shifted[6], shifted[7], r, g, b, a);
        drawLine(pose, consumer, shifted[7], shifted[4], r, g, b, a);
        // Vertical
        drawLine(pose, consumer, shifted[0], shifted[4], r, g, b, a);
        drawLine(pose, consumer, shifted[1], shifted[5], r, g, b, a);
        drawLine(pose, consumer, shifted[2], shifted[6], r, g, b, a);
        drawLine(pose, consumer, shifted[3], shifted[7], r, g, b, a);
    }

    private static void drawLine(class_4587.class_4665 pose, class_4588 consumer, class_243 v1, class_243 v2, float r, float g, float b, float a) {
        float x1 = (float) v1.field_1352, y1 = (float) v1.field_1351, z1 = (float) v1.field_1350;
        float x2 = (float) v2.field_1352, y2 = (float) v2.field_1351, z2 = (float) v2.field_1350;
        drawLine(pose, consumer, x1, y1, z1, x2, y2, z2, r, g, b, a);
    }

    /**
     * Emits one line as two vertices, both carrying the unnormalised direction as their normal.
     * For (0,0,0) to (2,0,0) the normal is (2,0,0).
     */
    private static void drawLine(class_4587.class_4665 pose, class_4588 consumer, float x1, float y1, float z1, float x2, float y2, float z2, float r, float g, float b, float a) {
        float nx = x2 - x1;
        float ny = y2 - y1;
        float nz = z2 - z1;

        consumer.method_56824(pose, x1, y1, z1).method_60831(pose, nx, ny, nz).method_22915(r, g, b, a).method_75298(LINE_WIDTH);
        consumer.method_56824(pose, x2, y2, z2).method_60831(pose, nx, ny, nz).method_22915(r, g, b, a).method_75298(LINE_WIDTH);
    }

    /**
     * ticks is mutable because tick counts it down in place; the other fields are set only here.
     */
    private static class DebugBox {
        class_238 box;
        float r, g, b, a;
        int ticks;

        DebugBox(class_238 box, float r, float g, float b, float a, int ticks) {
            this.box = box;
            this.r = r; this.g = g; this.b = b; this.a = a;
            this.ticks = ticks;
        }
    }

    private static class DebugOBB {
        OBB obb;
        float r, g, b, a;
        int ticks;

        DebugOBB(OBB obb, float r, float g, float b, float a, int ticks) {
            this.obb = obb;
            this.r = r; this.g = g; this.b = b; this.a = a;
            this.ticks = ticks;
        }
    }
}
