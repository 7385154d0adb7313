// Stand-in for Minecraft's RenderShape (net.minecraft.world.level.block.RenderShape): whether a block renders its model.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    MODEL
}
