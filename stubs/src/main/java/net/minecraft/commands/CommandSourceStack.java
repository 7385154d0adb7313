// Stand-in for Minecraft's CommandSourceStack (net.minecraft.commands.CommandSourceStack): who runs a command (entity, level, position,
// permission level) and where its feedback goes (the player or the server console).
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.ChatFormatting;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import java.util.function.Supplier;

public class CommandSourceStack {
    /**
     * Plain English messages here; Minecraft builds these from translation keys.
     */
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    public static final SimpleCommandExceptionType ERROR_NOT_ENTITY = new SimpleCommandExceptionType(new LiteralMessage("An entity is required to run this command here"));

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, Entity entity) {
        this(source, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, false);
    }

    /**
     * Output can be silenced only through this constructor; Minecraft also offers
     * withSuppressedOutput for that.
     */
    protected CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
                                 String textName, Component displayName, MinecraftServer server, Entity entity, boolean silent) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.rotation = rotation;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public int getPermissionLevel() { return permissionLevel; }

    public Vec3 getPosition() { return worldPosition; }

    public Vec2 getRotation() { return rotation; }

    public ServerLevel getLevel() { return level; }

    public MinecraftServer getServer() { return server; }

    public RegistryAccess registryAccess() { return server.registryAccess(); }

    public Component getDisplayName() { return displayName; }

    public Entity getEntity() { return entity; }

    public boolean isPlayer() { return entity instanceof ServerPlayer; }

    /** The player running the command, or null when it is not a player. */
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw ERROR_NOT_PLAYER.create();
    }

    /** Success feedback: the message is built and sent to the source unless output is suppressed or the source does not want it. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // broadcastToAdmins is ignored: Minecraft also relays the message to operators when it is
        // true, the source informs admins and output is not suppressed.
        if (!silent && source.acceptsSuccess()) source.sendSystemMessage(message.get());
    }

    /** Failure feedback, in red. */
    public void sendFailure(Component message) {
        if (!silent && source.acceptsFailure()) source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    public void sendSystemMessage(Component message) {
        if (entity instanceof ServerPlayer p) p.sendSystemMessage(message);
        else source.sendSystemMessage(message);
    }
}
