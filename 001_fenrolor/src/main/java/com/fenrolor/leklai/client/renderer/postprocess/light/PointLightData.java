package com.fenrolor.leklai.client.renderer.postprocess.light;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.world.phys.Vec3;

/**
 * Represents a point light source in the world.
 *
 * Generic light data - has no knowledge of how it's rendered.
 */
@Environment(EnvType.CLIENT)
public final class PointLightData {

    private Vec3 position;
    private int color;
    private float radius;
    private float intensity;
    private boolean occlusionEnabled;
    // Bumped by every mutator. LightRenderer compares it across frames to skip SSBO writes for
    // lights that didn't change.
    private int revision = 1;

    /**
     * Revision starts at 1 and constructors do not bump it. A new object still gets written
     * because its identity differs.
     */
    public PointLightData(Vec3 position, int color, float radius, float intensity, boolean occlusionEnabled) {
        this.position = position;
        this.color = color;
        this.radius = radius;
        this.intensity = intensity;
        this.occlusionEnabled = occlusionEnabled;
    }

    public PointLightData(Vec3 position, int color, float radius, float intensity) {
        this(position, color, radius, intensity, true);
    }

    public int getRevision() {
        return revision;
    }

    private void markDirty() {
        // Wraps on overflow. At -1 it equals ALWAYS_DIRTY, which only forces a rewrite.
        revision++;
    }

    public Vec3 getPosition() {
        return position;
    }

    /**
     * Every setter bumps the revision even when the value is unchanged, and returns this for
     * chaining.
     */
    public PointLightData setPosition(Vec3 position) {
        this.position = position;
        markDirty();
        return this;
    }

    public int getColor() {
        return color;
    }

    public PointLightData setColor(int color) {
        this.color = color;
        markDirty();
        return this;
    }

    public float getRadius() {
        return radius;
    }

    public PointLightData setRadius(float radius) {
        this.radius = radius;
        markDirty();
        return this;
    }

    public float getIntensity() {
        return intensity;
    }

    public PointLightData setIntensity(float intensity) {
        this.intensity = intensity;
        markDirty();
        return this;
    }

    /** True = light is occluded by the voxel grid, false = light passes through blocks. */
    public boolean isOcclusionEnabled() {
        return occlusionEnabled;
    }

    public PointLightData setOcclusionEnabled(boolean enabled) {
        this.occlusionEnabled = enabled;
        markDirty();
        return this;
    }

    /** Returns red component as 0-1 float. */
    public float getRed() {
        // Reads color as 0xRRGGBB and ignores the top byte, the same way LightRenderer unpacks
        // entity colors.
        return ((color >> 16) & 0xFF) / 255f;
    }

    /** Returns green component as 0-1 float. */
    public float getGreen() {
        return ((color >> 8) & 0xFF) / 255f;
    }

    /** Returns blue component as 0-1 float. */
    public float getBlue() {
        return (color & 0xFF) / 255f;
    }
}
