package com.fenrolor.leklai.client.manager;

import com.fenrolor.leklai.client.util.SwordTrail;
import com.fenrolor.leklai.client.util.SwordTrailConfig;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

/**
 * Manages all active and fading {@link SwordTrail} instances.
 *
 * <p>Active trails belong to entities currently drawing a trail.
 * Stopped trails that still have points are kept in a fading list until
 * their points expire, rather than disappearing instantly.
 */
@Environment(EnvType.CLIENT)
public final class SwordTrailManager {

    /**
     * Both collections are static and shared. There is at most one active trail per entity ID.
     */
    private static final Int2ObjectMap<SwordTrail> activeTrails = new Int2ObjectOpenHashMap<>();
    private static final List<SwordTrail> fadingTrails = new ArrayList<>();

    private SwordTrailManager() {
    }

    /**
     * Starts a new trail for an entity.
     * Any existing trail for that entity is stopped before the new one is started.
     *
     * @param entityId the entity ID
     * @param config   trail configuration
     */
    public static void startTrail(int entityId, SwordTrailConfig config) {
        // Stopping first moves the old trail to the fading list, so it fades out instead of being
        // overwritten.
        stopTrail(entityId);
        activeTrails.put(entityId, new SwordTrail(entityId, config));
    }

    /**
     * Stops the active trail for an entity. The trail is moved to a fading list
     * so any existing points continue to dissolve naturally.
     */
    public static void stopTrail(int entityId) {
        SwordTrail trail = activeTrails.remove(entityId);
        if (trail != null) {
            trail.stop();
            // A stopped trail with no points is dropped immediately.
            if (!trail.isEmpty()) fadingTrails.add(trail);
        }
    }

    /**
     * Convenience: samples one point of the active trail using tip/base positions.
     *
     * @param light packed light value
     */
    public static void samplePoint(int entityId, class_243 tip, class_243 base, int light) {
        SwordTrail trail = activeTrails.get(entityId);
        // Samples for an entity without an active trail are ignored.
        if (trail != null) trail.addPoint(tip, base, light);
    }

    public static boolean hasActiveTrail(int entityId) {
        return activeTrails.containsKey(entityId);
    }

    public static void tick() {
        for (var it = activeTrails.int2ObjectEntrySet().iterator(); it.hasNext(); ) {
            SwordTrail trail = it.next().getValue();
            // Active trails are never removed here, even when empty; only stopTrail moves them
            // out.
            trail.removeExpired();
        }

        // A fading trail is dropped as soon as removeExpired returns true for it.
        fadingTrails.removeIf(SwordTrail::removeExpired);
    }

    public static List<SwordTrail> getAllTrails() {
        // A new list is built on each call, with active trails first and then fading ones.
        // Changing the list does not affect the manager.
        List<SwordTrail> all = new ArrayList<>(activeTrails.size() + fadingTrails.size());
        all.addAll(activeTrails.values());
        all.addAll(fadingTrails);
        return all;
    }

    /**
     * Clears all active and fading trails.
     */
    public static void clear() {
        // Trails are dropped without being stopped or faded.
        activeTrails.clear();
        fadingTrails.clear();
    }
}
