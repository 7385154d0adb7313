// Stand-in for Minecraft's StringTag (net.minecraft.nbt.StringTag): an NBT string.
package net.minecraft.nbt;

import java.util.Optional;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String s) { return new StringTag(s); }

    @Override public byte getId() { return TAG_STRING; }

    @Override public StringTag copy() { return this; }

    @Override public Optional<String> asString() { return Optional.of(value); }

    /**
     * Always double quotes; Minecraft switches to single quotes around text holding a double
     * quote.
     */
    @Override public String toString() { return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
