package com.fenrolor.leklai.client.renderer.postprocess.impl;

import net.minecraft.world.phys.Vec3;

/**
 * Entities that emit a point light. Position, radius, intensity and color come from here; whether
 * the light is occluded by the voxel grid is chosen per source via {@link #isOcclusionEnabled()}.
 */
public interface GlowSource {
    Vec3 getGlowPosition(float partialTick);

    float getGlowRadius();

    float getGlowIntensity();

    /**
     * Packed 0xRRGGBB. LightRenderer reads only the low 24 bits, so anything in the top byte is
     * ignored.
     */
    int getGlowColor();

    /**
     * Default {@code true}. Override to {@code false} for lights that should not be blocked by
     * the voxel grid.
     */
    default boolean isOcclusionEnabled() {
        return true;
    }
}
