/*
 * Decodes a binary animation container into a class string, a name string and JSON bytes. It
 * checks a four-byte signature, then reads a class string and a name string, each with an unsigned
 * 16-bit length prefix. A payload with a 32-bit length follows, and a single-byte XOR is undone on
 * it. Both strings are read as UTF-8, and the JSON is returned as raw bytes.
 */
package com.fenrolor.leklai.system.loader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class LeklaiAnimLoader {

    private static final byte[] MAGIC = {0x4C, 0x45, 0x4B, 0x31}; // 'LEK1'
    private static final byte XOR_KEY = 0x6B;

    private LeklaiAnimLoader() {
    }

    public record DecodedAnimation(String animClass, String animName, byte[] jsonBytes) {
    }

    public static DecodedAnimation decode(byte[] data) throws IOException {
        if (data.length < 4) throw new IOException("Data too short for magic bytes");

        var buf = ByteBuffer.wrap(data);

        byte m0 = buf.get(), m1 = buf.get(), m2 = buf.get(), m3 = buf.get();
        if (m0 != MAGIC[0] || m1 != MAGIC[1] || m2 != MAGIC[2] || m3 != MAGIC[3])
            throw new IOException("Invalid magic bytes: Invalid leklai format ");

        // Masking with 0xFFFF reads the length as unsigned, so 0xFFFF gives 65535 rather than -1.
        int classLen = buf.getShort() & 0xFFFF;
        var classBytes = new byte[classLen];
        buf.get(classBytes);

        int nameLen = buf.getShort() & 0xFFFF;
        var nameBytes = new byte[nameLen];
        buf.get(nameBytes);

        // A wrapped ByteBuffer is big-endian by default, so bytes 00 00 01 00 give a length of
        // 256.
        int jsonLen = buf.getInt();
        var xorPayload = new byte[jsonLen];
        buf.get(xorPayload);

        var jsonBytes = xor(xorPayload);

        return new DecodedAnimation(
                new String(classBytes, StandardCharsets.UTF_8),
                new String(nameBytes, StandardCharsets.UTF_8),
                jsonBytes
        );
    }

    /**
     * XOR with the same key is its own inverse, so one pass both encodes and decodes; for example,
     * byte 0x10 becomes 0x7B and back.
     */
    private static byte[] xor(byte[] input) {
        var output = new byte[input.length];
        for (int i = 0; i < input.length; i++) {
            output[i] = (byte) (input[i] ^ XOR_KEY);
        }
        return output;
    }
}
