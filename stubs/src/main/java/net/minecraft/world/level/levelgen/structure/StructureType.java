// Stand-in for Minecraft's StructureType (net.minecraft.world.level.levelgen.structure.StructureType): a registered kind of structure and its codec.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

@FunctionalInterface
public interface StructureType<S extends Structure> {
    MapCodec<S> codec();
}
