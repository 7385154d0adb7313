/*
 * Tracks a fade-in and fade-out value per entity id and draws item models through a dissolve
 * render type. A caller fetches state with getOrCreate, advances it once per frame with update,
 * then passes an opacity to render. update moves progress from 0 to 1 while animating in and back
 * to 0 while animating out. It starts the fade-out once the idle time reaches the auto-hide limit.
 * render walks the item's active layers, skips special-rendered ones and resubmits their baked
 * quads with a white tint whose alpha is the opacity. States live in a static map and are dropped
 * after ten seconds without a getOrCreate call.
 */
package com.fenrolor.leklai.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;
import com.fenrolor.leklai.mixin.accessor.ItemStackRenderStateAccessor;
import com.fenrolor.leklai.mixin.accessor.LayerRenderStateAccessor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

/**
 * Per-entity dissolve state and a renderer that redirects item quads
 * through the dissolve render type. Client-only.
 */
@Environment(EnvType.CLIENT)
public final class DissolveRenderer {

    /**
     * Mutable per-entity record; progress stays within 0 to 1, and at most one of the two
     * animating flags is true after startDissolveIn or update.
     */
    public static final class DissolveState {
        public float progress         = 0f;
        public float sheatheTimeSec   = 0f;
        public long  lastUpdateMs     = Util.getMillis();
        public long  lastSubmitMs     = Util.getMillis();
        public boolean animatingIn    = false;
        public boolean animatingOut   = false;
        public boolean wasPresent     = false;

        /**
         * Restarts from fully hidden; lastSubmitMs and wasPresent are left as they were.
         */
        public void startDissolveIn() {
            progress        = 0f;
            sheatheTimeSec  = 0f;
            animatingIn     = true;
            animatingOut    = false;
            lastUpdateMs    = Util.getMillis();
        }
    }

    /**
     * Static HashMap keyed by entity id, with no synchronization, so all calls must come from one
     * thread.
     */
    private static final Map<Integer, DissolveState> STATES = new HashMap<>();
    private static final long STATE_TIMEOUT_MS = 10_000L;
    /**
     * Starting at 0 makes the first getOrCreate run a cleanup pass.
     */
    private static long lastCleanupMs = 0L;

    private DissolveRenderer() {}

    /**
     * Only clears the idle clock of an existing state and never creates one.
     */
    public static void resetIdleTimer(int entityId) {
        DissolveState s = STATES.get(entityId);
        if (s != null) s.sheatheTimeSec = 0f;
    }

    /**
     * Refreshes lastSubmitMs on every call, which is what keeps an entity's state from being
     * removed by cleanup.
     */
    public static DissolveState getOrCreate(int entityId) {
        long now = Util.getMillis();
        cleanup(now);
        DissolveState s = STATES.computeIfAbsent(entityId, k -> new DissolveState());
        s.lastSubmitMs = now;
        return s;
    }

    // ── Update (advances dissolve progress in either direction, starts auto-hide) ─────
    public static void update(DissolveState d, float dissolveTimeSec, float autoHideSec) {
        long now        = Util.getMillis();
        // Capping the step at 0.5 s keeps a long gap from jumping the animation: a 2000 ms pause
        // advances it as if 500 ms had passed.
        float deltaSec  = Math.min((now - d.lastUpdateMs) / 1000f, 0.5f);
        d.lastUpdateMs  = now;
        d.sheatheTimeSec += deltaSec;

        // The 0.01 s floor avoids dividing by zero when the configured duration is 0 or negative.
        float dur = Math.max(dissolveTimeSec, 0.01f);

        // With a duration of 0.5 s and 50 ms frames, progress rises by 0.1 per call and reaches 1
        // after 10 calls.
        if (d.animatingIn) {
            d.progress = Math.min(1f, d.progress + deltaSec / dur);
            if (d.progress >= 1f) {
                d.progress    = 1f;
                d.animatingIn = false;
            }
        } else if (d.animatingOut) {
            d.progress = Math.max(0f, d.progress - deltaSec / dur);
            if (d.progress <= 0f) {
                d.progress    = 0f;
                d.animatingOut = false;
            }
        } else {
            // The idle clock keeps counting during the fade-in, so the fade-out can begin on the
            // first idle update after progress hits 1; an autoHideSec of zero or less disables it.
            if (autoHideSec > 0f && d.progress >= 1f && d.sheatheTimeSec >= autoHideSec) {
                d.animatingOut = true;
            }
        }
    }

    // ── Per-frame quad redirect render ────────────────────────────────────
    public static void render(
            ItemStackRenderState itemState,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            int overlay,
            float opacity) {

        // Use accessor mixins to bypass protected/private field restrictions
        ItemStackRenderStateAccessor stateAccess = (ItemStackRenderStateAccessor) itemState;
        // The layer array can be longer than the active count, so only the first layerCount
        // entries are read.
        ItemStackRenderState.LayerRenderState[] layers =
                stateAccess.leklai$getLayers();
        int layerCount = stateAccess.leklai$getActiveLayerCount();

        // White vertex tint whose alpha carries the dissolve opacity.
        int alpha  = Mth.clamp((int)(opacity * 255f), 0, 255);
        int tintRgb = ARGB.color(alpha, 255, 255, 255);

        for (int i = 0; i < layerCount; i++) {
            ItemStackRenderState.LayerRenderState r = layers[i];

            List<BakedQuad> quads = r.prepareQuadList();
            if (quads.isEmpty()) continue;

            LayerRenderStateAccessor layerAccess = (LayerRenderStateAccessor) r;

            // Layers drawn by a special renderer are not redirected.
            if (layerAccess.leklai$getSpecialRenderer() != null) continue;

            // Use the atlas of the layer's first quad sprite as the dissolve texture.
            Identifier atlasTex = quads.getFirst().materialInfo().sprite().atlasLocation();

            // Dissolve render type for that atlas.
            RenderType redirectType = LeklaiRenderTypes.weaponDissolve(atlasTex);

            // Push and pop confine the layer transform to this layer's submission.
            poseStack.pushPose();
            layerAccess.leklai$applyTransform(poseStack.last());
            // One QuadInstance carries colour, light and overlay for every quad of the layer.
            QuadInstance qi = new QuadInstance();
            qi.setColor(tintRgb);
            qi.setLightCoords(light);
            qi.setOverlayCoords(overlay);

            // The callback captures this layer's quad list and QuadInstance and writes them when
            // the collector runs it.
            collector.submitCustomGeometry(poseStack, redirectType,
                    (pose, consumer) -> {
                        for (BakedQuad q : quads) {
                            consumer.putBakedQuad(pose, q, qi);
                        }
                    });
            poseStack.popPose();
        }
    }

    /**
     * Runs at most once every 5 s and drops states not fetched for over 10 s; a state last fetched
     * at 0 ms survives a pass at 9000 ms and is removed at 12000 ms.
     */
    private static void cleanup(long now) {
        if (now - lastCleanupMs < 5_000L) return;
        STATES.entrySet().removeIf(e -> now - e.getValue().lastSubmitMs > STATE_TIMEOUT_MS);
        lastCleanupMs = now;
    }
}
