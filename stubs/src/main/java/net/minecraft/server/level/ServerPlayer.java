// Stand-in for Minecraft's ServerPlayer (net.minecraft.server.level.ServerPlayer): a player on the server: its server, its level (a
// ServerLevel), its connection, and a command source that sends feedback to its chat.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec2;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        // The game sets a player's connection when it joins, not here.
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    public ServerLevel serverLevel() { return level(); }

    public MinecraftServer getServer() { return server; }

    /** Moves to the transition's level and place (see Entity.teleport); returns this player. */
    @Override
    public ServerPlayer teleport(TeleportTransition transition) {
        super.teleport(transition);
        return this;
    }

    public int getPermissionLevel() { return server.getProfilePermissions(getGameProfile()); }

    public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }

    /** A command source for this player: at its place, with its permission level, feedback to its chat. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), new Vec2(getXRot(), getYRot()), level(), getPermissionLevel(),
                getName().getString(), getDisplayName(), server, this);
    }

    /**
     * Always true; the game's ServerPlayer follows the sendCommandFeedback game rule.
     */
    @Override public boolean acceptsSuccess() { return true; }

    @Override public boolean acceptsFailure() { return true; }

    @Override public boolean shouldInformAdmins() { return true; }
}
