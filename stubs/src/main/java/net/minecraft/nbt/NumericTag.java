// Stand-in for Minecraft's NumericTag (net.minecraft.nbt.NumericTag): an NBT number of a given width (byte, short, int, long, float, double).
package net.minecraft.nbt;

import java.util.Optional;

/**
 * One record covers all six widths, told apart by getId; Minecraft has one class per width, such
 * as IntTag.
 */
public record NumericTag(byte getId, Number value) implements Tag {
    public static NumericTag ofByte(byte v) { return new NumericTag(TAG_BYTE, v); }

    public static NumericTag ofShort(short v) { return new NumericTag(TAG_SHORT, v); }

    public static NumericTag ofInt(int v) { return new NumericTag(TAG_INT, v); }

    public static NumericTag ofLong(long v) { return new NumericTag(TAG_LONG, v); }

    public static NumericTag ofFloat(float v) { return new NumericTag(TAG_FLOAT, v); }

    public static NumericTag ofDouble(double v) { return new NumericTag(TAG_DOUBLE, v); }

    @Override public NumericTag copy() { return this; }

    @Override public Optional<Number> asNumber() { return Optional.of(value); }

    @Override
    public String toString() {
        return switch (getId) {
            case TAG_BYTE -> value + "b";
            case TAG_SHORT -> value + "s";
            case TAG_LONG -> value + "L";
            case TAG_FLOAT -> value + "f";
            case TAG_DOUBLE -> value + "d";
            default -> String.valueOf(value);
        };
    }
}
