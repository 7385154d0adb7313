/*
 * Gives access to a post pass's private map from string names to GPU buffers, so a buffer can be
 * looked up by name.
 */
package com.fenrolor.leklai.mixin.accessor;

import com.mojang.blaze3d.buffers.GpuBuffer;

import java.util.Map;

import net.minecraft.class_283;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor for PostPass internals for custom uniforms.
 */
@Mixin(class_283.class)
public interface PostPassAccessor {
    @Accessor("field_60123")
    Map<String, GpuBuffer> getCustomUniforms();
}
