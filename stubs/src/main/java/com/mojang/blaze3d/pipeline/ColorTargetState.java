// Stand-in for Blaze3D's ColorTargetState (com.mojang.blaze3d.pipeline.ColorTargetState): optional blending and the colour write mask.
package com.mojang.blaze3d.pipeline;

import java.util.Optional;

public record ColorTargetState(Optional<BlendFunction> blendFunction, int writeMask) {
}
