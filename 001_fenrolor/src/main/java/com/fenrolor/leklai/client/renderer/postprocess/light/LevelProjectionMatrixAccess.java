/*
 * Exposes a captured level projection matrix, which LightRenderer prefers over the camera render
 * state's.
 */
package com.fenrolor.leklai.client.renderer.postprocess.light;

import org.joml.Matrix4fc;

public interface LevelProjectionMatrixAccess {
    Matrix4fc leklai$getLevelProjectionMatrix();

    boolean leklai$hasLevelProjectionMatrix();
}
