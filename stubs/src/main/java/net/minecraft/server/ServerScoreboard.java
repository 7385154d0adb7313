// Stand-in for Minecraft's ServerScoreboard (net.minecraft.server.ServerScoreboard): the server's scoreboard, which knows its server.
package net.minecraft.server;

import net.minecraft.world.scores.Scoreboard;

/**
 * Unlike the game's, sends players no scoreboard updates.
 */
public class ServerScoreboard extends Scoreboard {
    private final MinecraftServer server;

    public ServerScoreboard(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
}
