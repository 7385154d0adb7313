/*
 * Draws every live sword trail as a strip of quads each frame, after translucent terrain. init
 * registers two callbacks: one at the end of each client tick that advances the trail manager, and
 * one at render time that stops early when no level is loaded or no trails exist. Otherwise each
 * trail with at least two points goes to renderTrail, which sets up a camera-relative pose and
 * emits one quad per pair of neighbouring points through vertex. Nothing ticks or draws until init
 * has registered these callbacks.
 */
package com.fenrolor.leklai.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fenrolor.leklai.client.manager.SwordTrailManager;
import com.fenrolor.leklai.client.util.SwordTrail;
import com.fenrolor.leklai.client.util.SwordTrailConfig;
import com.fenrolor.leklai.client.util.SwordTrailPoint;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.ARGB;
import net.minecraft.util.Util;
import net.minecraft.world.phys.Vec3;

/**
 * Renders sword trails as flat quads.
 *   - ClientTickEvents.END_CLIENT_TICK → tick the trail tracker
 *   - LevelRenderEvents.AFTER_TRANSLUCENT_TERRAIN → draw quads
 */
@Environment(EnvType.CLIENT)
public final class SwordTrailRenderer {

    /**
     * Holds only static members, so instances are never needed.
     */
    private SwordTrailRenderer() {}

    /**
     * Each call adds another pair of callbacks, so calling it more than once would tick and draw
     * every trail repeatedly.
     */
    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> SwordTrailManager.tick());
        LevelRenderEvents.AFTER_TRANSLUCENT_TERRAIN.register(context -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null) return;

            List<SwordTrail> trails = SwordTrailManager.getAllTrails();
            if (trails.isEmpty()) return;

            Camera camera = context.gameRenderer().getMainCamera();
            PoseStack poseStack = context.poseStack();
            MultiBufferSource.BufferSource bufferSource = context.bufferSource();
            Vec3 camPos = camera.position();

            for (SwordTrail trail : trails) {
                // A single point cannot form a segment. Skipping such trails also keeps
                // points.size() - 1 from being zero in renderTrail's V division.
                if (trail.points().size() < 2) continue;
                renderTrail(trail, poseStack, bufferSource, camPos);
            }
        });
    }

    private static void renderTrail(SwordTrail trail, PoseStack poseStack,
                                     MultiBufferSource bufferSource, Vec3 camPos) {
        SwordTrailConfig config = trail.config();
        List<SwordTrailPoint> points = trail.points();
        // The time is read once, so every segment of this trail fades against the same instant.
        long now = Util.getMillis();
        float lifetimeMs = config.lifetimeMs();

        // The same emissive flag also forces full-bright light per vertex below, keeping render
        // type and lighting in step.
        RenderType renderType = config.emissive() ?
                LeklaiRenderTypes.SWORD_TRAIL_GLOW :
                LeklaiRenderTypes.SWORD_TRAIL;

        VertexConsumer consumer = bufferSource.getBuffer(renderType);

        // Get base color components
        int baseColor = config.color();
        float r = ARGB.redFloat(baseColor);
        float g = ARGB.greenFloat(baseColor);
        float b = ARGB.blueFloat(baseColor);

        poseStack.pushPose();
        // Point positions are in world space. Subtracting the camera position makes them
        // camera-relative, and the matching popPose keeps this translation from leaking into later
        // draws.
        poseStack.translate(-camPos.x, -camPos.y, -camPos.z);
        PoseStack.Pose pose = poseStack.last();

        // Draw quads between consecutive trail point pairs
        for (int i = 0; i < points.size() - 1; i++) {
            SwordTrailPoint pA = points.get(i);
            SwordTrailPoint pB = points.get(i + 1);

            // Each end of the segment gets its own alpha, so the quad's transparency blends from
            // point A to point B.
            float alphaA = pA.getAlpha(now, lifetimeMs, config.maxAlpha());
            float alphaB = pB.getAlpha(now, lifetimeMs, config.maxAlpha());

            // Skip if both fully faded
            if (alphaA <= 0.001f && alphaB <= 0.001f) continue;

            // V coordinate: 1 at the first point, 0 at the last point
            float vA = 1.0f - ((float) i / (points.size() - 1));
            // With 5 points, segment i=1 gets vA = 1 - 1/4 = 0.75 and vB = 1 - 2/4 = 0.5.
            float vB = 1.0f - ((float) (i + 1) / (points.size() - 1));

            // Calculate face normal from the two segments
            // Cross product of (baseA→baseB) × (baseA→tipA) gives the blade face normal
            Vec3 edge1 = pB.base.subtract(pA.base);
            // Only point A's blade direction is used, so the whole quad shares one flat normal
            // even if the blade twists between A and B.
            Vec3 edge2 = pA.tip.subtract(pA.base);
            Vec3 n = edge1.cross(edge2).normalize();
            // When the edges are parallel or the two bases coincide, the cross product vanishes
            // and the normalised vector has near-zero length, so an upward normal is used instead.
            if (n.lengthSqr() < 1e-3) n = new Vec3(0, 1, 0); // fallback if degenerate

            float nx = (float) n.x, ny = (float) n.y, nz = (float) n.z;

            // Lightmap: emissive always full bright, non-emissive uses captured light
            int lightA = config.emissive() ? 15728880 : pA.light;
            int lightB = config.emissive() ? 15728880 : pB.light;

            // Quad: base_A (U=0, V=vA), tip_A (U=1, V=vA), tip_B (U=1, V=vB), base_B (U=0, V=vB)
            vertex(consumer, pose, pA.base, nx, ny, nz, 0f, vA, r, g, b, alphaA, lightA);
            vertex(consumer, pose, pA.tip,  nx, ny, nz, 1f, vA, r, g, b, alphaA, lightA);
            // From here on, alpha and light come from point B, which lets colour and lighting vary
            // along the segment.
            vertex(consumer, pose, pB.tip,  nx, ny, nz, 1f, vB, r, g, b, alphaB, lightB);
            vertex(consumer, pose, pB.base, nx, ny, nz, 0f, vB, r, g, b, alphaB, lightB);
        }

        poseStack.popPose();
    }

    /** Emit a single vertex into the buffer with standard format. */
    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose,
                                Vec3 pos, float nx, float ny, float nz,
                                float u, float v,
                                float r, float g, float b, float a,
                                int light) {
        // Both position and normal pass through the pose, so the camera translation pushed in
        // renderTrail applies to every vertex emitted here.
        consumer.addVertex(pose, (float) pos.x, (float) pos.y, (float) pos.z)
                .setNormal(pose, nx, ny, nz)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setColor(r, g, b, a);
    }
}
