package com.fenrolor.leklai.client.event;

import com.fenrolor.leklai.client.util.ClientTime;
import com.fenrolor.leklai.client.util.SwordTrail;
import com.fenrolor.leklai.client.util.SwordTrailConfig;
import com.fenrolor.leklai.client.util.SwordTrailPoint;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Client-side sword trail state manager. Owns per-entity {@link SwordTrail} instances
 * that render a sweep arc behind an entity's weapon.
 */
@Environment(EnvType.CLIENT)
public final class SwordTrailEvent {

    /**
     * Active (in-progress) trails keyed by entity ID. A trail moves from
     * {@code activeTrails} to {@code fadingTrails} when {@link #stopTrail} is
     * called, then removes itself in {@link #tick()} once its samples expire.
     */
    private static final Int2ObjectMap<SwordTrail> activeTrails = new Int2ObjectOpenHashMap<>();

    /**
     * Stopped trails finish their fade-out in this list.
     */
    private static final List<SwordTrail> fadingTrails = new ArrayList<>();

    /**
     * Per-entity last sampled pose, written from {@link #samplePoint}.
     */
    private static final Map<Integer, SwordTrailPoint> latestPoses = new ConcurrentHashMap<>();

    /**
     * Camera position from the previous frame; used by {@link #doCameraOffset()}
     * to shift every trail's cached world-space vertices when the camera moves.
     */
    private static Vec3 prevCameraPos = null;

    private SwordTrailEvent() {}

    /**
     * Start a new trail for an entity. If a trail is already active for the same
     * entity, it is stopped and replaced (the old one fades out in place while
     * the new one starts).
     */
    public static void startTrail(int entityId, SwordTrailConfig config) {
        // Stopping first moves the old trail into fadingTrails. A bare put would overwrite it and
        // drop it without a fade.
        stopTrail(entityId);
        activeTrails.put(entityId, new SwordTrail(entityId, config));
    }

    /**
     * Stop the active trail for an entity. The trail's samples continue to be
     * ticked (and thus renderable) until they fade from the queue.
     */
    public static void stopTrail(int entityId) {
        SwordTrail trail = activeTrails.remove(entityId);
        if (trail != null) {
            trail.stop();
            // An empty trail has nothing to fade, so it is discarded.
            if (!trail.isEmpty()) {
                fadingTrails.add(trail);
            }
        }
    }

    /**
     * Records the latest weapon pose for an entity and adds it to the entity's
     * active trail, if any.
     *
     * @param entityId    the entity owning the weapon.
     * @param tip         weapon-tip world-space position.
     * @param base        weapon-base world-space position.
     * @param lightCoords packed light for the weapon.
     */
    public static void samplePoint(int entityId, Vec3 tip, Vec3 base, int lightCoords) {
        long now = ClientTime.currentMillis();

        // Cache the latest pose for consumers that want the most-recent sample.
        latestPoses.put(entityId, new SwordTrailPoint(tip, base, now, lightCoords));

        SwordTrail trail = activeTrails.get(entityId);
        if (trail != null) {
            trail.addPoint(tip, base, now, lightCoords);
        }
    }

    /**
     * Returns the most recent weapon sample for an entity, or {@code null} if
     * the entity hasn't been sampled. Consumers that want the
     * full ribbon geometry should use {@link #forEachTrail} instead.
     */
    public static @Nullable SwordTrailPoint getLatestWeaponPose(int entityId) {
        return latestPoses.get(entityId);
    }

    /**
     * @return true if there's an actively-recording trail for this entity.
     */
    public static boolean hasActiveTrail(int entityId) {
        return activeTrails.containsKey(entityId);
    }

    /**
     * Removes expired samples and drops fully-faded trails.
     */
    public static void tick() {
        long now = ClientTime.currentMillis();
        // Active trails are trimmed but never removed here. Only stopTrail or clear takes them out
        // of the map.
        activeTrails.values().forEach(t -> t.removeExpired(now));
        // A fading trail leaves the list when removeExpired returns true.
        fadingTrails.removeIf(t -> t.removeExpired(now));
    }

    /**
     * Applies camera movement delta to all sample positions so trails stay in
     * world space.
     */
    public static void doCameraOffset() {
        Vec3 cameraPos = Minecraft.getInstance().gameRenderer.getMainCamera().position();

        // The first call after clear only records the position, so no offset comes from a stale
        // camera.
        if (prevCameraPos != null) {
            // Previous minus current: a camera moving from (0,64,0) to (1,64,0) gives (-1,0,0).
            Vec3 delta = prevCameraPos.subtract(cameraPos);
            activeTrails.values().forEach(t -> t.applyPositionOffset(delta));
            fadingTrails.forEach(t -> t.applyPositionOffset(delta));
        }

        prevCameraPos = cameraPos;
    }

    /**
     * Runs the action on every active trail, then on every fading trail.
     */
    public static void forEachTrail(Consumer<SwordTrail> action) {
        activeTrails.values().forEach(action);
        fadingTrails.forEach(action);
    }

    public static void clear() {
        activeTrails.clear();
        fadingTrails.clear();
        latestPoses.clear();
        // Resetting the camera position keeps the next doCameraOffset from applying a delta across
        // the clear.
        prevCameraPos = null;
    }
}
