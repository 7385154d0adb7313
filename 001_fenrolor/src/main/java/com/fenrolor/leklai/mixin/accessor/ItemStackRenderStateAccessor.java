/*
 * Client-only mixin accessor that reads an item render state's private layer array together with
 * the active layer count stored beside it.
 */
package com.fenrolor.leklai.mixin.accessor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.item.ItemStackRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(ItemStackRenderState.class)
public interface ItemStackRenderStateAccessor {
	/**
	 * The array is returned as held, so its length can differ from the active layer count read
	 * below.
	 */
	@Accessor("layers")
	ItemStackRenderState.LayerRenderState[] leklai$getLayers();

	@Accessor("activeLayerCount")
	int leklai$getActiveLayerCount();
}
