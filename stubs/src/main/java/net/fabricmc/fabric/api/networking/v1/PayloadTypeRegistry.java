// Stand-in for Fabric API's PayloadTypeRegistry (net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry):
// keeps the stream codec registered for each payload type, one registry per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jspecify.annotations.Nullable;

public final class PayloadTypeRegistry<B extends FriendlyByteBuf> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND_PLAY = new PayloadTypeRegistry<>("clientbound play");
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND_PLAY = new PayloadTypeRegistry<>("serverbound play");

    private final String name;
    private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super B, ?>> codecs = new LinkedHashMap<>();

    private PayloadTypeRegistry(String name) {
        this.name = name;
    }

    /** Payloads the server sends to clients during play. */
    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND_PLAY;
    }

    /** Payloads clients send to the server during play. */
    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND_PLAY;
    }

    /**
     * Returns nothing in this stub, whereas Fabric API's register hands back the registered type
     * paired with its codec.
     */
    public synchronized <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        if (codecs.containsKey(type)) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is already registered for " + name);
        }
        codecs.put(type, codec);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends CustomPacketPayload> @Nullable StreamCodec<? super B, T> get(CustomPacketPayload.Type<T> type) {
        return (StreamCodec<? super B, T>) codecs.get(type);
    }

    public synchronized Map<CustomPacketPayload.Type<?>, StreamCodec<? super B, ?>> getAll() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(codecs));
    }

    /** Encodes {@code payload} into {@code buf} with its registered codec and decodes a copy from it, as the other side would. */
    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> T transfer(T payload, B buf) {
        CustomPacketPayload.Type<T> type = (CustomPacketPayload.Type<T>) payload.type();
        StreamCodec<? super B, T> codec = get(type);
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is not registered for " + name);
        }
        // Fabric API's PayloadTypeRegistry has no such round trip; this stub's transfer throws
        // when decoding leaves bytes unread in the buffer.
        codec.encode(buf, payload);
        T copy = codec.decode(buf);
        if (buf.isReadable()) {
            throw new IllegalStateException("Payload " + type.id() + " left " + buf.readableBytes() + " bytes unread");
        }
        return copy;
    }

    @Override
    public String toString() {
        return "PayloadTypeRegistry[" + name + "]";
    }
}
