/*
 * Mutable state for one persistent light that LightRenderer stores by id and reads each frame.
 * Setters return this so calls can be chained. The packed color is split into 0..1 channels by
 * getRed, getGreen and getBlue.
 */
package com.fenrolor.leklai.client.renderer.postprocess.light;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

/**
 * A single point light: position, color, radius, intensity, and shadow/occlusion mode.
 */
@Environment(EnvType.CLIENT)
public final class PointLightData {

    private class_243 position;
    private int color; // Packed 0xRRGGBB
    private float radius;
    private float intensity;
    private boolean occlusionEnabled;

    public PointLightData(class_243 position, int color, float radius, float intensity, boolean occlusionEnabled) {
        this.position = position;
        this.color = color;
        this.radius = radius;
        this.intensity = intensity;
        this.occlusionEnabled = occlusionEnabled;
    }

    /**
     * Occlusion defaults to true, so such lights compete for shadow slots.
     */
    public PointLightData(class_243 position, int color, float radius, float intensity) {
        this(position, color, radius, intensity, true);
    }

    public class_243 getPosition() { return position; }
    public int getColor() { return color; }
    public float getRadius() { return radius; }
    public float getIntensity() { return intensity; }
    public boolean isOcclusionEnabled() { return occlusionEnabled; }

    /**
     * Changes show up on the next frame, since LightRenderer reads the stored object each time.
     */
    public PointLightData setPosition(class_243 position) { this.position = position; return this; }
    public PointLightData setColor(int color) { this.color = color; return this; }
    public PointLightData setRadius(float radius) { this.radius = radius; return this; }
    public PointLightData setIntensity(float intensity) { this.intensity = intensity; return this; }
    public PointLightData setOcclusionEnabled(boolean enabled) { this.occlusionEnabled = enabled; return this; }

    /**
     * Example: 0x3366FF gives red 0.2, green 0.4, blue 1.0.
     */
    public float getRed() { return ((color >> 16) & 0xFF) / 255f; }
    public float getGreen() { return ((color >> 8) & 0xFF) / 255f; }
    public float getBlue() { return (color & 0xFF) / 255f; }
}
