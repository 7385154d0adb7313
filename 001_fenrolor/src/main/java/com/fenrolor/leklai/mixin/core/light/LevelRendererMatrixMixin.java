/*
 * Captures per-frame level rendering state and forwards block changes to the voxel shadow grid. At
 * the head of renderLevel, before any level rendering in that call, it copies the frustumMatrix
 * argument, stores the camera position and sets a flag. The LevelRenderMatrixAccess getters hand
 * these values out. Each blockChanged call, after vanilla has handled it, marks that position
 * dirty in VoxelShadowGrid.
 */
package com.fenrolor.leklai.mixin.core.light;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.fenrolor.leklai.client.renderer.postprocess.light.LevelRenderMatrixAccess;
import com.fenrolor.leklai.client.renderer.postprocess.light.VoxelShadowGrid;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public class LevelRendererMatrixMixin implements LevelRenderMatrixAccess {
    @Unique private final Matrix4f leklai$levelModelViewMatrix = new Matrix4f();
    /**
     * This is Vec3.ZERO until the first frame renders, so check leklai$hasLevelRenderMatrices
     * before trusting it.
     */
    @Unique private Vec3 leklai$levelCameraPos = Vec3.ZERO;
    @Unique private boolean leklai$hasLevelRenderMatrices;

    @Inject(method = "renderLevel", at = @At("HEAD"))
    private void leklai$captureLevelRenderMatrices(
            GraphicsResourceAllocator resourceAllocator,
            DeltaTracker deltaTracker,
            boolean renderOutline,
            CameraRenderState cameraState,
            Matrix4fc frustumMatrix,
            GpuBufferSlice terrainFog,
            Vector4f fogColor,
            boolean shouldRenderSky,
            ChunkSectionsToRender chunkSectionsToRender,
            CallbackInfo ci
    ) {
        // The matrix is copied rather than referenced, so the stored values are the ones passed to
        // this call even if that matrix object changes later.
        this.leklai$levelModelViewMatrix.set(frustumMatrix);
        this.leklai$levelCameraPos = cameraState.pos;
        this.leklai$hasLevelRenderMatrices = true;
    }

    @Inject(method = "blockChanged", at = @At("TAIL"))
    public void leklai$onBlockChanged(BlockGetter level, BlockPos pos, BlockState old, BlockState current, int updateFlags, CallbackInfo ci) {
        VoxelShadowGrid.markBlockDirty(pos);
    }

    @Override
    public Matrix4fc leklai$getLevelModelViewMatrix() {
        // Returns the live field behind a read-only type. It is overwritten on the next
        // renderLevel, so copy it if the value is needed later.
        return this.leklai$levelModelViewMatrix;
    }

    @Override
    public Vec3 leklai$getLevelCameraPos() {
        return this.leklai$levelCameraPos;
    }

    @Override
    public boolean leklai$hasLevelRenderMatrices() {
        return this.leklai$hasLevelRenderMatrices;
    }
}
