// Stand-in for Minecraft's Tag (net.minecraft.nbt.Tag): one NBT value (number, string, list or compound).
package net.minecraft.nbt;

import java.util.Optional;

/**
 * Minecraft's byte, int and long array tags are absent here.
 */
public sealed interface Tag permits CompoundTag, ListTag, StringTag, NumericTag, EndTag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;

    byte getId();

    Tag copy();

    default Optional<String> asString() { return Optional.empty(); }

    default Optional<Number> asNumber() { return Optional.empty(); }

    default Optional<CompoundTag> asCompound() { return Optional.empty(); }

    default Optional<ListTag> asList() { return Optional.empty(); }
}
