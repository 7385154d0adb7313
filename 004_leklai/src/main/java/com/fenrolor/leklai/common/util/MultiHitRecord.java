package com.fenrolor.leklai.common.util;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

import net.minecraft.class_1297;

/**
 * Tracks hit counts per target for multi-hit attacks.
 * Allows targets to be hit up to N times, then invincible to further hits in same attack.
 */
public record MultiHitRecord(Int2IntMap hitCounts, int maxHitsPerTarget) {

    public MultiHitRecord(int maxHitsPerTarget) {
        this(new Int2IntOpenHashMap(), maxHitsPerTarget);
        hitCounts.defaultReturnValue(0);
    }

    public boolean canHit(class_1297 entity) {
        return hitCounts.get(entity.method_5628()) < maxHitsPerTarget;
    }

    public int recordHitAndGet(class_1297 entity) {
        int newHits = hitCounts.get(entity.method_5628()) + 1;
        hitCounts.put(entity.method_5628(), newHits);
        return newHits;
    }

    public void recordHit(class_1297 entity) {
        recordHitAndGet(entity);
    }

    public int getHitCount(class_1297 entity) {
        return hitCounts.get(entity.method_5628());
    }
}
