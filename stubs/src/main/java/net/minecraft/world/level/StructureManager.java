// Stand-in for Minecraft's StructureManager (net.minecraft.world.level.StructureManager): structure starts of a level during generation (none in the stand-in).
package net.minecraft.world.level;

public class StructureManager {
    private final Level level;

    public StructureManager(Level level) {
        this.level = level;
    }

    public Level level() { return level; }
}
