// Stand-in for brigadier's ParseResults (com.mojang.brigadier.ParseResults): how far a command line matched the tree, with the arguments read and the error met.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Map;

public class ParseResults<S> {
    final String input;
    final S source;
    final Map<String, Object> arguments;
    final CommandNode<S> node;
    final int cursor;
    final CommandSyntaxException exception;

    ParseResults(String input, S source, Map<String, Object> arguments, CommandNode<S> node, int cursor,
                 CommandSyntaxException exception) {
        this.input = input;
        this.source = source;
        this.arguments = arguments;
        this.node = node;
        this.cursor = cursor;
        this.exception = exception;
    }

    /** The whole line was read and ends on a node that has a command. */
    boolean isExecutable() {
        return exception == null && cursor == input.length() && node.getCommand() != null;
    }
}
