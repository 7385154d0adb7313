// Stand-in for brigadier's ArgumentType (com.mojang.brigadier.arguments.ArgumentType): reads one argument's value from the command line at the reader's cursor.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

public interface ArgumentType<T> {
    /** Reads the value starting at the reader's cursor and leaves the cursor just after it. */
    T parse(StringReader reader) throws CommandSyntaxException;

    /** Completions offered when the argument has no custom provider; none by default. */
    default <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return Suggestions.empty();
    }
}
