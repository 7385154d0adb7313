// Stand-in for Minecraft's LevelHeightAccessor (net.minecraft.world.level.LevelHeightAccessor): the vertical range of a level.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getHeight();

    int getMinY();

    default int getMaxY() { return getMinY() + getHeight() - 1; }

    default boolean isOutsideBuildHeight(int y) { return y < getMinY() || y > getMaxY(); }

    default int getSectionsCount() { return getHeight() >> 4; }

    default int getMinSectionY() { return getMinY() >> 4; }

    default int getSectionIndex(int y) { return (y >> 4) - getMinSectionY(); }
}
