// Stand-in for Minecraft's TagValueInput (net.minecraft.world.level.storage.TagValueInput): a ValueInput that reads from a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

public class TagValueInput implements ValueInput {
    private final CompoundTag input;
    private final HolderLookup.Provider lookup;

    TagValueInput(CompoundTag input, HolderLookup.Provider lookup) {
        this.input = input;
        this.lookup = lookup;
    }

    public static ValueInput create(HolderLookup.Provider lookup, CompoundTag tag) {
        return new TagValueInput(tag, lookup);
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag tag = input.get(key);
        if (tag == null) return Optional.empty();
        // Parsing uses plain NbtOps and ignores the lookup, unlike Minecraft, which builds
        // registry-aware ops from it. A value that fails to parse just gives empty, with no
        // problem reported.
        return codec.parse(NbtOps.INSTANCE, tag).result();
    }

    @Override
    public Optional<ValueInput> child(String key) {
        return input.getCompound(key).map(c -> new TagValueInput(c, lookup));
    }

    @Override
    public ValueInput childOrEmpty(String key) {
        return new TagValueInput(input.getCompoundOrEmpty(key), lookup);
    }

    @Override public boolean getBooleanOr(String key, boolean fallback) { return input.getBooleanOr(key, fallback); }
    @Override public byte getByteOr(String key, byte fallback) { return input.getByteOr(key, fallback); }
    @Override public int getShortOr(String key, short fallback) { return input.getShortOr(key, fallback); }
    @Override public Optional<Integer> getInt(String key) { return input.getInt(key); }
    @Override public int getIntOr(String key, int fallback) { return input.getIntOr(key, fallback); }
    @Override public long getLongOr(String key, long fallback) { return input.getLongOr(key, fallback); }
    @Override public Optional<Long> getLong(String key) { return input.getLong(key); }
    @Override public float getFloatOr(String key, float fallback) { return input.getFloatOr(key, fallback); }
    @Override public double getDoubleOr(String key, double fallback) { return input.getDoubleOr(key, fallback); }
    @Override public Optional<String> getString(String key) { return input.getString(key); }
    @Override public String getStringOr(String key, String fallback) { return input.getStringOr(key, fallback); }

    @Override
    public Optional<int[]> getIntArray(String key) {
        return read(key, Codec.INT.listOf()).map(l -> l.stream().mapToInt(Integer::intValue).toArray());
    }

    @Override public HolderLookup.Provider lookup() { return lookup; }
}
