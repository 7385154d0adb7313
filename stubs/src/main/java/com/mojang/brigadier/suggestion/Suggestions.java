// Stand-in for brigadier's Suggestions (com.mojang.brigadier.suggestion.Suggestions): the completions a provider built.
package com.mojang.brigadier.suggestion;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = List.copyOf(list);
    }

    public List<Suggestion> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(List.of()));
    }

    /**
     * Shows only the texts, as Suggestions[a, b]. Brigadier's own also shows the range.
     */
    @Override
    public String toString() {
        return "Suggestions" + list;
    }
}
