package com.fenrolor.leklai.common.util;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

import net.minecraft.world.entity.Entity;

/**
 * Tracks hit counts per target for multi-hit attacks.
 * Allows targets to be hit up to N times, then invincible to further hits in same attack.
 */
public record MultiHitRecord(Int2IntMap hitCounts, int maxHitsPerTarget) {

    public MultiHitRecord(int maxHitsPerTarget) {
        this(new Int2IntOpenHashMap(), maxHitsPerTarget);
        // Unseen entities read as 0 hits, so canHit is true for them whenever maxHitsPerTarget is
        // above 0.
        hitCounts.defaultReturnValue(0);
    }

    public boolean canHit(Entity entity) {
        // Keyed by entity id. With a limit of 3, the check fails once 3 hits have been recorded.
        return hitCounts.get(entity.getId()) < maxHitsPerTarget;
    }

    public int recordHitAndGet(Entity entity) {
        int newHits = hitCounts.get(entity.getId()) + 1;
        hitCounts.put(entity.getId(), newHits);
        return newHits;
    }

    public void recordHit(Entity entity) {
        recordHitAndGet(entity);
    }

    public int getHitCount(Entity entity) {
        return hitCounts.get(entity.getId());
    }
}
