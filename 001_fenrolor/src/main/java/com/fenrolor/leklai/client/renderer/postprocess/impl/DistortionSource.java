package com.fenrolor.leklai.client.renderer.postprocess.impl;

import net.minecraft.world.phys.Vec3;

/**
 * Source of a heat-distortion effect around a world position, with a world-space radius and an
 * intensity.
 */
public interface DistortionSource {
    /**
     * World-space center of the distortion at the given partial tick.
     */
    Vec3 getDistortionPosition(float partialTick);

    float getDistortionRadius();

    float getDistortionIntensity();
}
