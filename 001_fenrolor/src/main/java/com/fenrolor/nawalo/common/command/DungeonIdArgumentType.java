package com.fenrolor.nawalo.common.command;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.fenrolor.nawalo.common.Nawalo;
import com.fenrolor.nawalo.common.data.DungeonEntry;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.Identifier;

/**
 * Command argument for a dungeon id ({@code /dungeon create <dungeon_id>}, {@code /dungeon info <dungeon_id>}).
 * Reads an id like {@code nawalo:runa_dead_gr}; a bare path ({@code runa_dead_gr}) gets the Nawalo namespace,
 * as every loaded dungeon has. Whether the dungeon exists is left to the command, which says so; completion
 * offers the dungeons {@link DungeonEntry} knows.
 */
public final class DungeonIdArgumentType implements ArgumentType<String> {
    /** The argument name {@code DungeonCommand} gives it. */
    private static final String ARGUMENT_NAME = "dungeon_id";
    /**
     * Thrown with the cursor moved back to the argument's start.
     */
    private static final SimpleCommandExceptionType EXPECTED_ID =
            new SimpleCommandExceptionType(new LiteralMessage("Expected a dungeon id"));

    /**
     * Instances come only from dungeonId().
     */
    private DungeonIdArgumentType() {
    }

    public static DungeonIdArgumentType dungeonId() {
        return new DungeonIdArgumentType();
    }

    /** The dungeon id given to the command, {@code namespace:path}. */
    public static String get(CommandContext<CommandSourceStack> context) {
        // The name must match the one under which DungeonCommand registers this argument.
        return context.getArgument(ARGUMENT_NAME, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Consumes the longest run of allowed characters and stops at a space or any other
        // character. For "Runa", the upper-case R stops it at once, so the id is empty.
        while (reader.canRead() && isAllowed(reader.peek())) {
            reader.skip();
        }
        String text = reader.getString().substring(start, reader.getCursor());
        if (text.isEmpty()) {
            reader.setCursor(start);
            throw EXPECTED_ID.create();
        }
        // Any ':' keeps the text as typed. "runa_dead_gr" becomes MODID + ":runa_dead_gr", while
        // "minecraft:x" stays as it is.
        return text.indexOf(':') >= 0 ? text : Nawalo.MODID + ":" + text;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Matched in lower case against both the full id and the bare path, so "runa" offers
        // "nawalo:runa_dead_gr"; the full id is always what is suggested.
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (Identifier id : DungeonEntry.ids()) {
            String full = id.toString();
            if (full.startsWith(typed) || id.getPath().startsWith(typed)) {
                builder.suggest(full);
            }
        }
        return builder.buildFuture();
    }

    /** Characters of an id: lower-case letters, digits, {@code _ - . /} and the {@code :} separator. */
    private static boolean isAllowed(char c) {
        return (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                || c == '_' || c == '-' || c == '.' || c == '/' || c == ':';
    }
}
