// Stand-in for Minecraft's TagValueOutput (net.minecraft.world.level.storage.TagValueOutput): a ValueOutput that writes into a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

public class TagValueOutput implements ValueOutput {
    private final CompoundTag output;
    private final HolderLookup.Provider lookup;

    TagValueOutput(CompoundTag output, HolderLookup.Provider lookup) {
        this.output = output;
        this.lookup = lookup;
    }

    public static TagValueOutput createWithContext(HolderLookup.Provider lookup) {
        return new TagValueOutput(new CompoundTag(), lookup);
    }

    /** Writes into an existing tag. */
    public static TagValueOutput wrap(CompoundTag tag, HolderLookup.Provider lookup) {
        return new TagValueOutput(tag, lookup);
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        // Encoding uses plain NbtOps and ignores the lookup, unlike Minecraft's registry-aware
        // ops. A value that fails to encode is silently left out and nothing is reported.
        codec.encodeStart(NbtOps.INSTANCE, value).result().ifPresent(tag -> output.put(key, tag));
    }

    @Override
    public <T> void storeNullable(String key, Codec<T> codec, T value) {
        if (value != null) store(key, codec, value);
    }

    @Override public void putBoolean(String key, boolean value) { output.putBoolean(key, value); }
    @Override public void putByte(String key, byte value) { output.putByte(key, value); }
    @Override public void putShort(String key, short value) { output.putShort(key, value); }
    @Override public void putInt(String key, int value) { output.putInt(key, value); }
    @Override public void putLong(String key, long value) { output.putLong(key, value); }
    @Override public void putFloat(String key, float value) { output.putFloat(key, value); }
    @Override public void putDouble(String key, double value) { output.putDouble(key, value); }
    @Override public void putString(String key, String value) { output.putString(key, value); }

    @Override
    public void putIntArray(String key, int[] value) {
        store(key, Codec.INT.listOf(), java.util.Arrays.stream(value).boxed().toList());
    }

    @Override
    public ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        output.put(key, child);
        return new TagValueOutput(child, lookup);
    }

    @Override public void discard(String key) { output.remove(key); }

    @Override public boolean isEmpty() { return output.isEmpty(); }

    public CompoundTag buildResult() { return output; }
}
