package com.fenrolor.leklai.client.util;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.world.phys.Vec3;

/**
 * Represents a single sword swing trail instance in 3D world space.
 *
 * Trail lifecycle:
 * - Receives points while active
 * - After {@link #stop()}, no new points are added and existing points fade out
 * - Should be removed once inactive and all points have expired
 */
@Environment(EnvType.CLIENT)
public final class SwordTrail {

    /**
     * The entity ID that this trail belongs to.
     */
    private final int entityId;

    /**
     * Configuration for this trail.
     */
    private final SwordTrailConfig config;

    /**
     * List of trail points in world space.
     * Points are ordered from oldest (index 0) to newest (last index).
     */
    private final List<SwordTrailPoint> points;

    /**
     * Whether the swing is still active.
     * When false, no new points are added, but trail can continue fading out.
     */
    private boolean active;

    /**
     * Creates a new sword trail instance for an entity.
     *
     * @param entityId The entity ID this trail belongs to
     * @param config Configuration for this trail
     */
    public SwordTrail(int entityId, SwordTrailConfig config) {
        this.entityId = entityId;
        this.config = config;
        // Mutable list shared with callers through points(), oldest point first and newest last.
        this.points = new ObjectArrayList<>();
        this.active = true;
    }

    public int entityId() {
        return entityId;
    }

    public SwordTrailConfig config() {
        return config;
    }

    /**
     * Returns the live list rather than a copy, so edits made through it change this trail.
     */
    public List<SwordTrailPoint> points() {
        return points;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Marks the trail as no longer actively swinging.
     * Trail will continue to fade out until all points expire.
     */
    public void stop() {
        this.active = false;
    }

    /**
     * Adds a new point to the trail in world space.
     *
     * @param tip Tip position in world space
     * @param base Base position in world space
     * @param now Time in milliseconds when this point was captured
     * @param light Packed light value
     */
    public void addPoint(Vec3 tip, Vec3 base, long now, int light) {
        // Once stopped, new points are silently dropped so the existing ribbon can only fade.
        if (!active) return;

        points.add(new SwordTrailPoint(tip, base, now, light));
    }

    /**
     * Removes expired points based on configured lifetime.
     *
     * @param currentTimeMs Current time in milliseconds
     * @return true if trail should be removed (no active swing and all points expired)
     */
    public boolean removeExpired(long currentTimeMs) {
        points.removeIf(point -> point.isExpired(currentTimeMs, config.lifetimeMs()));
        // An active trail is kept even with no points, so a swing that has not captured anything
        // yet is not discarded.
        return !active && points.isEmpty();
    }

    /**
     * Applies a position offset to all existing points.
     *
     * @param delta World-space offset to add to every point
     */
    public void applyPositionOffset(Vec3 delta) {
        // Points are immutable records, so each is replaced by a shifted copy that keeps its
        // original time and light.
        points.replaceAll(p -> p.addPositionOffset(delta));
    }

    public boolean isEmpty() {
        return points.isEmpty();
    }
}
