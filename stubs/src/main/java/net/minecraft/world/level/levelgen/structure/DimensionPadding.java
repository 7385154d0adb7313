// Stand-in for Minecraft's DimensionPadding (net.minecraft.world.level.levelgen.structure.DimensionPadding): space a structure keeps from the bottom and top of the world.
package net.minecraft.world.level.levelgen.structure;

public record DimensionPadding(int bottom, int top) {
    public static final DimensionPadding ZERO = new DimensionPadding(0, 0);

    public DimensionPadding(int value) {
        this(value, value);
    }
}
