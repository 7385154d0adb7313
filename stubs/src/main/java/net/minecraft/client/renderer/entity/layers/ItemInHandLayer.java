// Stand-in for Minecraft's ItemInHandLayer (net.minecraft.client.renderer.entity.layers.ItemInHandLayer): the layer drawing held items; named only as a mixin target here.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;

/**
 * Not a RenderLayer here, unlike Minecraft's.
 */
public class ItemInHandLayer<S extends ArmedEntityRenderState> {
}
