// Stand-in for Minecraft's FriendlyByteBuf (net.minecraft.network.FriendlyByteBuf): a netty ByteBuf with Minecraft's read/write helpers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamEncoder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.Registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.IntFunction;

public class FriendlyByteBuf extends WrappedByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    // ---- var-ints and strings ----
    public int readVarInt() { return VarInt.read(this); }

    public FriendlyByteBuf writeVarInt(int value) { VarInt.write(this, value); return this; }

    public String readUtf() { return readUtf(MAX_STRING_LENGTH); }

    public String readUtf(int maxLength) { return Utf8String.read(this, maxLength); }

    public FriendlyByteBuf writeUtf(String value) { return writeUtf(value, MAX_STRING_LENGTH); }

    public FriendlyByteBuf writeUtf(String value, int maxLength) { Utf8String.write(this, value, maxLength); return this; }

    // ---- ids, keys, uuids, enums, positions ----
    public Identifier readIdentifier() { return Identifier.parse(readUtf()); }

    public FriendlyByteBuf writeIdentifier(Identifier id) { return writeUtf(id.toString()); }

    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }

    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }

    // ---- NBT ----
    /** Writes the compound (or a single 0 byte for null). */
    public FriendlyByteBuf writeNbt(net.minecraft.nbt.Tag tag) {
        // Write failures throw IllegalStateException here; Minecraft throws netty's
        // EncoderException.
        try {
            if (tag == null) writeByte(net.minecraft.nbt.Tag.TAG_END);
            else net.minecraft.nbt.NbtIo.writeAnyTag(tag, new io.netty.buffer.ByteBufOutputStream(this));
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Failed to write NBT", e);
        }
        return this;
    }

    /** Reads a compound written by {@link #writeNbt}; null when null was written. */
    public net.minecraft.nbt.CompoundTag readNbt() {
        // No size limit applies here, and failures throw IllegalStateException; Minecraft caps
        // reads with an NbtAccounter and throws netty's DecoderException.
        try {
            net.minecraft.nbt.Tag tag = net.minecraft.nbt.NbtIo.readAnyTag(new io.netty.buffer.ByteBufInputStream(this));
            if (tag instanceof net.minecraft.nbt.CompoundTag c) return c;
            if (tag == net.minecraft.nbt.EndTag.INSTANCE) return null;
            throw new IllegalStateException("Expected a compound tag, got " + tag);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Failed to read NBT", e);
        }
    }

    public <K, V, M extends Map<K, V>> M readMap(IntFunction<M> factory, StreamDecoder<? super FriendlyByteBuf, K> keyReader,
                                              StreamDecoder<? super FriendlyByteBuf, V> valueReader) {
        int n = readVarInt();
        M out = factory.apply(n);
        for (int i = 0; i < n; i++) {
            K k = keyReader.decode(this);
            out.put(k, valueReader.decode(this));
        }
        return out;
    }

    public <K, V> Map<K, V> readMap(StreamDecoder<? super FriendlyByteBuf, K> keyReader, StreamDecoder<? super FriendlyByteBuf, V> valueReader) {
        return readMap(HashMap::new, keyReader, valueReader);
    }
}
