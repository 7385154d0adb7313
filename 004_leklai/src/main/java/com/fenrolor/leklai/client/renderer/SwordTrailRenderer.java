/*
 * Draws each active sword trail as a textured ribbon every frame, using the trails that
 * SwordTrailManager keeps and ticking that manager once per client tick. init registers both
 * callbacks. The render callback passes each trail with at least two points to renderTrail, which
 * turns every pair of neighbouring points into one quad spanning their base and tip positions.
 * Colour, fade lifetime, peak alpha and emissive mode come from the trail's config, and the fade
 * at each point comes from SwordTrailPoint.getAlpha.
 */
package com.fenrolor.leklai.client.renderer;

import com.fenrolor.leklai.client.manager.SwordTrailManager;
import com.fenrolor.leklai.client.util.SwordTrail;
import com.fenrolor.leklai.client.util.SwordTrailConfig;
import com.fenrolor.leklai.client.util.SwordTrailPoint;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_156;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_9848;

@Environment(EnvType.CLIENT)
public final class SwordTrailRenderer {

    private SwordTrailRenderer() {
    }

    public static void init() {
        // Calling init a second time registers both handlers again, so the trails would then tick
        // and draw twice per frame.
        ClientTickEvents.END_CLIENT_TICK.register(client -> SwordTrailManager.tick());

        WorldRenderEvents.AFTER_ENTITIES.register((WorldRenderContext context) -> {
            class_310 mc = class_310.method_1551();
            // Returns before reading the camera or buffers when mc.field_1687 is null or when the
            // manager holds no trails.
            if (mc.field_1687 == null) return;

            List<SwordTrail> trails = SwordTrailManager.getAllTrails();
            if (trails.isEmpty()) return;

            class_4184 camera = context.gameRenderer().method_19418();
            class_4587 poseStack = context.matrices();
            // The cast expects context.consumers() to be a class_4597.class_4598, although
            // renderTrail only needs the wider class_4597 type.
            class_4597.class_4598 bufferSource = (class_4597.class_4598) context.consumers();
            class_243 camPos = camera.method_71156();

            for (SwordTrail trail : trails) {
                // A single point cannot form a segment, so trails with fewer than two points are
                // filtered out here, which renderTrail relies on.
                if (trail.points().size() < 2) continue;
                renderTrail(trail, poseStack, bufferSource, camPos);
            }
        });
    }

    private static void renderTrail(SwordTrail trail, class_4587 poseStack,
                                    class_4597 bufferSource, class_243 camPos) {
        SwordTrailConfig config = trail.config();
        List<SwordTrailPoint> points = trail.points();
        // now is read once per trail, so every point of that trail fades against the same moment.
        long now = class_156.method_658();
        float lifetimeMs = config.lifetimeMs();

        // Emissive trails get additive blending and a fixed light value; all other trails get
        // translucent blending and each point's stored light.
        class_1921 renderType = config.emissive()
                ? LeklaiRenderTypes.SWORD_TRAIL_EMISSIVE
                : LeklaiRenderTypes.SWORD_TRAIL;

        class_4588 consumer = bufferSource.method_73477(renderType);

        int baseColor = config.color();
        float r = class_9848.method_65101(baseColor);
        float g = class_9848.method_65102(baseColor);
        float b = class_9848.method_65103(baseColor);

        poseStack.method_22903();
        // Trail points are in world coordinates. Offsetting the pose by the negated camera
        // position makes them camera-relative, and the matching method_22909 call at the end
        // undoes the offset.
        poseStack.method_22904(-camPos.field_1352, -camPos.field_1351, -camPos.field_1350);

        class_4587.class_4665 pose = poseStack.method_23760();

        // n points give n − 1 segments, and segment i joins point i to point i + 1.
        for (int i = 0; i < points.size() - 1; i++) {
            SwordTrailPoint pA = points.get(i);
            SwordTrailPoint pB = points.get(i + 1);

            float alphaA = pA.getAlpha(now, lifetimeMs, config.maxAlpha());
            float alphaB = pB.getAlpha(now, lifetimeMs, config.maxAlpha());

            // A segment is skipped only when both of its ends have faded to 0.001 or below. If
            // just one end is visible, the quad is still drawn and its alpha ramps from one end to
            // the other.
            if (alphaA <= 0.001f && alphaB <= 0.001f) continue;

            // v runs from 1 at the first point to 0 at the last. With 5 points, segment 1 spans v
            // = 1 − 1/4 = 0.75 down to v = 1 − 2/4 = 0.5.
            float vA = 1.0f - (float) i / (points.size() - 1);
            float vB = 1.0f - (float) (i + 1) / (points.size() - 1);

            // Normal via cross product (flat, consistent across the quad)
            class_243 crossAB = pB.base.method_1020(pA.base);
            class_243 crossAC = pA.tip.method_1020(pA.base);
            // The two edges crossed are point A's base-to-next-base edge and point A's base-to-tip
            // edge, normalised. Point B's tip plays no part in the normal.
            class_243 face = crossAB.method_1036(crossAC).method_1029();
            // When method_1027 of the result falls below 1.0E-3, for example when the base did not
            // move or moved along the blade, the normal falls back to straight up, (0, 1, 0).
            if (face.method_1027() < 1.0E-3) face = new class_243(0, 1, 0);

            float nx = (float) face.field_1352;
            float ny = (float) face.field_1351;
            float nz = (float) face.field_1350;

            // Emissive trails replace each point's stored light with the constant 0xF000F0.
            int lightA = config.emissive() ? 0xF000F0 : pA.light;
            int lightB = config.emissive() ? 0xF000F0 : pB.light;

            // Quad: base_A → tip_A → tip_B → base_B
            vertex(consumer, pose, pA.base, nx, ny, nz, 0.0f, vA, r, g, b, alphaA, lightA);
            // u is 0 at the base and 1 at the tip, so the texture's width spans the blade while v
            // runs along the length of the trail.
            vertex(consumer, pose, pA.tip, nx, ny, nz, 1.0f, vA, r, g, b, alphaA, lightA);
            vertex(consumer, pose, pB.tip, nx, ny, nz, 1.0f, vB, r, g, b, alphaB, lightB);
            vertex(consumer, pose, pB.base, nx, ny, nz, 0.0f, vB, r, g, b, alphaB, lightB);
        }

        // Restores the pose that was offset before the loop, even when every segment was skipped.
        poseStack.method_22909();
    }

    /**
     * Writes one vertex by passing pose to both the position call and the normal call, then adds
     * the uv, the fixed overlay class_4608.field_21444, the light and the float colour, in the
     * order of the chained calls.
     */
    private static void vertex(class_4588 consumer, class_4587.class_4665 pose,
                               class_243 pos, float nx, float ny, float nz,
                               float u, float v, float r, float g, float b, float a, int light) {
        consumer.method_56824(pose, (float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350)
                .method_60831(pose, nx, ny, nz)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(light)
                .method_22915(r, g, b, a);
    }
}
