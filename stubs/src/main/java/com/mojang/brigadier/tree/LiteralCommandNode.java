// Stand-in for brigadier's LiteralCommandNode (com.mojang.brigadier.tree.LiteralCommandNode): a node matched by a fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;

import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    /** If the reader's next word is this literal, moves past it and answers true; else leaves the cursor. */
    public boolean matches(StringReader reader) {
        int start = reader.getCursor();
        int end = start + literal.length();
        if (!reader.getString().startsWith(literal, start)) return false;
        if (end < reader.getTotalLength() && reader.getString().charAt(end) != ' ') return false;
        reader.setCursor(end);
        return true;
    }

    @Override
    public String toString() {
        return "<literal " + literal + ">";
    }
}
