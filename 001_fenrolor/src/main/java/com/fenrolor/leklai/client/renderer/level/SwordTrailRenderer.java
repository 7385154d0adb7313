/*
 * Draws each sword trail that has at least two points as a ribbon of quads during the level render
 * stage. onLevelRender applies the camera offset through SwordTrailEvent, then passes each
 * qualifying trail to renderTrail. renderTrail walks consecutive point pairs and works out the
 * lifetime fade, texture V and light for each pair, then hands the four Catmull-Rom control points
 * for the tip and the base to renderSubdivided. renderSubdivided keeps halving the spline
 * parameter range until a piece is close to straight, then emits one quad through vertex.
 */
package com.fenrolor.leklai.client.renderer.level;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenrolor.leklai.client.event.SwordTrailEvent;
import com.fenrolor.leklai.client.renderer.LeklaiRenderTypes;
import com.fenrolor.leklai.client.util.ClientTime;
import com.fenrolor.leklai.client.util.SplineInterpolation;
import com.fenrolor.leklai.client.util.SwordTrail;
import com.fenrolor.leklai.client.util.SwordTrailConfig;
import com.fenrolor.leklai.client.util.SwordTrailPoint;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Per-frame level-stage renderer for sword trail ribbons.
 * <p>
 * Renders each active {@link SwordTrail} as an interpolated quad strip using
 * {@link LeklaiRenderTypes#SWORD_TRAIL} or {@link LeklaiRenderTypes#SWORD_TRAIL_GLOW}.
 * Uses Catmull-Rom spline interpolation between the trail's discrete points for smooth curves.
 */
@Environment(EnvType.CLIENT)
public final class SwordTrailRenderer {

    private SwordTrailRenderer() {
    }

    public static void onLevelRender(LevelRenderContext context) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        SwordTrailEvent.doCameraOffset();

        PoseStack poseStack = context.poseStack();
        MultiBufferSource.BufferSource bufferSource = context.bufferSource();

        SwordTrailEvent.forEachTrail(trail -> {
            // A single point forms no segment. This check also keeps the divisor size - 1 in
            // renderTrail at one or more.
            if (trail.points().size() < 2) {
                return;
            }
            renderTrail(trail, poseStack, bufferSource);
        });
    }

    private static void renderTrail(SwordTrail trail, PoseStack poseStack,
                                     MultiBufferSource bufferSource) {
        SwordTrailConfig config = trail.config();
        List<SwordTrailPoint> points = trail.points();
        int size = points.size();

        long now = ClientTime.currentMillis();
        float lifetimeMs = config.lifetimeMs();

        int argb = config.color();
        float r = ARGB.redFloat(argb);
        float g = ARGB.greenFloat(argb);
        float b = ARGB.blueFloat(argb);
        float maxAlpha = ARGB.alphaFloat(argb);

        RenderType renderType = config.emissive()
                ? LeklaiRenderTypes.SWORD_TRAIL_GLOW
                : LeklaiRenderTypes.SWORD_TRAIL;
        // All segments of one trail go into a single buffer, picked by the trail's emissive flag.
        VertexConsumer consumer = bufferSource.getBuffer(renderType);

        poseStack.pushPose();
        PoseStack.Pose pose = poseStack.last();

        for (int i = 0; i < size - 1; i++) {
            // Use neighbors for Catmull-Rom (clamp at edges)
            int i0 = Math.max(0, i - 1);
            int i2 = i + 1;
            // Worked example with size 4. Segment i=0 uses control indices 0,0,1,2, and segment
            // i=2 uses 1,2,3,3, so the end points are repeated rather than read out of range.
            int i3 = Math.min(size - 1, i + 2);

            SwordTrailPoint pt0 = points.get(i0);
            SwordTrailPoint pt1 = points.get(i);
            SwordTrailPoint pt2 = points.get(i2);
            SwordTrailPoint pt3 = points.get(i3);

            float fade1 = pt1.getLifetimeFade(now, lifetimeMs);
            float fade2 = pt2.getLifetimeFade(now, lifetimeMs);
            // A segment is dropped only when both of its ends have fully faded. When one end is
            // still visible, the quad is kept so that the alpha ramps down to zero.
            if (fade1 <= 0.0f && fade2 <= 0.0f) {
                continue;
            }

            // V runs from 1 at the first point to 0 at the last. For size 5 and i=1, vStart is
            // 0.75 and vEnd is 0.5.
            float vStart = 1.0f - (float) i / (size - 1);
            float vEnd = 1.0f - (float) (i + 1) / (size - 1);

            // Emissive trails use full brightness regardless of world lighting
            int light1 = config.emissive() ? 0xF000F0 : pt1.light();
            int light2 = config.emissive() ? 0xF000F0 : pt2.light();

            // The full parameter range 0..1 of this segment is passed in. The tip and base splines
            // share the same parameter, so the two edges stay paired.
            renderSubdivided(pose, consumer,
                    pt0.tip(), pt1.tip(), pt2.tip(), pt3.tip(),
                    pt0.base(), pt1.base(), pt2.base(), pt3.base(),
                    0.0f, 1.0f, fade1, fade2, vStart, vEnd,
                    light1, light2, r, g, b, maxAlpha);
        }

        poseStack.popPose();
    }

    /**
     * Recursively splits the Catmull-Rom segment between the second and third control points. Each
     * leaf emits one quad, with fade and V interpolated linearly across the split points.
     */
    private static void renderSubdivided(PoseStack.Pose pose, VertexConsumer consumer,
                                          Vec3 t0, Vec3 t1, Vec3 t2, Vec3 t3,
                                          Vec3 b0, Vec3 b1, Vec3 b2, Vec3 b3,
                                          float tStart, float tEnd,
                                          float fadeStart, float fadeEnd,
                                          float vStart, float vEnd,
                                          int lightStart, int lightEnd,
                                          float r, float g, float b, float maxAlpha) {
        float midT = (tStart + tEnd) * 0.5f;
        Vec3 tipStart = SplineInterpolation.catmullRom(t0, t1, t2, t3, tStart);
        Vec3 tipEnd = SplineInterpolation.catmullRom(t0, t1, t2, t3, tEnd);
        Vec3 tipMid = SplineInterpolation.catmullRom(t0, t1, t2, t3, midT);

        // Skip segments that jump more than 10 blocks
        double segmentLenSq = tipEnd.distanceToSqr(tipStart);
        if (segmentLenSq > 100.0) {
            return;
        }

        // Subdivide if the midpoint deviates significantly from the chord
        Vec3 chord = tipEnd.subtract(tipStart);
        double chordLenSq = chord.lengthSqr();
        // When the chord is shorter than 0.01 blocks, the curvature test is skipped and the piece
        // is drawn directly, which avoids dividing by a near-zero length.
        if (chordLenSq > 0.0001) {
            Vec3 toMid = tipMid.subtract(tipStart);
            // The squared cross product divided by the squared chord length gives the squared
            // perpendicular distance of the midpoint from the chord. The threshold 0.0004 is 0.02
            // squared.
            double distToChordSq = toMid.cross(chord).lengthSqr() / chordLenSq;
            // The span limit caps recursion depth. Spans go 1, 0.5, 0.25, 0.125, 0.0625, and the
            // 0.03125 halves are no longer split, so one segment yields at most 32 quads.
            if (distToChordSq > 0.0004 && (tEnd - tStart) > 0.05f) {
                // Deviates > 2cm -> subdivide
                float fadeMid = Mth.lerp(0.5f, fadeStart, fadeEnd);
                float vMid = Mth.lerp(0.5f, vStart, vEnd);

                // The first half uses lightStart at both of its ends and the second half uses
                // lightEnd, so light steps at the midpoint instead of blending.
                renderSubdivided(pose, consumer, t0, t1, t2, t3, b0, b1, b2, b3,
                        tStart, midT, fadeStart, fadeMid, vStart, vMid,
                        lightStart, lightStart, r, g, b, maxAlpha);
                renderSubdivided(pose, consumer, t0, t1, t2, t3, b0, b1, b2, b3,
                        midT, tEnd, fadeMid, fadeEnd, vMid, vEnd,
                        lightEnd, lightEnd, r, g, b, maxAlpha);
                return;
            }
        }

        // The base spline is evaluated only for leaf pieces, because the split decision looks at
        // the tip curve alone.
        Vec3 baseStart = SplineInterpolation.catmullRom(b0, b1, b2, b3, tStart);
        Vec3 baseEnd = SplineInterpolation.catmullRom(b0, b1, b2, b3, tEnd);

        float alphaStart = maxAlpha * fadeStart;
        float alphaEnd = maxAlpha * fadeEnd;
        if (alphaStart <= 0.001f && alphaEnd <= 0.001f) return;

        double ux = tipStart.x - baseStart.x;
        double uy = tipStart.y - baseStart.y;
        double uz = tipStart.z - baseStart.z;
        double vx = baseEnd.x - baseStart.x;
        double vy = baseEnd.y - baseStart.y;
        double vz = baseEnd.z - baseStart.z;

        // The normal is the cross product of (tip minus base) and (baseEnd minus baseStart). If
        // the quad is degenerate, it falls back to +Y.
        double nxd = uy * vz - uz * vy;
        double nyd = uz * vx - ux * vz;
        double nzd = ux * vy - uy * vx;
        double len = Math.sqrt(nxd * nxd + nyd * nyd + nzd * nzd);

        float nx, ny, nz;
        if (len < 1e-6) {
            nx = 0.0f; ny = 1.0f; nz = 0.0f;
        } else {
            nx = (float) (nxd / len);
            ny = (float) (nyd / len);
            nz = (float) (nzd / len);
        }

        // Render Quad
        vertex(consumer, pose, baseStart, nx, ny, nz, 0.0f, vStart, r, g, b, alphaStart, lightStart);
        // Vertex order is baseStart, tipStart, tipEnd, baseEnd. U is 0 on the base edge and 1 on
        // the tip edge.
        vertex(consumer, pose, tipStart, nx, ny, nz, 1.0f, vStart, r, g, b, alphaStart, lightStart);
        vertex(consumer, pose, tipEnd, nx, ny, nz, 1.0f, vEnd, r, g, b, alphaEnd, lightEnd);
        vertex(consumer, pose, baseEnd, nx, ny, nz, 0.0f, vEnd, r, g, b, alphaEnd, lightEnd);
    }

    /**
     * Writes one vertex. The position is cast to float and transformed by the pose, and the
     * overlay is fixed to none.
     */
    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, Vec3 pos,
                                float nx, float ny, float nz,
                                float u, float v, float r, float g, float b, float a, int light) {
        consumer.addVertex(pose, (float) pos.x, (float) pos.y, (float) pos.z)
                .setNormal(pose, nx, ny, nz)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setColor(r, g, b, a);
    }
}
