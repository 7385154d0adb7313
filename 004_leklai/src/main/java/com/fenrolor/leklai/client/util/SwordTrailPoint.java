package com.fenrolor.leklai.client.util;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

/**
 * Two world-space points (tip + base) of the weapon stamped with a client
 * timestamp so the renderer can fade alpha over time
 */
@Environment(EnvType.CLIENT)
public final class SwordTrailPoint {
    public final class_243 tip;
    public final class_243 base;
    public final long epochMs;
    public final int light;

    public SwordTrailPoint(class_243 tip, class_243 base, long epochMs, int light) {
        this.tip = tip;
        this.base = base;
        this.epochMs = epochMs;
        this.light = light;
    }

    public float getAlpha(long currentMs, float lifetimeMs, float maxAlpha) {
        // Age is negative when the clock reads earlier than the stamp. Such a point is treated as
        // newborn and gets full alpha.
        float age = currentMs - epochMs;
        if (age < 0) return maxAlpha;
        if (age >= lifetimeMs) return 0;
        // Linear fade: with lifetime 300 ms, maxAlpha 0.6 and age 150 ms, the result is 0.6 * 0.5
        // = 0.3.
        return maxAlpha * (1.0f - (age / lifetimeMs));
    }

    public boolean isExpired(long currentMs, float lifetimeMs) {
        // This uses the same >= boundary as getAlpha, so a point is removed at the moment its
        // alpha reaches 0.
        return (currentMs - epochMs) >= lifetimeMs;
    }
}
