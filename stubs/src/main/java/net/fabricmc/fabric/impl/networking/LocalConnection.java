// Stand-in for Fabric API's connection plumbing (net.fabricmc.fabric.impl.networking): client and server run in one process,
// as in single-player; the client's connection is the server player with the same UUID as the client's player.
package net.fabricmc.fabric.impl.networking;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

public final class LocalConnection {
    private LocalConnection() {}

    /** The client of this process, when one is running. */
    public static @Nullable Minecraft client() {
        return Minecraft.getInstance();
    }

    /** True when {@code player} is the player of this process's client (the only client reachable here). */
    public static boolean isLocalClient(ServerPlayer player) {
        Minecraft client = client();
        LocalPlayer local = client == null ? null : client.player;
        return local != null && local.getUUID().equals(player.getUUID());
    }

    /** The server player the client of this process plays as, or null when there is no client player or no server. */
    public static @Nullable ServerPlayer serverPlayerOfClient() {
        Minecraft client = client();
        if (client == null || client.player == null) return null;
        MinecraftServer server = client.getSingleplayerServer();
        return server == null ? null : server.getPlayerList().getPlayer(client.player.getUUID());
    }
}
