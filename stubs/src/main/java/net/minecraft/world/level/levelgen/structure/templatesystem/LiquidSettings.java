// Stand-in for Minecraft's LiquidSettings (net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings): whether placed blocks take in surrounding water.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public enum LiquidSettings {
    IGNORE_WATERLOGGING,
    APPLY_WATERLOGGING
}
