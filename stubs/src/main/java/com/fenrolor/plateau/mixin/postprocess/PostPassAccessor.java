// Stand-in for Plateau's PostPassAccessor (com.fenrolor.plateau.mixin.postprocess.PostPassAccessor): accessor mixin for a PostPass's uniform buffers.
package com.fenrolor.plateau.mixin.postprocess;

import com.mojang.blaze3d.buffers.GpuBuffer;

import java.util.Map;

/** Nothing weaves mixins here: a PostPass is only this type if the Minecraft stand-in implements it. */
public interface PostPassAccessor {
    Map<String, GpuBuffer> getCustomUniforms();
}
