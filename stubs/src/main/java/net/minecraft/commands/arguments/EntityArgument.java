// Stand-in for Minecraft's EntityArgument (net.minecraft.commands.arguments.EntityArgument): a player name, UUID or @-selector,
// resolved against the server's players when the command runs.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class EntityArgument implements ArgumentType<EntitySelector> {
    public static final SimpleCommandExceptionType ERROR_NOT_SINGLE_ENTITY = new SimpleCommandExceptionType(new LiteralMessage("Only one entity is allowed, but the provided selector allows more than one"));
    public static final SimpleCommandExceptionType ERROR_NOT_SINGLE_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("Only one player is allowed, but the provided selector allows more than one"));
    public static final SimpleCommandExceptionType ERROR_ONLY_PLAYERS_ALLOWED = new SimpleCommandExceptionType(new LiteralMessage("Only players may be affected by this command, but the provided selector includes entities"));
    public static final SimpleCommandExceptionType NO_ENTITIES_FOUND = new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    public static final SimpleCommandExceptionType ERROR_INVALID = new SimpleCommandExceptionType(new LiteralMessage("Invalid name or UUID"));

    final boolean single;
    final boolean playersOnly;

    protected EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    public static EntityArgument entity() { return new EntityArgument(true, false); }

    public static EntityArgument entities() { return new EntityArgument(false, false); }

    public static EntityArgument player() { return new EntityArgument(true, true); }

    public static EntityArgument players() { return new EntityArgument(false, true); }

    public static Entity getEntity(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, EntitySelector.class).findSingleEntity(ctx.getSource());
    }

    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        Collection<? extends Entity> entities = ctx.getArgument(name, EntitySelector.class).findEntities(ctx.getSource());
        if (entities.isEmpty()) throw NO_ENTITIES_FOUND.create();
        return entities;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, EntitySelector.class).findSinglePlayer(ctx.getSource());
    }

    /** The players the argument names; throws when there are none. */
    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        List<ServerPlayer> players = ctx.getArgument(name, EntitySelector.class).findPlayers(ctx.getSource());
        if (players.isEmpty()) throw NO_PLAYERS_FOUND.create();
        return players;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // No permission check here or when the selector is resolved, whereas Minecraft lets only
        // sources of permission level 2 or more use @ selectors.
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) throw ERROR_INVALID.create();
            char c = reader.read();
            // Minecraft also accepts @n, the nearest entity, which this stub rejects as an unknown
            // selector type.
            if (!(c == 'p' || c == 'a' || c == 'r' || c == 's' || c == 'e')) {
                reader.setCursor(start);
                throw new SimpleCommandExceptionType(new LiteralMessage("Unknown selector type '@" + c + "'")).create();
            }
            boolean selSingle = c == 'p' || c == 'r' || c == 's';
            boolean selPlayers = c != 'e';
            if (single && !selSingle) {
                reader.setCursor(start);
                throw (playersOnly ? ERROR_NOT_SINGLE_PLAYER : ERROR_NOT_SINGLE_ENTITY).create();
            }
            if (playersOnly && !selPlayers) {
                reader.setCursor(start);
                throw ERROR_ONLY_PLAYERS_ALLOWED.create();
            }
            // Bracketed options such as @a[limit=1] are not read, so the bracket stays in the
            // input and the command fails, unlike in Minecraft.
            return new EntitySelector("@" + c, c, selSingle, selPlayers);
        }
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String name = reader.getString().substring(start, reader.getCursor());
        if (name.isEmpty()) throw ERROR_INVALID.create();
        return new EntitySelector(name, (char) 0, true, true);
    }

    /** Offers the online players' names. */
    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Offers only online player names; Minecraft also suggests the @ selectors.
        if (context.getSource() instanceof CommandSourceStack source && source.getServer() != null) {
            List<String> names = new ArrayList<>();
            for (ServerPlayer p : source.getServer().getPlayerList().getPlayers()) names.add(p.getScoreboardName());
            String remaining = builder.getRemaining().toLowerCase(java.util.Locale.ROOT);
            for (String n : names) if (n.toLowerCase(java.util.Locale.ROOT).startsWith(remaining)) builder.suggest(n);
        }
        return builder.buildFuture();
    }
}
