// Stand-in for brigadier's CommandDispatcher (com.mojang.brigadier.CommandDispatcher): keeps the registered command tree, parses a command line against it and runs the matched command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final char ARGUMENT_SEPARATOR = ' ';

    private final CommandNode<S> root = new CommandNode<>(null, s -> true) {
        @Override
        public String getName() {
            return "";
        }
    };

    /** Adds a top-level command; one registered under the same name before is merged with it. */
    @SuppressWarnings("unchecked")
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    /** Matches the command line (without a leading slash) against the tree, for the given source. */
    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), source, new LinkedHashMap<>());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /** Runs the parsed command and returns its result; throws when the line was unknown, incomplete or malformed. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (!parse.isExecutable()) {
            if (parse.exception != null) throw parse.exception;
            String message;
            if (parse.cursor < parse.input.length()) {
                message = parse.node == root ? "Unknown command" : "Incorrect argument for command";
            } else {
                message = "Unknown or incomplete command";
            }
            throw new CommandSyntaxException(new LiteralMessage(message), parse.input, parse.cursor);
        }
        CommandContext<S> context = new CommandContext<>(parse.source, parse.input, parse.arguments);
        // Redirects and forks are not followed; brigadier's execute follows them and reports
        // results to a consumer.
        return parse.node.getCommand().run(context);
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        String input = reader.getString();
        ParseResults<S> best = new ParseResults<>(input, source, arguments, node, reader.getCursor(), null);

        // A literal that matches the next word is the only way on; otherwise every usable argument is tried.
        List<CommandNode<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> literal && child.canUse(source)
                    && literal.matches(new StringReader(reader))) {
                candidates.add(child);
                break;
            }
        }
        if (candidates.isEmpty()) {
            for (CommandNode<S> child : node.getChildren()) {
                if (child instanceof ArgumentCommandNode<S, ?> && child.canUse(source)) candidates.add(child);
            }
        }

        for (CommandNode<S> child : candidates) {
            StringReader r = new StringReader(reader);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            ParseResults<S> attempt;
            try {
                if (child instanceof LiteralCommandNode<S> literal) {
                    literal.matches(r);
                } else {
                    ((ArgumentCommandNode<S, ?>) child).parse(r, childArguments);
                }
                if (r.canRead() && r.peek() != ARGUMENT_SEPARATOR) {
                    throw new CommandSyntaxException(new LiteralMessage(
                            "Expected whitespace to end one argument, but found trailing data"), input, r.getCursor());
                }
            } catch (CommandSyntaxException e) {
                int at = e.getCursor() >= 0 ? e.getCursor() : r.getCursor();
                best = better(best, new ParseResults<>(input, source, childArguments, child, at, e));
                continue;
            }
            // One character after the separator is enough to go on; brigadier needs two, so a full
            // command followed by one space runs here but not there.
            if (r.canRead()) {
                r.skip();
                attempt = parseNodes(child, r, source, childArguments);
            } else {
                attempt = new ParseResults<>(input, source, childArguments, child, r.getCursor(), null);
            }
            // The first child that reads the whole line wins; brigadier parses every candidate and
            // then ranks them.
            if (attempt.isExecutable()) return attempt;
            best = better(best, attempt);
        }
        return best;
    }

    /** The more telling of two failed matches: the one that got further, or at the same place the one with an error. */
    private static <S> ParseResults<S> better(ParseResults<S> a, ParseResults<S> b) {
        if (b.cursor != a.cursor) return b.cursor > a.cursor ? b : a;
        return a.exception == null && b.exception != null ? b : a;
    }
}
