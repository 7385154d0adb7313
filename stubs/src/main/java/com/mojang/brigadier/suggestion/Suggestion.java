// Stand-in for brigadier's Suggestion (com.mojang.brigadier.suggestion.Suggestion): one proposed completion text.
package com.mojang.brigadier.suggestion;

public class Suggestion {
    private final int start;
    private final String text;

    public Suggestion(int start, String text) {
        this.start = start;
        this.text = text;
    }

    /** Position in the input from which the text replaces what was typed. */
    public int getStart() {
        return start;
    }

    @Override
    public String toString() {
        // This gives only the text, unlike brigadier's listing of all fields.
        return text;
    }
}
