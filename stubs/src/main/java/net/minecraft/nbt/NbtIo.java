// Stand-in for Minecraft's NbtIo (net.minecraft.nbt.NbtIo): binary NBT on a DataOutput/DataInput (type byte, then the payload;
// compounds end with a 0 byte; here every list element carries its own type byte).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class NbtIo {
    private NbtIo() {}

    public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        writePayload(tag, out);
    }

    /**
     * Reads with no depth or size limit; Minecraft's reader counts bytes and depth with an
     * NbtAccounter.
     */
    public static Tag readAnyTag(DataInput in) throws IOException {
        return readPayload(in.readByte(), in);
    }

    /**
     * No root name is written: Minecraft's write puts an empty name string after the type byte,
     * and its read skips one, so files do not match.
     */
    public static void write(CompoundTag tag, DataOutput out) throws IOException { writeAnyTag(tag, out); }

    public static CompoundTag read(DataInput in) throws IOException {
        Tag t = readAnyTag(in);
        if (t instanceof CompoundTag c) return c;
        throw new IOException("Root tag must be a compound, got " + t);
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        switch (tag) {
            case EndTag e -> { }
            case StringTag s -> out.writeUTF(s.value());
            case NumericTag n -> {
                switch (n.getId()) {
                    case Tag.TAG_BYTE -> out.writeByte(n.value().byteValue());
                    case Tag.TAG_SHORT -> out.writeShort(n.value().shortValue());
                    case Tag.TAG_INT -> out.writeInt(n.value().intValue());
                    case Tag.TAG_LONG -> out.writeLong(n.value().longValue());
                    case Tag.TAG_FLOAT -> out.writeFloat(n.value().floatValue());
                    default -> out.writeDouble(n.value().doubleValue());
                }
            }
            case ListTag l -> {
                out.writeInt(l.size());
                for (Tag t : l) writeAnyTag(t, out);
            }
            case CompoundTag c -> {
                for (String key : c.keySet()) {
                    Tag t = c.get(key);
                    out.writeByte(t.getId());
                    out.writeUTF(key);
                    writePayload(t, out);
                }
                out.writeByte(Tag.TAG_END);
            }
        }
    }

    private static Tag readPayload(byte id, DataInput in) throws IOException {
        return switch (id) {
            case Tag.TAG_END -> EndTag.INSTANCE;
            case Tag.TAG_BYTE -> NumericTag.ofByte(in.readByte());
            case Tag.TAG_SHORT -> NumericTag.ofShort(in.readShort());
            case Tag.TAG_INT -> NumericTag.ofInt(in.readInt());
            case Tag.TAG_LONG -> NumericTag.ofLong(in.readLong());
            case Tag.TAG_FLOAT -> NumericTag.ofFloat(in.readFloat());
            case Tag.TAG_DOUBLE -> NumericTag.ofDouble(in.readDouble());
            case Tag.TAG_STRING -> StringTag.valueOf(in.readUTF());
            case Tag.TAG_LIST -> {
                ListTag list = new ListTag();
                int n = in.readInt();
                for (int i = 0; i < n; i++) list.add(readAnyTag(in));
                yield list;
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag c = new CompoundTag();
                byte t;
                while ((t = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    c.put(key, readPayload(t, in));
                }
                yield c;
            }
            default -> throw new IOException("Unknown NBT tag type " + id);
        };
    }
}
