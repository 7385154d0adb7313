// Stand-in for Minecraft's EndTag (net.minecraft.nbt.EndTag): the empty NBT value.
package net.minecraft.nbt;

public enum EndTag implements Tag {
    INSTANCE;

    @Override public byte getId() { return TAG_END; }

    @Override public EndTag copy() { return this; }

    @Override public String toString() { return "END"; }
}
