/*
 * Holds short-lived debug shapes, both axis-aligned and oriented boxes, and draws them as colored
 * wireframes while the skillVisualDebug client option is on. addBox and addOBB append an entry
 * with a lifetime in ticks, tick counts every entry down and drops the expired ones, and render
 * draws what remains relative to the camera. The two static lists are the state these calls share.
 * Because they are copy-on-write, a render loop walks a snapshot, so entries added or removed
 * meanwhile do not disturb it.
 */
package com.fenrolor.leklai.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.common.util.physic.OBB;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DebugBoxRenderer {
    private static final List<DebugBox> BOXES = new CopyOnWriteArrayList<>();
    private static final List<DebugOBB> OBBS = new CopyOnWriteArrayList<>();
    private static final float LINE_WIDTH = 2.0f;

    /**
     * Ignored while the debug option is off, so no shape is queued then. For example, ticks=3
     * counts down to 2, 1 and 0 over three tick calls, and the box is dropped on the third. With
     * ticks of 0 or less, the entry is drawn once if render runs before the next tick.
     */
    public static void addBox(AABB box, float r, float g, float b, float a, int ticks) {
        if (!LeklaiClientConfig.getInstance().skillVisualDebug) {
            return;
        }
        BOXES.add(new DebugBox(box, r, g, b, a, ticks));
    }

    public static void addOBB(OBB obb, float r, float g, float b, float a, int ticks) {
        if (!LeklaiClientConfig.getInstance().skillVisualDebug) {
            return;
        }
        OBBS.add(new DebugOBB(obb, r, g, b, a, ticks));
    }

    public static void tick(ClientLevel level) {
        // The decrement happens inside the removeIf predicate, so every entry loses one tick per
        // call whether it is kept or not. The same entry object sits in the list's new array, so
        // the lowered count persists. Entries keep aging even while the debug option is off.
        BOXES.removeIf(dbg -> {
            dbg.ticks--;
            return dbg.ticks <= 0;
        });

        OBBS.removeIf(dbg -> {
            dbg.ticks--;
            return dbg.ticks <= 0;
        });
    }

    public static void render(PoseStack matrices, MultiBufferSource consumers, Camera camera) {
        if (!LeklaiClientConfig.getInstance().skillVisualDebug) {
            return;
        }
        if (BOXES.isEmpty() && OBBS.isEmpty()) {
            return;
        }

        // Each line is two vertices in the translucent lines buffer, and all positions passed
        // below are already camera-relative.
        VertexConsumer consumer = consumers.getBuffer(RenderTypes.linesTranslucent());
        PoseStack.Pose pose = matrices.last();
        double camX = camera.position().x;
        double camY = camera.position().y;
        double camZ = camera.position().z;

        // Render AABBs
        for (DebugBox dbg : BOXES) {
            // move returns a new box, so the stored world-space box stays unchanged for later
            // frames.
            AABB shifted = dbg.box.move(-camX, -camY, -camZ);
            renderBox(pose, consumer, shifted, dbg.r, dbg.g, dbg.b, dbg.a);
        }
        // Only entries whose count is 0 or less go here, such as ones added with ticks <= 0 that
        // have now been drawn once.
        BOXES.removeIf(dbg -> dbg.ticks <= 0);
        
        // Render OBBs
        for (DebugOBB dbg : OBBS) {
            renderOBB(pose, consumer, dbg.obb, camX, camY, camZ, dbg.r, dbg.g, dbg.b, dbg.a);
        }
        OBBS.removeIf(dbg -> dbg.ticks <= 0);
    }

    /**
     * Draws the 12 edges from the min and max corners. The coordinates are cast to float after the
     * camera shift, so values near the camera stay small.
     */
    private static void renderBox(PoseStack.Pose pose, VertexConsumer consumer, AABB box, float r, float g, float b, float a) {
        float x1 = (float) box.minX;
        float y1 = (float) box.minY;
        float z1 = (float) box.minZ;
        float x2 = (float) box.maxX;
        float y2 = (float) box.maxY;
        float z2 = (float) box.maxZ;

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

        // Vertical edges
        drawLine(pose, consumer, x1, y1, z1, x1, y2, z1, r, g, b, a);
        drawLine(pose, consumer, x2, y1, z1, x2, y2, z1, r, g, b, a);
        drawLine(pose, consumer, x2, y1, z2, x2, y2, z2, r, g, b, a);
        drawLine(pose, consumer, x1, y1, z2, x1, y2, z2, r, g, b, a);
    }

    /**
     * Relies on getCorners returning 8 points ordered so that corners 0–3 and 4–7 each trace one
     * face in sequence and corner i is joined to corner i+4.
     */
    private static void renderOBB(PoseStack.Pose pose, VertexConsumer consumer, OBB obb, 
                                  double camX, double camY, double camZ, 
                                  float r, float g, float b, float a) {
        Vec3[] corners = obb.getCorners();
        
        // Translate corners to camera-relative coordinates
        Vec3[] shifted = new Vec3[8];
        for (int i = 0; i < 8; i++) {
            shifted[i] = corners[i].subtract(camX, camY, camZ);
        }

        // Loop through corners 0-3
        drawLine(pose, consumer, shifted[0], shifted[1], r, g, b, a);
        drawLine(pose, consumer, shifted[1], shifted[2], r, g, b, a);
        drawLine(pose, consumer, shifted[2], shifted[3], r, g, b, a);
        drawLine(pose, consumer, shifted[3], shifted[0], r, g, b, a);

        // Loop through corners 4-7
        drawLine(pose, consumer, shifted[4], shifted[5], r, g, b, a);
        drawLine(pose, consumer, shifted[5], shifted[6], r, g, b, a);
        drawLine(pose, consumer, shifted[6], shifted[7], r, g, b, a);
        drawLine(pose, consumer, shifted[7], shifted[4], r, g, b, a);

        // Edges connecting the two loops
        drawLine(pose, consumer, shifted[0], shifted[4], r, g, b, a);
        drawLine(pose, consumer, shifted[1], shifted[5], r, g, b, a);
        drawLine(pose, consumer, shifted[2], shifted[6], r, g, b, a);
        drawLine(pose, consumer, shifted[3], shifted[7], r, g, b, a);
    }

    private static void drawLine(PoseStack.Pose pose, VertexConsumer consumer, Vec3 v1, Vec3 v2, float r, float g, float b, float a) {
        float x1 = (float) v1.x;
        float y1 = (float) v1.y;
        float z1 = (float) v1.z;
        float x2 = (float) v2.x;
        float y2 = (float) v2.y;
        float z2 = (float) v2.z;
        
        drawLine(pose, consumer, x1, y1, z1, x2, y2, z2, r, g, b, a);
    }

    /**
     * Both vertices carry the unnormalized direction from start to end as their normal. For
     * example, a line from (0,0,0) to (2,0,0) gets the normal (2,0,0).
     */
    private static void drawLine(PoseStack.Pose pose, VertexConsumer consumer,
                                 float x1, float y1, float z1,
                                 float x2, float y2, float z2,
                                 float r, float g, float b, float a) {
        float nx = x2 - x1;
        float ny = y2 - y1;
        float nz = z2 - z1;

        consumer.addVertex(pose, x1, y1, z1)
                .setNormal(pose, nx, ny, nz)
                .setColor(r, g, b, a)
                .setLineWidth(LINE_WIDTH);
        consumer.addVertex(pose, x2, y2, z2)
                .setNormal(pose, nx, ny, nz)
                .setColor(r, g, b, a)
                .setLineWidth(LINE_WIDTH);
    }

    /**
     * Mutable holder whose ticks value tick counts down in place; DebugOBB below follows the same
     * pattern.
     */
    private static class DebugBox {
        AABB box;
        float r, g, b, a;
        int ticks;
        DebugBox(AABB box, float r, float g, float b, float a, int ticks) {
            this.box = box; this.r = r; this.g = g; this.b = b; this.a = a; this.ticks = ticks;
        }
    }
    
    private static class DebugOBB {
        OBB obb;
        float r, g, b, a;
        int ticks;
        DebugOBB(OBB obb, float r, float g, float b, float a, int ticks) {
            this.obb = obb; this.r = r; this.g = g; this.b = b; this.a = a; this.ticks = ticks;
        }
    }
}
