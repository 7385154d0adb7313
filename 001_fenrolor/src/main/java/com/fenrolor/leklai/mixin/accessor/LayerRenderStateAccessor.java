/*
 * Client-only mixin that lets outside code run a render layer's private transform step on a pose
 * and read the layer's optional special renderer.
 */
package com.fenrolor.leklai.mixin.accessor;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Environment(EnvType.CLIENT)
@Mixin(ItemStackRenderState.LayerRenderState.class)
public interface LayerRenderStateAccessor {
	/**
	 * Calls the layer's own private applyTransform with the given pose, on this layer instance.
	 */
	@Invoker("applyTransform")
	void leklai$applyTransform(PoseStack.Pose pose);

	/**
	 * Marked nullable, so callers must check for null before using the renderer.
	 */
	@Accessor("specialRenderer")
	@Nullable
	SpecialModelRenderer<?> leklai$getSpecialRenderer();
}
