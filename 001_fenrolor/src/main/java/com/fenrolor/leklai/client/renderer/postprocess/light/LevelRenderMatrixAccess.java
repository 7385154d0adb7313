/*
 * Supplies the captured level model-view matrix and camera position, which LightRenderer prefers
 * over the camera render state.
 */
package com.fenrolor.leklai.client.renderer.postprocess.light;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4fc;

public interface LevelRenderMatrixAccess {
    Matrix4fc leklai$getLevelModelViewMatrix();

    Vec3 leklai$getLevelCameraPos();

    /**
     * LightRenderer reads the getters only when this returns true.
     */
    boolean leklai$hasLevelRenderMatrices();
}
