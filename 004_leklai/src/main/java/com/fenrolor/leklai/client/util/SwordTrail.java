/*
 * Holds one entity's sword trail on the client as an ordered list of tip/base samples. Each point
 * added while the trail is active is stamped with class_156.method_658(). removeExpired drops the
 * points whose age has reached the config's lifetimeMs and reports when a stopped trail has no
 * points left and can be discarded.
 */
package com.fenrolor.leklai.client.util;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_243;

/**
 * Client-side sword trail.
 * Stores a list of {@link SwordTrailPoint}s.
 */
@Environment(EnvType.CLIENT)
public final class SwordTrail {
    private final int entityId;
    private final SwordTrailConfig config;
    private final List<SwordTrailPoint> points;
    /**
     * Starts true and only stop() clears it; once cleared, addPoint ignores new samples.
     */
    private boolean active;

    public SwordTrail(int entityId, SwordTrailConfig config) {
        this.entityId = entityId;
        this.config = config;
        this.points = new ObjectArrayList<>();
        this.active = true;
    }

    public int entityId() { return entityId; }
    public SwordTrailConfig config() { return config; }
    public List<SwordTrailPoint> points() { return points; }
    public boolean isActive() { return active; }

    /**
     * Existing points are kept until they expire, so a stopped trail fades out instead of
     * vanishing at once.
     */
    public void stop() { active = false; }

    public void addPoint(class_243 tip, class_243 base, int light) {
        if (!active) return;
        points.add(new SwordTrailPoint(tip, base, class_156.method_658(), light));
    }

    /**
     * Removes expired points. Returns {@code true} if the trail should be
     * discarded entirely (no points remaining AND no longer active)
     */
    public boolean removeExpired() {
        long now = class_156.method_658();
        float lifetimeMs = config.lifetimeMs();
        // Each point compares its own stamp against the same `now`, so in one sweep every point at
        // least lifetimeMs old is removed.
        points.removeIf(p -> p.isExpired(now, lifetimeMs));
        return !active && points.isEmpty();
    }

    public boolean isEmpty() {
        return points.isEmpty();
    }
}
