/*
 * Reports a distortion effect's position at a partial tick, its radius and its intensity.
 */
package com.fenrolor.leklai.client.renderer.postprocess.impl;

import net.minecraft.class_243;

public interface DistortionSource {
	class_243 getDistortionPosition(float partialTick);
	float getDistortionRadius();
	float getDistortionIntensity();
}
