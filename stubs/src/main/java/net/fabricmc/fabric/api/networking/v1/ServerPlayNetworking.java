// Stand-in for Fabric API's ServerPlayNetworking (net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking): server-side receivers
// of client payloads, and send(), which encodes a payload with its registered codec and hands the decoded copy to the client's receiver.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

public final class ServerPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();

    private ServerPlayNetworking() {}

    /** Handles a payload a client sent. */
    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** What a server-side receiver gets with the payload: the sending player and its server. */
    public record Context(MinecraftServer server, ServerPlayer player) {
        /** Sends payloads back to the player who sent this one. */
        public PacketSender responseSender() {
            return getSender(player);
        }
    }

    /** Registers the receiver of a client payload type; false when that type already has one. */
    public static synchronized <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        // The type is not checked against the serverbound codecs in this stub, while Fabric throws
        // when no payload type is registered for it.
        if (RECEIVERS.containsKey(type)) return false;
        RECEIVERS.put(type, handler);
        return true;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T extends CustomPacketPayload> @Nullable PlayPayloadHandler<T> getReceiver(CustomPacketPayload.Type<T> type) {
        return (PlayPayloadHandler<T>) RECEIVERS.get(type);
    }

    /**
     * Sends {@code payload} to {@code player}: it is encoded with the codec registered in
     * {@link PayloadTypeRegistry#clientboundPlay()}, decoded again, and the copy is given to the client receiver
     * registered for its type when {@code player} is the player of this process's client.
     */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.level().registryAccess());
        CustomPacketPayload copy = PayloadTypeRegistry.clientboundPlay().transfer(payload, buf);
        // Players other than this process's client get nothing. The client receiver runs at once
        // on the calling thread instead of after crossing a connection.
        if (LocalConnection.isLocalClient(player)) {
            Minecraft client = LocalConnection.client();
            deliver(copy, new ClientPlayNetworking.Context(client, client.player));
        }
    }

    public static PacketSender getSender(ServerPlayer player) {
        return payload -> send(player, payload);
    }

    private static <T extends CustomPacketPayload> void deliver(T payload, ClientPlayNetworking.Context context) {
        @SuppressWarnings("unchecked")
        ClientPlayNetworking.PlayPayloadHandler<T> handler =
                ClientPlayNetworking.getReceiver((CustomPacketPayload.Type<T>) payload.type());
        if (handler != null) handler.receive(payload, context);
    }
}
