// Stand-in for Minecraft's PlayerList (net.minecraft.server.players.PlayerList): the players on the server, found by UUID or name; operators.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Map<UUID, Integer> operators = new HashMap<>();
    private final int maxPlayers;

    public PlayerList(MinecraftServer server, int maxPlayers) {
        this.server = server;
        this.maxPlayers = maxPlayers;
    }

    public MinecraftServer getServer() { return server; }

    /** Adds the player to the server and to its level. */
    public void placeNewPlayer(ServerPlayer player) {
        if (playersByUUID.containsKey(player.getUUID())) throw new IllegalStateException("Player " + player.getUUID() + " is already on the server");
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        player.level().addFreshEntity(player);
        syncClientPlayerId(player);
    }

    /** As the login packet does: the client of this process knows its own player under the server player's entity id. */
    private static void syncClientPlayerId(ServerPlayer player) {
        if (!net.fabricmc.fabric.impl.networking.LocalConnection.isLocalClient(player)) return;
        net.minecraft.client.player.LocalPlayer local = net.fabricmc.fabric.impl.networking.LocalConnection.client().player;
        if (local.getId() == player.getId()) return;
        net.minecraft.world.level.Level clientLevel = local.level();
        clientLevel.removeEntityFromWorld(local);
        local.setId(player.getId());
        clientLevel.addFreshEntity(local);
    }

    /** Takes the player off the server and out of its level. */
    public void remove(ServerPlayer player) {
        // Unlike Minecraft, nothing is saved and other players get no removal packet.
        players.remove(player);
        playersByUUID.remove(player.getUUID(), player);
        player.level().removeEntityFromWorld(player);
    }

    public List<ServerPlayer> getPlayers() { return Collections.unmodifiableList(players); }

    public ServerPlayer getPlayer(UUID uuid) { return playersByUUID.get(uuid); }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().name().equalsIgnoreCase(name)) return p;
        return null;
    }

    public int getPlayerCount() { return players.size(); }

    /** Makes the profile an operator with permission level 4. */
    public void op(GameProfile profile) { op(profile, 4); }

    public void op(GameProfile profile, int level) { operators.put(profile.id(), level); }

    /** The operator level of the profile (0 for a non-operator). */
    public int getPermissionLevel(GameProfile profile) { return operators.getOrDefault(profile.id(), 0); }
}
