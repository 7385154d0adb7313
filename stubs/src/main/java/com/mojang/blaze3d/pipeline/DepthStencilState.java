// Stand-in for Blaze3D's DepthStencilState (com.mojang.blaze3d.pipeline.DepthStencilState): depth test, depth write and bias.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.CompareOp;

public record DepthStencilState(CompareOp depthTest, boolean writeDepth, float depthBiasScaleFactor, float depthBiasConstant) {
}
