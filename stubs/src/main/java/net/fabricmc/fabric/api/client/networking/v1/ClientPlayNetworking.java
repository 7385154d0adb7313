// Stand-in for Fabric API's ClientPlayNetworking (net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking): client-side receivers
// of server payloads, and send(), which encodes a payload with its registered codec and hands the decoded copy to the server's receiver.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

public final class ClientPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();

    private ClientPlayNetworking() {}

    /** Handles a payload the server sent. */
    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** What a client-side receiver gets with the payload: the client and its player. */
    public record Context(Minecraft client, LocalPlayer player) {
        /** Sends payloads back to the server. */
        public PacketSender responseSender() {
            return ClientPlayNetworking::send;
        }
    }

    /** Registers the receiver of a server payload type; false when that type already has one. */
    public static synchronized <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (RECEIVERS.containsKey(type)) return false;
        RECEIVERS.put(type, handler);
        return true;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T extends CustomPacketPayload> @Nullable PlayPayloadHandler<T> getReceiver(CustomPacketPayload.Type<T> type) {
        return (PlayPayloadHandler<T>) RECEIVERS.get(type);
    }

    /**
     * Sends {@code payload} to the server: it is encoded with the codec registered in
     * {@link PayloadTypeRegistry#serverboundPlay()}, decoded again, and the copy is given to the server receiver
     * registered for its type, with the server player of this client as sender.
     */
    public static void send(CustomPacketPayload payload) {
        Minecraft client = LocalConnection.client();
        if (client == null || client.player == null) {
            throw new IllegalStateException("Cannot send a payload to the server while not in game");
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), client.player.level().registryAccess());
        CustomPacketPayload copy = PayloadTypeRegistry.serverboundPlay().transfer(payload, buf);
        ServerPlayer sender = LocalConnection.serverPlayerOfClient();
        if (sender != null) {
            // Fabric API sends a packet, and the server handles it later on its own thread. Here
            // the copy reaches the server receiver at once, on the calling thread.
            deliver(copy, new ServerPlayNetworking.Context(sender.level().getServer(), sender));
        }
    }

    private static <T extends CustomPacketPayload> void deliver(T payload, ServerPlayNetworking.Context context) {
        @SuppressWarnings("unchecked")
        ServerPlayNetworking.PlayPayloadHandler<T> handler =
                ServerPlayNetworking.getReceiver((CustomPacketPayload.Type<T>) payload.type());
        if (handler != null) handler.receive(payload, context);
    }
}
