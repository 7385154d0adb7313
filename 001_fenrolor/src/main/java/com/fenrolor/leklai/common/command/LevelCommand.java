/*
 * Builds the /level admin command tree for three progress tracks: base level, class level and
 * lifeskills. register assembles the root literal from three module builders and gates it to
 * gamemaster permission. Each leaf either acts on the executing player or, when a player selector
 * follows, passes each matched player through dispatch to the same handler. Handlers read or write
 * a component fetched from LeklaiEntityComponents, report back with sendSuccess or sendFailure,
 * and return 1 on success or 0 on a rejected request. Reads pass false to sendSuccess so only the
 * sender sees them, while writes pass true so they are also broadcast to other operators.
 */
package com.fenrolor.leklai.common.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.util.LivingEntityUtil;
import com.fenrolor.leklai.feature.lifeskill.LifeskillRank;

import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Admin commands for leveling system.
 * Usage: /level <base|class|skill> <get|set|add|...> [args] [player]
 */
public final class LevelCommand {

    /**
     * Holds only static builders and handlers, so it is never instantiated.
     */
    private LevelCommand() {}

    /**
     * Returns the root node for the caller to register with the dispatcher. The requires check
     * sits on the root, so every subcommand below inherits the gamemaster permission level.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> register() {
        return Commands.literal("level")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(baseModule())
                .then(classModule())
                .then(skillModule());
    }

    //region Base Level

    private static LiteralArgumentBuilder<CommandSourceStack> baseModule() {
        // Each verb has two executes. The one on the argument node targets the sender through
        // getPlayerOrException, which throws a command error when run from the console. The one
        // under the optional player selector routes through dispatch. Brigadier bounds the level
        // and exp arguments below at 1, so zero or negative values are rejected before any handler
        // runs.
        return Commands.literal("base")
                .then(Commands.literal("get")
                        .executes(ctx -> baseGet(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.players())
                                .executes(ctx -> dispatch(ctx, p -> baseGet(ctx.getSource(), p)))))
                .then(Commands.literal("set")
                        .then(Commands.argument("level", IntegerArgumentType.integer(1))
                                .executes(ctx -> baseSet(ctx.getSource(), ctx.getSource().getPlayerOrException(),
                                        IntegerArgumentType.getInteger(ctx, "level")))
                                .then(Commands.argument("player", EntityArgument.players())
                                        .executes(ctx -> dispatch(ctx, p -> baseSet(ctx.getSource(), p,
                                                IntegerArgumentType.getInteger(ctx, "level")))))))
                .then(Commands.literal("add")
                        .then(Commands.argument("exp", IntegerArgumentType.integer(1))
                                .executes(ctx -> baseAdd(ctx.getSource(), ctx.getSource().getPlayerOrException(),
                                        IntegerArgumentType.getInteger(ctx, "exp")))
                                .then(Commands.argument("player", EntityArgument.players())
                                        .executes(ctx -> dispatch(ctx, p -> baseAdd(ctx.getSource(), p,
                                                IntegerArgumentType.getInteger(ctx, "exp")))))))
                .then(Commands.literal("reset")
                        .executes(ctx -> baseReset(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.players())
                                .executes(ctx -> dispatch(ctx, p -> baseReset(ctx.getSource(), p)))))
                .then(Commands.literal("max")
                        .executes(ctx -> baseMax(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.players())
                                .executes(ctx -> dispatch(ctx, p -> baseMax(ctx.getSource(), p)))));
    }

    private static int baseGet(CommandSourceStack src, ServerPlayer player) {
        var lvl = LeklaiEntityComponents.LIVING_LEVEL.get(player);
        var stat = LeklaiEntityComponents.LIVING_STAT.get(player);
        // The percentage prints with one decimal, for example 42.5%. SP comes from the stat
        // component rather than the level component.
        src.sendSuccess(() -> Component.literal(String.format(
                "§6%s | Base:\n§7Lv §f%d§7/§f%d | EXP §f%d§7/§f%d §8(§f%.1f%%§8) | SP §f%d",
                player.getName().getString(),
                lvl.getLevel(), lvl.getLevelSystem().getMaxLevel(),
                lvl.getExperience(), lvl.getExperienceToNextLevel(),
                lvl.getExperiencePercentage(),
                stat.getStatPoints()
        )), false);
        return 1;
    }

    private static int baseSet(CommandSourceStack src, ServerPlayer player, int level) {
        var lvl = LeklaiEntityComponents.LIVING_LEVEL.get(player);
        // Only the upper bound needs checking here, because the argument already rejects anything
        // below 1. With a max of 100, a request for 120 fails with "Level 120 exceeds max 100" and
        // returns 0 without touching the player.
        int max = lvl.getLevelSystem().getMaxLevel();
        if (level > max) {
            src.sendFailure(Component.literal("§cLevel " + level + " exceeds max " + max));
            return 0;
        }
        // Captured before the write so the feedback can show both the old and the new level.
        int old = lvl.getLevel();
        lvl.setLevel(level);
        // The set, reset and max handlers call this after changing the base level, so the class
        // modifier bonus is recomputed against the new level.
        LivingEntityUtil.updateClassModifierBonus(player);
        src.sendSuccess(() -> Component.literal(
                String.format("§7%s base level §f%d §8→ §f%d", player.getName().getString(), old, level)), true);
        // The target also gets a direct message, separate from the feedback sent to the command
        // source.
        player.sendSystemMessage(Component.literal(
                String.format("§6Your level has been set to §f%d §6by an administrator", level))
                .withStyle(ChatFormatting.GOLD));
        return 1;
    }

    /**
     * Adds experience instead of setting a level, so any level-up comes from the level component's
     * own rules. The level is sampled before and after to pick the message. For example, a player
     * at level 4 who reaches level 6 gets "leveled up to 6", while exp that stays within level 4
     * gets the plain "+N base exp" line.
     */
    private static int baseAdd(CommandSourceStack src, ServerPlayer player, int amount) {
        var lvl = LeklaiEntityComponents.LIVING_LEVEL.get(player);
        int old = lvl.getLevel();
        lvl.addExperience(amount);
        int newLevel = lvl.getLevel();
        if (newLevel > old) {
            src.sendSuccess(() -> Component.literal(
                    String.format("§6Added §f%d §6exp to %s - leveled up to §f%d§6!",
                            amount, player.getName().getString(), newLevel)), true);
        } else {
            src.sendSuccess(() -> Component.literal(
                    String.format("§7%s §8+§f%d §7base exp", player.getName().getString(), amount)), true);
        }
        return 1;
    }

    private static int baseReset(CommandSourceStack src, ServerPlayer player) {
        var lvl = LeklaiEntityComponents.LIVING_LEVEL.get(player);
        var stat = LeklaiEntityComponents.LIVING_STAT.get(player);
        // Every old value is read before any write, so the feedback line can show each
        // before-and-after pair.
        int oldLevel = lvl.getLevel();
        long oldExp = lvl.getExperience();
        int oldSp = stat.getStatPoints();
        // Stat points return to the configured starting amount rather than to zero.
        int startSp = LeklaiServerConfig.getInstance().startStatpoints;

        // Wipe level + experience
        lvl.getLevelSystem().setLevel(1);
        // These writes go straight to the level system, so sync is called explicitly afterwards.
        // The bonus update then runs against level 1.
        lvl.getLevelSystem().setExperience(0);
        lvl.sync();
        LivingEntityUtil.updateClassModifierBonus(player);

        // Reset all stat investment + stat points
        stat.setStatPoints(startSp);
        stat.resetStats(player, false);
        // This sync comes last, so it reflects both the point assignment and resetStats.
        stat.sync();

        src.sendSuccess(() -> Component.literal(String.format(
                "§6Reset %s: Lv §f%d §8→ §f1 | EXP §f%d §8→ §f0 | SP §f%d §8→ §f%d",
                player.getName().getString(), oldLevel, oldExp, oldSp, startSp)), true);
        player.sendSystemMessage(Component.literal(
                "§6Your level progress has been reset by an administrator")
                .withStyle(ChatFormatting.GOLD));
        return 1;
    }

    /**
     * Sets the level straight to the system's maximum with no comparison. Running it on a player
     * already at max reports, for example, "base level 100 → 100 (max)" and still sends the player
     * the notice.
     */
    private static int baseMax(CommandSourceStack src, ServerPlayer player) {
        var lvl = LeklaiEntityComponents.LIVING_LEVEL.get(player);
        int old = lvl.getLevel();
        int max = lvl.getLevelSystem().getMaxLevel();
        lvl.setLevel(max);
        LivingEntityUtil.updateClassModifierBonus(player);
        src.sendSuccess(() -> Component.literal(
                String.format("§7%s base level §f%d §8→ §f%d §8(max)", player.getName().getString(), old, max)), true);
        player.sendSystemMessage(Component.literal(
                "§6You have been set to maximum level by an administrator!")
                .withStyle(ChatFormatting.GOLD));
        return 1;
    }

    //endregion
    //region Class Level

    private static LiteralArgumentBuilder<CommandSourceStack> classModule() {
        // Follows the same two-form pattern as the base module. points has its own get and set,
        // and points set allows 0 as its lower bound so points can be cleared, while level and exp
        // start at 1. reset hangs off the class node, at the same depth as points.
        return Commands.literal("class")
                .then(Commands.literal("get")
                        .executes(ctx -> classGet(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.players())
                                .executes(ctx -> dispatch(ctx, p -> classGet(ctx.getSource(), p)))))
                .then(Commands.literal("set")
                        .then(Commands.argument("level", IntegerArgumentType.integer(1))
                                .executes(ctx -> classSet(ctx.getSource(), ctx.getSource().getPlayerOrException(),
                                        IntegerArgumentType.getInteger(ctx, "level")))
                                .then(Commands.argument("player", EntityArgument.players())
                                        .executes(ctx -> dispatch(ctx, p -> classSet(ctx.getSource(), p,
                                                IntegerArgumentType.getInteger(ctx, "level")))))))
                .then(Commands.literal("add")
                        .then(Commands.argument("exp", IntegerArgumentType.integer(1))
                                .executes(ctx -> classAdd(ctx.getSource(), ctx.getSource().getPlayerOrException(),
                                        IntegerArgumentType.getInteger(ctx, "exp")))
                                .then(Commands.argument("player", EntityArgument.players())
                                        .executes(ctx -> dispatch(ctx, p -> classAdd(ctx.getSource(), p,
                                                IntegerArgumentType.getInteger(ctx, "exp")))))))
                .then(Commands.literal("points")
                        .then(Commands.literal("get")
                                .executes(ctx -> classPointsGet(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                                .then(Commands.argument("player", EntityArgument.players())
                                        .executes(ctx -> dispatch(ctx, p -> classPointsGet(ctx.getSource(), p)))))
                        .then(Commands.literal("set")
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                        .executes(ctx -> classPointsSet(ctx.getSource(), ctx.getSource().getPlayerOrException(),
                                                IntegerArgumentType.getInteger(ctx, "amount")))
                                        .then(Commands.argument("player", EntityArgument.players())
                                                .executes(ctx -> dispatch(ctx, p -> classPointsSet(ctx.getSource(), p,
                                                        IntegerArgumentType.getInteger(ctx, "amount")))))))
                ).then(Commands.literal("reset")
                        .executes(ctx -> classReset(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.players())
                                .executes(ctx -> dispatch(ctx, p -> classReset(ctx.getSource(), p)))));
    }

    private static int classGet(CommandSourceStack src, ServerPlayer player) {
        var cls = LeklaiEntityComponents.PLAYER_CLASS.get(player);
        // Shows level, exp toward the next level and unspent points, with no max level or
        // percentage.
        src.sendSuccess(() -> Component.literal(String.format(
                "§6%s | Class:\n§7Lv §f%d | EXP §f%d§7/§f%d | Points §f%d",
                player.getName().getString(),
                cls.getClassLevel(),
                cls.getClassExperience(), cls.getClassExperienceToNext(),
                cls.getClassPoints()
        )), false);
        return 1;
    }

    private static int classSet(CommandSourceStack src, ServerPlayer player, int level) {
        var cls = LeklaiEntityComponents.PLAYER_CLASS.get(player);
        int old = cls.getClassLevel();
        // The level goes straight to the class component. Only the argument's lower bound of 1
        // limits it here.
        cls.setClassLevel(level);
        src.sendSuccess(() -> Component.literal(
                String.format("§7%s class level §f%d §8→ §f%d", player.getName().getString(), old, level)), true);
        return 1;
    }

    private static int classAdd(CommandSourceStack src, ServerPlayer player, int amount) {
        var cls = LeklaiEntityComponents.PLAYER_CLASS.get(player);
        int old = cls.getClassLevel();
        // Level before and after the grant picks between the level-up line and the plain exp line,
        // as in baseAdd.
        cls.addClassExperience(amount);
        int newLevel = cls.getClassLevel();
        if (newLevel > old) {
            src.sendSuccess(() -> Component.literal(
                    String.format("§6Added §f%d §6class exp to %s - leveled up to §f%d§6!",
                            amount, player.getName().getString(), newLevel)), true);
        } else {
            src.sendSuccess(() -> Component.literal(
                    String.format("§7%s §8+§f%d §7class exp", player.getName().getString(), amount)), true);
        }
        return 1;
    }

    private static int classPointsGet(CommandSourceStack src, ServerPlayer player) {
        var cls = LeklaiEntityComponents.PLAYER_CLASS.get(player);
        src.sendSuccess(() -> Component.literal(
                String.format("§7%s class points: §f%d", player.getName().getString(), cls.getClassPoints())), false);
        return 1;
    }

    private static int classPointsSet(CommandSourceStack src, ServerPlayer player, int amount) {
        var cls = LeklaiEntityComponents.PLAYER_CLASS.get(player);
        // Points are written through the level system rather than the component, so sync follows
        // to publish the change.
        cls.getClassLevelSystem().setClassPoints(amount);
        cls.sync();
        src.sendSuccess(() -> Component.literal(
                String.format("§7%s class points §8→ §f%d", player.getName().getString(), amount)), true);
        return 1;
    }

    private static int classReset(CommandSourceStack src, ServerPlayer player) {
        var cls = LeklaiEntityComponents.PLAYER_CLASS.get(player);
        cls.setClassLevel(1); // class skills follow the class level
        // Experience and points are cleared through the level system after the level write. The
        // single sync below covers all three changes.
        cls.getClassLevelSystem().setExperience(0);
        cls.getClassLevelSystem().setClassPoints(0);
        cls.sync();
        src.sendSuccess(() -> Component.literal(
                String.format("§7%s class level reset to 1 (0 points)", player.getName().getString())), true);
        return 1;
    }

    //endregion
    //region Lifeskill

    private static LiteralArgumentBuilder<CommandSourceStack> skillModule() {
        // The skill id comes first so every verb under it shares it. The id is free-form and
        // suggestions only help with typing, so an unknown id reaches the handlers and hasSkill
        // rejects it there.
        return Commands.literal("skill")
                .then(Commands.argument("skill", IdentifierArgument.id())
                        .suggests(LevelCommand::suggestLifeskills)
                        .then(Commands.literal("get")
                                .executes(ctx -> skillGet(ctx.getSource(), ctx.getSource().getPlayerOrException(),
                                        IdentifierArgument.getId(ctx, "skill")))
                                .then(Commands.argument("player", EntityArgument.players())
                                        .executes(ctx -> dispatch(ctx, p -> skillGet(ctx.getSource(), p,
                                                IdentifierArgument.getId(ctx, "skill"))))))
                        .then(Commands.literal("set")
                                .then(Commands.argument("level", IntegerArgumentType.integer(1))
                                        .executes(ctx -> skillSet(ctx.getSource(), ctx.getSource().getPlayerOrException(),
                                                IdentifierArgument.getId(ctx, "skill"),
                                                IntegerArgumentType.getInteger(ctx, "level")))
                                        .then(Commands.argument("player", EntityArgument.players())
                                                .executes(ctx -> dispatch(ctx, p -> skillSet(ctx.getSource(), p,
                                                        IdentifierArgument.getId(ctx, "skill"),
                                                        IntegerArgumentType.getInteger(ctx, "level")))))))
                        .then(Commands.literal("add")
                                .then(Commands.argument("exp", IntegerArgumentType.integer(1))
                                        .executes(ctx -> skillAdd(ctx.getSource(), ctx.getSource().getPlayerOrException(),
                                                IdentifierArgument.getId(ctx, "skill"),
                                                IntegerArgumentType.getInteger(ctx, "exp")))
                                        .then(Commands.argument("player", EntityArgument.players())
                                                .executes(ctx -> dispatch(ctx, p -> skillAdd(ctx.getSource(), p,
                                                        IdentifierArgument.getId(ctx, "skill"),
                                                        IntegerArgumentType.getInteger(ctx, "exp")))))))
                );
    }

    /**
     * Suggests the skill ids held by the command sender, not by any player named later in the
     * command. When the sender is not a player, getPlayerOrException throws and the catch leaves
     * the builder empty, so the console gets no suggestions instead of an error.
     */
    private static CompletableFuture<Suggestions> suggestLifeskills(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder
    ) {
        try {
            var comp = LeklaiEntityComponents.PLAYER_LIFESKILL.get(ctx.getSource().getPlayerOrException());
            comp.getAllSkillIds().forEach(id -> builder.suggest(id.toString()));
        } catch (CommandSyntaxException ignored) {

        }
        // Completes at once with whatever ids were added, possibly none.
        return builder.buildFuture();
    }

    private static int skillGet(CommandSourceStack src, ServerPlayer player, Identifier skillId) {
        var comp = LeklaiEntityComponents.PLAYER_LIFESKILL.get(player);
        // Each skill handler checks hasSkill first and returns 0 on a miss. When a selector
        // matches several players, one player lacking the skill does not stop dispatch from
        // applying the command to the others.
        if (!comp.hasSkill(skillId)) {
            src.sendFailure(Component.literal("§cSkill not found: " + skillId));
            return 0;
        }
        src.sendSuccess(() -> Component.literal(String.format(
                "§6%s's §f%s: §e%s §7(Lv.%d) | EXP §f%d§7/§f%d §8(§f%.1f%%§8)",
                player.getName().getString(), skillId,
                LifeskillRank.getDisplayName(comp.getLevel(skillId)),
                comp.getLevel(skillId),
                comp.getExperience(skillId), comp.getExperienceToNextLevel(skillId),
                comp.getExperiencePercentage(skillId)
        )), false);
        return 1;
    }

    private static int skillSet(CommandSourceStack src, ServerPlayer player, Identifier skillId, int level) {
        var comp = LeklaiEntityComponents.PLAYER_LIFESKILL.get(player);
        if (!comp.hasSkill(skillId)) {
            src.sendFailure(Component.literal("§cSkill not found: " + skillId));
            return 0;
        }
        // Only the argument's lower bound of 1 limits the level passed to the component here.
        comp.setLevel(skillId, level);
        src.sendSuccess(() -> Component.literal(String.format(
                "§7%s's §f%s §8→ §7Lv §f%d", player.getName().getString(), skillId, level)), true);
        return 1;
    }

    private static int skillAdd(CommandSourceStack src, ServerPlayer player, Identifier skillId, int amount) {
        var comp = LeklaiEntityComponents.PLAYER_LIFESKILL.get(player);
        if (!comp.hasSkill(skillId)) {
            src.sendFailure(Component.literal("§cSkill not found: " + skillId));
            return 0;
        }
        // Level before and after the grant picks the message, as in the base and class add
        // handlers.
        int old = comp.getLevel(skillId);
        comp.addExperience(skillId, amount);
        int newLevel = comp.getLevel(skillId);
        if (newLevel > old) {
            src.sendSuccess(() -> Component.literal(String.format(
                    "§6+§f%d §6exp to %s's §f%s - leveled up to §f%d§6!",
                    amount, player.getName().getString(), skillId, newLevel)), true);
        } else {
            src.sendSuccess(() -> Component.literal(String.format(
                    "§7%s's §f%s §8+§f%d §7exp", player.getName().getString(), skillId, amount)), true);
        }
        return 1;
    }

    //endregion

    private static int dispatch(CommandContext<CommandSourceStack> ctx, PlayerAction action)
            throws CommandSyntaxException {
        // Resolves the selector. getPlayers throws a command error when nothing matches, so the
        // loop always has at least one player.
        var players = EntityArgument.getPlayers(ctx, "player");
        for (var p : players) {
            // Players are handled in turn. An exception thrown by one action ends the loop, and
            // players already processed keep their changes.
            action.run(p);
        }
        // Returns the number of players matched, for example 3 for a selector hitting three
        // players, regardless of what each action returned.
        return players.size();
    }

    /**
     * Lets each handler be passed as a lambda that may throw CommandSyntaxException, which a plain
     * java.util.function type could not declare.
     */
    @FunctionalInterface
    private interface PlayerAction {
        int run(ServerPlayer player) throws CommandSyntaxException;
    }
}
