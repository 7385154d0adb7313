// Stand-in for Minecraft's FluidState (net.minecraft.world.level.material.FluidState): the fluid in a block (the stand-in's blocks hold none).
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(false, false);

    private final boolean present;
    private final boolean source;

    public FluidState(boolean present, boolean source) {
        this.present = present;
        this.source = source;
    }

    public boolean isEmpty() { return !present; }
    public boolean isSource() { return present && source; }
}
