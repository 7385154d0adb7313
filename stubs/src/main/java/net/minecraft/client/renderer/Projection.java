// Stand-in for Minecraft's Projection (net.minecraft.client.renderer.Projection): a perspective projection matrix computed with JOML.
package net.minecraft.client.renderer;

import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public class Projection {
    private float zNear;
    private float zFar;
    private float fov;
    private float width;
    private float height;

    public void setupPerspective(float zNear, float zFar, float fov, float width, float height) {
        this.zNear = zNear;
        this.zFar = zFar;
        this.fov = fov;
        this.width = width;
        this.height = height;
    }

    public Matrix4f getMatrix(Matrix4f out) {
        return out.setPerspective(fov * Mth.DEG_TO_RAD, width / height, zNear, zFar);
    }
}
