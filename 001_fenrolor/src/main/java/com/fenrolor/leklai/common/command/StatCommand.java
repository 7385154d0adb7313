/*
 * Builds the gamemaster-only "stat" command, which reads and edits a player's stats and stat
 * points. Each subcommand has two forms: a plain one that acts on the executing player, and one
 * with a "player" selector that goes through dispatch, which runs the same handler for every
 * matched player. Each handler fetches the player's LivingStatComponent from
 * LeklaiEntityComponents.LIVING_STAT and edits it. Handlers that change a single stat refresh that
 * stat's effect before calling sync; the others call sync right after their edit. Stat type names
 * are parsed during execution, not by the argument type, so an unknown name fails only when the
 * command runs.
 */
package com.fenrolor.leklai.common.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.fenrolor.leklai.common.component.cca.LivingStatComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.playerclass.stat.Stat;
import com.fenrolor.leklai.feature.playerclass.stat.StatTypes;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /stat — stat manipulation.
 *
 * <pre>
 * /stat get [player]                          show SP + all stats
 * /stat set &lt;type&gt; &lt;value&gt; [player]        set stat to value (0 = reset)
 * /stat add &lt;type&gt; &lt;amount&gt; [player]       add to current stat
 * /stat points &lt;amount&gt; [player]               set stat points directly
 * /stat reset [player]                        reset all stats, return points
 * </pre>
 * requires gamemaster.
 */
public final class StatCommand {

    /**
     * One shared exception type, thrown by parseType whenever a name matches no StatTypes entry.
     */
    private static final SimpleCommandExceptionType ERR_STAT =
            new SimpleCommandExceptionType(Component.literal("Unknown stat type"));

    /**
     * Private constructor; the class only exposes the static register method.
     */
    private StatCommand() {}

    /**
     * The requires check hides the whole tree from sources below gamemaster permission. The
     * argument bounds set the input ranges: "value" and "points" accept 0 or more, and "amount"
     * for add accepts 1 or more. In the dispatch forms, parseType runs inside the per-player
     * lambda. An unknown type therefore throws on the first player, before any stat is changed.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> register() {
        return Commands.literal("stat")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))

                // /stat get [player]
                .then(Commands.literal("get")
                        .executes(ctx -> get(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.players())
                                .executes(ctx -> dispatch(ctx, p -> get(ctx.getSource(), p)))))

                // /stat set <type> <value> [player]
                .then(Commands.literal("set")
                        .then(Commands.argument("type", StringArgumentType.word())
                                .suggests(StatCommand::suggestTypes)
                                .then(Commands.argument("value", IntegerArgumentType.integer(0))
                                        .executes(ctx -> set(
                                                ctx.getSource(),
                                                ctx.getSource().getPlayerOrException(),
                                                parseType(StringArgumentType.getString(ctx, "type")),
                                                IntegerArgumentType.getInteger(ctx, "value")))
                                        .then(Commands.argument("player", EntityArgument.players())
                                                .executes(ctx -> dispatch(ctx, p -> set(
                                                        ctx.getSource(), p,
                                                        parseType(StringArgumentType.getString(ctx, "type")),
                                                        IntegerArgumentType.getInteger(ctx, "value"))))))))

                // /stat add <type> <amount> [player]
                .then(Commands.literal("add")
                        .then(Commands.argument("type", StringArgumentType.word())
                                .suggests(StatCommand::suggestTypes)
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                        .executes(ctx -> add(
                                                ctx.getSource(),
                                                ctx.getSource().getPlayerOrException(),
                                                parseType(StringArgumentType.getString(ctx, "type")),
                                                IntegerArgumentType.getInteger(ctx, "amount")))
                                        .then(Commands.argument("player", EntityArgument.players())
                                                .executes(ctx -> dispatch(ctx, p -> add(
                                                        ctx.getSource(), p,
                                                        parseType(StringArgumentType.getString(ctx, "type")),
                                                        IntegerArgumentType.getInteger(ctx, "amount"))))))))

                // /stat points <amount> [player]
                .then(Commands.literal("points")
                        .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                .executes(ctx -> points(
                                        ctx.getSource(),
                                        ctx.getSource().getPlayerOrException(),
                                        IntegerArgumentType.getInteger(ctx, "amount")))
                                .then(Commands.argument("player", EntityArgument.players())
                                        .executes(ctx -> dispatch(ctx, p -> points(
                                                ctx.getSource(), p,
                                                IntegerArgumentType.getInteger(ctx, "amount")))))))

                // /stat reset [player]
                .then(Commands.literal("reset")
                        .executes(ctx -> reset(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.players())
                                .executes(ctx -> dispatch(ctx, p -> reset(ctx.getSource(), p)))));
    }

    // helpers

    private static CompletableFuture<Suggestions> suggestTypes(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder b) {
        // Only ids are offered as suggestions, although parseType also accepts the short names.
        for (StatTypes t : StatTypes.values()) b.suggest(t.getId());
        return b.buildFuture();
    }

    // accepts either the stat id or its short name, case-insensitively
    private static StatTypes parseType(String name) throws CommandSyntaxException {
        // A linear scan over all stat types, where the first type whose id or short name equals
        // the input, ignoring case, wins.
        for (StatTypes t : StatTypes.values()) {
            if (t.getId().equalsIgnoreCase(name) || t.getAka().equalsIgnoreCase(name)) return t;
        }
        throw ERR_STAT.create();
    }

    private static int get(CommandSourceStack src, ServerPlayer player) {
        LivingStatComponent stat = LeklaiEntityComponents.LIVING_STAT.get(player);
        // The header holds the player's name and unspent stat points; the loop below adds one
        // indented line per stat type, in enum order.
        StringBuilder sb = new StringBuilder(String.format(
                "§6%s §8| §7SP §f%d\n", player.getName().getString(), stat.getStatPoints()));

        for (StatTypes t : StatTypes.values()) {
            Stat s = stat.getStat(t);
            // Each line shows the short name, the current value, the class bonus and the effective
            // value, so a maintainer can compare the raw value with the result.
            sb.append(String.format("  §7%s §f%d §8(+§f%d §7class) §8eff §f%d\n",
                    t.getAka(),
                    s.getCurrentValue(),
                    s.getClassBonus(),
                    s.getEffective()));
        }
        // This is a read-only query, so it uses false and is not broadcast to other operators,
        // while the mutating handlers pass true.
        src.sendSuccess(() -> Component.literal(sb.toString()), false);
        return 1;
    }

    private static int set(CommandSourceStack src, ServerPlayer player, StatTypes type, int value) {
        LivingStatComponent stat = LeklaiEntityComponents.LIVING_STAT.get(player);
        Stat s = stat.getStat(type);
        // The old value is captured before the reset so the feedback can show the change.
        int old = s.getCurrentValue();

        // Setting is done as a reset followed by an increase; with a value of 0 the increase is
        // skipped, which is how "set 0" resets. Stat.reset is called with false, while reset below
        // passes true to resetStats.
        s.reset(player, false);
        if (value > 0) s.increase(value);

        // The effect is refreshed before sync, so the synced state already reflects the new value.
        stat.refreshStatEffect(type);
        stat.sync();

        src.sendSuccess(() -> Component.literal(String.format(
                "§7%s %s §f%d §8→ §f%d",
                player.getName().getString(), type.getAka(), old, value)), true);
        return 1;
    }

    private static int add(CommandSourceStack src, ServerPlayer player, StatTypes type, int amount) {
        LivingStatComponent stat = LeklaiEntityComponents.LIVING_STAT.get(player);
        Stat s = stat.getStat(type);
        int old = s.getCurrentValue();

        // The increase is relative to the current value; for example, a current value of 4 with an
        // amount of 3 is reported as "4 → 7".
        s.increase(amount);
        stat.refreshStatEffect(type);
        stat.sync();

        src.sendSuccess(() -> Component.literal(String.format(
                "§7%s %s §f%d §8→ §f%d",
                player.getName().getString(), type.getAka(), old, old + amount)), true);
        return 1;
    }

    private static int points(CommandSourceStack src, ServerPlayer player, int amount) {
        LivingStatComponent stat = LeklaiEntityComponents.LIVING_STAT.get(player);
        // This replaces the point total outright instead of adding to it, and no single stat
        // effect needs a refresh.
        stat.setStatPoints(amount);
        stat.sync();

        src.sendSuccess(() -> Component.literal(String.format(
                "§7%s stat points §8→ §f%d",
                player.getName().getString(), amount)), true);
        return 1;
    }

    private static int reset(CommandSourceStack src, ServerPlayer player) {
        LivingStatComponent stat = LeklaiEntityComponents.LIVING_STAT.get(player);
        // Every stat is reset at once through the component, so no per-type refreshStatEffect call
        // is made here.
        stat.resetStats(player, true);
        stat.sync();

        src.sendSuccess(() -> Component.literal(
                "§7" + player.getName().getString() + " §8→ §7stats reset, points returned"), true);
        return 1;
    }

    // dispatch

    @FunctionalInterface
    private interface PlayerAction {
        /**
         * Declared to throw CommandSyntaxException so that the lambdas can call parseType, which
         * Function could not do.
         */
        int run(ServerPlayer p) throws CommandSyntaxException;
    }

    private static int dispatch(CommandContext<CommandSourceStack> ctx, PlayerAction action)
            throws CommandSyntaxException {
        // Resolves the selector, which can match several players, such as every online player.
        Collection<ServerPlayer> players = EntityArgument.getPlayers(ctx, "player");
        // Players are handled one at a time; if an action throws partway through, players already
        // handled keep their changes.
        for (ServerPlayer p : players) action.run(p);
        // The result is the number of matched players, for example 3 when a selector matches three
        // players, not the sum of the handlers' returns.
        return players.size();
    }
}
