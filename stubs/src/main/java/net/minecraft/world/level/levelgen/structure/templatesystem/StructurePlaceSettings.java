// Stand-in for Minecraft's StructurePlaceSettings (net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings): how a template is placed (rotation, liquids).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.block.Rotation;

public class StructurePlaceSettings {
    private Rotation rotation = Rotation.NONE;
    /**
     * This stub has no setter for this flag, so it stays false; Minecraft's StructurePlaceSettings
     * has setIgnoreEntities.
     */
    private boolean ignoreEntities;
    private LiquidSettings liquidSettings = LiquidSettings.APPLY_WATERLOGGING;

    public StructurePlaceSettings setRotation(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public StructurePlaceSettings setLiquidSettings(LiquidSettings settings) {
        this.liquidSettings = settings;
        return this;
    }

    public Rotation getRotation() { return rotation; }
}
