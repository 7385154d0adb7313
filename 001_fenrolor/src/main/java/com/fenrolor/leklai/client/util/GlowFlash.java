/*
 * Describes one timed glow at a fixed world position whose radius and intensity shrink as client
 * game time passes from construction; isExpired reports when the duration has elapsed. Because
 * timing comes from ClientTime, a flash stops aging while the game is paused.
 */
package com.fenrolor.leklai.client.util;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.world.phys.Vec3;

/**
 * Direction-agnostic glow flash data. Position-based; radius and intensity fade out
 * over the flash's duration.
 */
@Environment(EnvType.CLIENT)
public final class GlowFlash {
    private static final long MILLIS_PER_TICK = 50L;

    private final Vec3 position;
    private final int color;
    private final float radius;
    private final float intensity;
    private final boolean occlusionEnabled;
    private final long startMillis;
    private final long durationMillis;

    public GlowFlash(Vec3 position, int color, float radius, float intensity, int durationTicks) {
        this(position, color, radius, intensity, durationTicks, false);
    }

    public GlowFlash(Vec3 position, int color, float radius, float intensity, int durationTicks, boolean occlusionEnabled) {
        this.position = position;
        this.color = color;
        this.radius = radius;
        this.intensity = intensity;
        this.occlusionEnabled = occlusionEnabled;
        this.startMillis = ClientTime.currentMillis();
        // Ticks convert at 50 ms each; for example, 10 ticks become 500 ms.
        this.durationMillis = durationTicks * MILLIS_PER_TICK;
    }

    public boolean isExpired() {
        return ClientTime.currentMillis() >= startMillis + durationMillis;
    }

    public Vec3 getPosition() {
        return position;
    }

    public float getRadius() {
        // The fade is the remaining fraction squared, so halfway through it is 0.25 and the radius
        // is 0.625 of its start value; the radius never drops below half.
        return radius * (0.5f + 0.5f * getFade());
    }

    public float getIntensity() {
        return intensity * getFade();
    }

    public int getColor() {
        return color;
    }

    public boolean isOcclusionEnabled() {
        return occlusionEnabled;
    }

    private float getFade() {
        // A zero or negative duration counts as fully faded from the start, which also avoids
        // dividing by zero.
        if (durationMillis <= 0L) {
            return 0.0f;
        }

        float progress = Math.min(1.0f, (float) (ClientTime.currentMillis() - startMillis) / (float) durationMillis);
        float remaining = 1.0f - progress;
        return remaining * remaining;
    }
}
