// Stand-in for Minecraft's NbtOps (net.minecraft.nbt.NbtOps): DynamicOps over NBT tags, so codecs read and write CompoundTags.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {}

    @Override public Tag empty() { return EndTag.INSTANCE; }

    @Override
    public Tag createNumeric(Number value) {
        // Keeps each number's width; Minecraft's NbtOps.createNumeric always makes a DoubleTag.
        if (value instanceof Byte b) return NumericTag.ofByte(b);
        if (value instanceof Short s) return NumericTag.ofShort(s);
        if (value instanceof Integer i) return NumericTag.ofInt(i);
        if (value instanceof Long l) return NumericTag.ofLong(l);
        if (value instanceof Float f) return NumericTag.ofFloat(f);
        return NumericTag.ofDouble(value.doubleValue());
    }

    @Override public Tag createByte(byte value) { return NumericTag.ofByte(value); }

    @Override public Tag createShort(short value) { return NumericTag.ofShort(value); }

    @Override public Tag createInt(int value) { return NumericTag.ofInt(value); }

    @Override public Tag createLong(long value) { return NumericTag.ofLong(value); }

    @Override public Tag createFloat(float value) { return NumericTag.ofFloat(value); }

    @Override public Tag createDouble(double value) { return NumericTag.ofDouble(value); }

    @Override public Tag createBoolean(boolean value) { return NumericTag.ofByte((byte) (value ? 1 : 0)); }

    @Override public Tag createString(String value) { return StringTag.valueOf(value); }

    @Override
    public Tag createList(Stream<Tag> values) {
        ListTag list = new ListTag();
        values.forEach(list::add);
        return list;
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> entries) {
        CompoundTag tag = new CompoundTag();
        entries.forEach(p -> tag.put(p.getFirst().asString().orElseThrow(() -> new IllegalArgumentException("Map key is not a string: " + p.getFirst())), p.getSecond()));
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input.asNumber().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a number: " + input));
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Tag input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input.asString().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a string: " + input));
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag list) return DataResult.success(list.stream());
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (input instanceof CompoundTag c) {
            return DataResult.success(c.keySet().stream().map(k -> Pair.of((Tag) StringTag.valueOf(k), c.get(k))));
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override public String toString() { return "NBT"; }
}
