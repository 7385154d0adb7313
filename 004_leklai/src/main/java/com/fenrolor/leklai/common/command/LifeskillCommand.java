/*
 * Builds a "lifeskill" command tree with three subcommands, query, set and addexp, each taking a
 * skill id and optionally a player selector. Every subcommand has a self variant that acts on the
 * executing player and a player variant that loops over the selected players. Both variants pass
 * into one shared worker per action: querySkill, setLevel or addExp. That worker fetches the
 * player's lifeskill component, rejects an unknown skill with a red message and returns 0, and
 * otherwise reads or changes the skill and replies to the source. Skill suggestions are drawn from
 * the executor's own component.
 */
package com.fenrolor.leklai.common.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.fenrolor.leklai.common.component.cca.PlayerLifeskillComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.lifeskill.LifeskillRank;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2232;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public class LifeskillCommand {
    public static LiteralArgumentBuilder<class_2168> register() {
        // A single requires check on the root guards the whole tree, so every subcommand shares
        // one permission. Level and amount use IntegerArgumentType.integer(1), so 0 or a negative
        // value fails parsing and never reaches setLevel or addExp. The player argument is the
        // last node of each branch, so leaving it out runs the self variant.
        return class_2170.method_9247("lifeskill")
                .requires(class_2170.method_71774(class_2170.field_31840))
                .then(class_2170.method_9247("query")
                        .then(class_2170.method_9244("skill", class_2232.method_9441())
                                .suggests(LifeskillCommand::suggestSkills)
                                .executes(LifeskillCommand::querySelf)
                                .then(class_2170.method_9244("player", class_2186.method_9308())
                                        .executes(LifeskillCommand::queryPlayer))))
                .then(class_2170.method_9247("set")
                        .then(class_2170.method_9244("skill", class_2232.method_9441())
                                .suggests(LifeskillCommand::suggestSkills)
                                .then(class_2170.method_9244("level", IntegerArgumentType.integer(1))
                                        .executes(LifeskillCommand::setSelf)
                                        .then(class_2170.method_9244("player", class_2186.method_9308())
                                                .executes(LifeskillCommand::setPlayer)))))
                .then(class_2170.method_9247("addexp")
                        .then(class_2170.method_9244("skill", class_2232.method_9441())
                                .suggests(LifeskillCommand::suggestSkills)
                                .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1))
                                        .executes(LifeskillCommand::addExpSelf)
                                        .then(class_2170.method_9244("player", class_2186.method_9308())
                                                .executes(LifeskillCommand::addExpPlayer)))));
    }

    // SUGGESTIONS - (Attempts to give suggestions of valid parameters)

    private static CompletableFuture<Suggestions> suggestSkills(CommandContext<class_2168> context, SuggestionsBuilder builder) {
        // Suggestions come from the executor's skills, not from a target player typed later in the
        // command. Any exception from the lookup is swallowed, so suggesting degrades to whatever
        // was added before the failure instead of aborting the command.
        try {
            class_3222 player = context.getSource().method_9207();
            PlayerLifeskillComponent component = LeklaiEntityComponents.PLAYER_LIFESKILL.get(player);
            component.getAllSkillIds().forEach(id -> builder.suggest(id.toString()));
        } catch (Exception e) {
            // Console doesn't have player
        }
        return builder.buildFuture();
    }

    // QUERY COMMANDS

    private static int querySelf(CommandContext<class_2168> context) throws CommandSyntaxException {
        // The source's player is fetched first, so any exception from that call propagates out of
        // executes before the component is touched.
        class_3222 player = context.getSource().method_9207();
        class_2960 skillId = class_2232.method_9443(context, "skill");
        return querySkill(context.getSource(), player, skillId);
    }

    private static int queryPlayer(CommandContext<class_2168> context) throws CommandSyntaxException {
        Collection<class_3222> players = class_2186.method_9312(context, "player");
        class_2960 skillId = class_2232.method_9443(context, "skill");

        for (class_3222 player : players) {
            querySkill(context.getSource(), player, skillId);
        }

        // The result counts every selected player, including those for whom querySkill returned 0.
        // Two targets where only one has the skill still yield 2.
        return players.size();
    }

    private static int querySkill(class_2168 source, class_3222 player, class_2960 skillId) {
        PlayerLifeskillComponent component = LeklaiEntityComponents.PLAYER_LIFESKILL.get(player);

        // hasSkill is checked before any getter runs, so the level and experience reads below only
        // ever see a known skill id.
        if (!component.hasSkill(skillId)) {
            source.method_9213(class_2561.method_43470("§cSkill not found: " + skillId));
            return 0;
        }

        int level = component.getLevel(skillId);
        long exp = component.getExperience(skillId);
        long expNext = component.getExperienceToNextLevel(skillId);

        // The message is built in a supplier from the rank display name, the level, the raw
        // experience, the experience to next level and the percentage. With level 3, exp 150,
        // expNext 400 and a percentage of 37.5, the tail reads "(Lv.3) | EXP 150/400 (37.5%)".
        // %.1f keeps one decimal and %% prints a literal percent sign. This reply passes false
        // where set and addexp pass true.
        source.method_9226(() -> class_2561.method_43470(
                String.format("§6%s's §f%s§6: §e%s §7(Lv.%d) §6| EXP §f%d§6/§f%d §6(§f%.1f%%§6)",
                        player.method_5477().getString(), skillId, LifeskillRank.getDisplayName(level), level,
                        exp, expNext, component.getExperiencePercentage(skillId))
        ), false);

        return 1;
    }

    // SET COMMANDS

    private static int setSelf(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        class_2960 skillId = class_2232.method_9443(context, "skill");
        // The parser has already enforced the minimum of 1, so level is at least 1 here.
        int level = IntegerArgumentType.getInteger(context, "level");
        return setLevel(context.getSource(), player, skillId, level);
    }

    private static int setPlayer(CommandContext<class_2168> context) throws CommandSyntaxException {
        Collection<class_3222> players = class_2186.method_9312(context, "player");
        class_2960 skillId = class_2232.method_9443(context, "skill");
        int level = IntegerArgumentType.getInteger(context, "level");

        for (class_3222 player : players) {
            setLevel(context.getSource(), player, skillId, level);
        }

        // As with query, the count is the number of selected players, not the number of levels
        // actually changed.
        return players.size();
    }

    private static int setLevel(class_2168 source, class_3222 player, class_2960 skillId, int level) {
        PlayerLifeskillComponent component = LeklaiEntityComponents.PLAYER_LIFESKILL.get(player);

        if (!component.hasSkill(skillId)) {
            source.method_9213(class_2561.method_43470("§cSkill not found: " + skillId));
            return 0;
        }

        // The level is handed over as given, with no upper bound applied in this command.
        component.setLevel(skillId, level);

        source.method_9226(() -> class_2561.method_43470(
                String.format("§6Set %s's §f%s §6level to §f%d", player.method_5477().getString(), skillId, level)
        ), true);

        return 1;
    }

    // ADD EXP COMMANDS

    private static int addExpSelf(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        class_2960 skillId = class_2232.method_9443(context, "skill");
        // amount is at least 1, guaranteed by the argument's minimum.
        int amount = IntegerArgumentType.getInteger(context, "amount");
        return addExp(context.getSource(), player, skillId, amount);
    }

    private static int addExpPlayer(CommandContext<class_2168> context) throws CommandSyntaxException {
        Collection<class_3222> players = class_2186.method_9312(context, "player");
        class_2960 skillId = class_2232.method_9443(context, "skill");
        int amount = IntegerArgumentType.getInteger(context, "amount");

        for (class_3222 player : players) {
            addExp(context.getSource(), player, skillId, amount);
        }

        // The count is the number of selected players even when some targets lack the skill.
        return players.size();
    }

    private static int addExp(class_2168 source, class_3222 player, class_2960 skillId, int amount) {
        PlayerLifeskillComponent component = LeklaiEntityComponents.PLAYER_LIFESKILL.get(player);

        if (!component.hasSkill(skillId)) {
            source.method_9213(class_2561.method_43470("§cSkill not found: " + skillId));
            return 0;
        }

        // The level is read before and after addExperience so the reply can tell whether the
        // amount crossed a level. For example, level 3 before and 4 after picks the "Leveled up to
        // 4" text, while equal levels pick the plain text. Only newLevel is printed, so a jump of
        // several levels reports just the final one.
        int oldLevel = component.getLevel(skillId);
        component.addExperience(skillId, amount);
        int newLevel = component.getLevel(skillId);

        if (newLevel > oldLevel) {
            source.method_9226(() -> class_2561.method_43470(
                    String.format("§6Added §f%d §6exp to %s's §f%s §6- Leveled up to §f%d§6!",
                            amount, player.method_5477().getString(), skillId, newLevel)
            ), true);
        } else {
            // Reached when the level stayed the same, so the reply names only the amount, the
            // player and the skill.
            source.method_9226(() -> class_2561.method_43470(
                    String.format("§6Added §f%d §6exp to %s's §f%s", 
                            amount, player.method_5477().getString(), skillId)
            ), true);
        }

        return 1;
    }
}
