/*
 * Captures the projection matrix that renderLevel uploads so other code can read it through
 * LevelProjectionMatrixAccess. The wrapper copies the matrix and sets a flag, then calls the
 * original getBuffer with the same arguments, so rendering itself is unchanged.
 */
package com.fenrolor.leklai.mixin.core.light;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.fenrolor.leklai.client.renderer.postprocess.light.LevelProjectionMatrixAccess;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ProjectionMatrixBuffer;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(GameRenderer.class)
public class GameRendererProjectionMixin implements LevelProjectionMatrixAccess {
    @Unique
    private final Matrix4f leklai$levelProjectionMatrix = new Matrix4f();

    @Unique
    private boolean leklai$hasLevelProjectionMatrix;

    @WrapOperation(
            method = "renderLevel",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/ProjectionMatrixBuffer;getBuffer(Lorg/joml/Matrix4f;)Lcom/mojang/blaze3d/buffers/GpuBufferSlice;")
    )
    private GpuBufferSlice leklai$captureLevelProjectionMatrix(
            ProjectionMatrixBuffer buffer,
            Matrix4f projectionMatrix,
            Operation<GpuBufferSlice> original
    ) {
        // set copies the values into the reused field, so later changes to the caller's matrix do
        // not alter the captured one.
        this.leklai$levelProjectionMatrix.set(projectionMatrix);
        // This flag stays false until the first renderLevel call; until then the field still holds
        // the identity matrix from its constructor. Once set, it is never cleared.
        this.leklai$hasLevelProjectionMatrix = true;
        return original.call(buffer, projectionMatrix);
    }

    @Override
    public Matrix4fc leklai$getLevelProjectionMatrix() {
        return this.leklai$levelProjectionMatrix;
    }

    @Override
    public boolean leklai$hasLevelProjectionMatrix() {
        return this.leklai$hasLevelProjectionMatrix;
    }
}
