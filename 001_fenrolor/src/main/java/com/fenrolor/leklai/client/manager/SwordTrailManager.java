/*
 * Keeps at most one active sword trail per entity id, plus a list of stopped trails that are still
 * fading. Sampled tip and base points go only to active trails. Stopping moves a non-empty trail
 * to the fading list, and tick drops expired points from every trail and discards a fading trail
 * once removeExpired reports true. getAllTrails gives the renderer a fresh list of both kinds.
 */
package com.fenrolor.leklai.client.manager;

import com.fenrolor.leklai.client.util.SwordTrail;
import com.fenrolor.leklai.client.util.SwordTrailConfig;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.world.phys.Vec3;

@Environment(EnvType.CLIENT)
public final class SwordTrailManager {
    private static final Int2ObjectMap<SwordTrail> activeTrails = new Int2ObjectOpenHashMap<>();
    private static final List<SwordTrail> fadingTrails = new ArrayList<>();

    private SwordTrailManager() {}

    public static void startTrail(int entityId, SwordTrailConfig config) {
        // Stopping first lets a replaced trail fade out instead of vanishing.
        stopTrail(entityId);
        activeTrails.put(entityId, new SwordTrail(entityId, config));
    }

    public static void stopTrail(int entityId) {
        SwordTrail trail = activeTrails.remove(entityId);
        if (trail != null) {
            trail.stop();
            if (!trail.isEmpty()) {
                fadingTrails.add(trail);
            }
        }
    }

    public static void samplePoint(int entityId, Vec3 tip, Vec3 base, int light) {
        SwordTrail trail = activeTrails.get(entityId);
        if (trail != null) {
            trail.addPoint(tip, base, light);
        }
    }

    public static boolean hasActiveTrail(int entityId) {
        return activeTrails.containsKey(entityId);
    }

    public static void tick() {
        for (var entry : activeTrails.int2ObjectEntrySet()) {
            SwordTrail trail = entry.getValue();
            trail.removeExpired();
        }
        // A true result from removeExpired removes the trail from the fading list. For active
        // trails the result is ignored, so they stay until they are stopped.
        fadingTrails.removeIf(SwordTrail::removeExpired);
    }

    public static List<SwordTrail> getAllTrails() {
        List<SwordTrail> all = new ArrayList<>(activeTrails.size() + fadingTrails.size());
        all.addAll(activeTrails.values());
        all.addAll(fadingTrails);
        return all;
    }

    public static void clear() {
        // Drops every trail at once with no fade.
        activeTrails.clear();
        fadingTrails.clear();
    }
}
