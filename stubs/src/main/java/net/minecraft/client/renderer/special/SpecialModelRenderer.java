// Stand-in for Minecraft's SpecialModelRenderer (net.minecraft.client.renderer.special.SpecialModelRenderer): an item model drawn by code instead of quads.
package net.minecraft.client.renderer.special;

import net.minecraft.world.item.ItemStack;

public interface SpecialModelRenderer<T> {
    T extractArgument(ItemStack stack);
}
