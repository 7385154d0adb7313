// Stand-in for Minecraft's ServerGamePacketListenerImpl (net.minecraft.server.network.ServerGamePacketListenerImpl): a player's
// connection on the server side (packets are handed over in-process by the Fabric networking stand-in).
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    public ServerPlayer player;
    private Component disconnectReason;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public ServerPlayer getPlayer() { return player; }

    public MinecraftServer getServer() { return server; }

    /** Removes the player from the server. */
    public void disconnect(Component reason) {
        // Removes at once; the game first sends a disconnect packet.
        this.disconnectReason = reason;
        server.getPlayerList().remove(player);
    }
}
