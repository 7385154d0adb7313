// Stand-in for Minecraft's ItemModelResolver (net.minecraft.client.renderer.item.ItemModelResolver): fills an item render state with one model-less layer per non-empty stack (no item models are loaded here).
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemModelResolver {
    public void updateForLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, LivingEntity entity) {
        state.clear();
        if (!stack.isEmpty()) state.newLayer();
    }
}
