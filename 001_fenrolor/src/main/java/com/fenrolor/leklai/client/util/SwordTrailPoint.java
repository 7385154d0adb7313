package com.fenrolor.leklai.client.util;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.world.phys.Vec3;

/**
 * A single point in a sword trail, storing world-space positions at a specific time.
 *
 * Each point contains:
 * - tip: Tip of the weapon
 * - base: Base of the trail ribbon
 * - epochMs: Epoch time in milliseconds for lifetime-based fading
 * - light: Packed light value at this position
 */
@Environment(EnvType.CLIENT)
public record SwordTrailPoint(Vec3 tip, Vec3 base, long epochMs, int light) {
    public float getLifetimeFade(long currentTimeMs, float lifetimeMs) {
        long age = currentTimeMs - epochMs;
        // A point stamped later than currentTimeMs is drawn at full strength.
        if (age < 0) return 1.0f;
        if (age >= lifetimeMs) return 0.0f;

        // With a 300 ms lifetime, a point aged 150 ms gives a fade of 0.5.
        float lifetimePercent = (float) age / lifetimeMs;
        return 1.0f - lifetimePercent;
    }

    public boolean isExpired(long currentTimeMs, float lifetimeMs) {
        // Uses the same inclusive bound as getLifetimeFade, so a point expires exactly when its
        // fade reaches zero.
        return (currentTimeMs - epochMs) >= lifetimeMs;
    }

    public SwordTrailPoint addPositionOffset(Vec3 delta) {
        return new SwordTrailPoint(tip.add(delta), base.add(delta), epochMs, light);
    }
}
