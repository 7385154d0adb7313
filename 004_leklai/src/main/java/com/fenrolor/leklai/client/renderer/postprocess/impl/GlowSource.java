/*
 * Reports a glow's position at a partial tick, its radius, intensity and packed int color;
 * occlusion is on unless overridden.
 */
package com.fenrolor.leklai.client.renderer.postprocess.impl;

import net.minecraft.class_243;

public interface GlowSource {

    class_243 getGlowPosition(float partialTick);

    float getGlowRadius();

    float getGlowIntensity();

    int getGlowColor();

    default boolean isOcclusionEnabled() {
        return true;
    }
}
