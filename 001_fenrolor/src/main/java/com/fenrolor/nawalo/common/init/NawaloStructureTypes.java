/*
 * Registers the dungeon structure type under "dungeon", with DungeonStructure.CODEC supplying how
 * structures of this type are read from data; the empty init() only loads the class so the
 * registration runs.
 */
package com.fenrolor.nawalo.common.init;

import com.fenrolor.nawalo.common.Nawalo;
import com.fenrolor.nawalo.common.structure.DungeonStructure;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.levelgen.structure.StructureType;

public final class NawaloStructureTypes {

    public static final StructureType<DungeonStructure> DUNGEON = Registry.register(
            BuiltInRegistries.STRUCTURE_TYPE,
            Nawalo.id("dungeon"),
            () -> DungeonStructure.CODEC
    );

    /**
     * Private constructor: the class holds only static state.
     */
    private NawaloStructureTypes() {}

    public static void init() {}
}
