/*
 * Registers the operator-only /class command for viewing and editing a player's class state
 * through the PLAYER_CLASS component. Each subcommand acts on the command's own player or, with a
 * selector, on every matched player via dispatch. Class ids are suggested from PlayerClassRegistry
 * and checked against it again on execution. Resource writes and resets push changes out by
 * calling sync on the components they touch.
 */
package com.fenrolor.leklai.common.command;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.playerclass.PlayerClass;
import com.fenrolor.leklai.feature.playerclass.PlayerClassRegistry;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ClassCommand {

    private ClassCommand() {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> register() {
        // Optional player selectors are nested last, so set and resource apply the same class id
        // or amount to each selected player.
        return Commands.literal("class")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("get")
                        .executes(ctx -> get(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.players())
                                .executes(ctx -> dispatch(ctx, p -> get(ctx.getSource(), p)))))
                .then(Commands.literal("set")
                        .then(Commands.argument("class", IdentifierArgument.id())
                                .suggests(ClassCommand::suggestClasses)
                                .executes(ctx -> set(ctx.getSource(),
                                        ctx.getSource().getPlayerOrException(),
                                        IdentifierArgument.getId(ctx, "class")))
                                .then(Commands.argument("player", EntityArgument.players())
                                        .executes(ctx -> dispatch(ctx, p -> set(ctx.getSource(), p, IdentifierArgument.getId(ctx, "class")))))))
                .then(Commands.literal("resource")
                        .then(Commands.argument("amount", FloatArgumentType.floatArg(0))
                                .executes(ctx ->
                                        resource(ctx.getSource(), ctx.getSource().getPlayerOrException(),
                                                FloatArgumentType.getFloat(ctx, "amount")))
                                .then(Commands.argument("player", EntityArgument.players())
                                        .executes(ctx -> dispatch(ctx, p ->
                                                resource(ctx.getSource(), p, FloatArgumentType.getFloat(ctx, "amount")))))))
                .then(Commands.literal("reset")
                        .executes(ctx -> reset(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.players())
                                .executes(ctx -> dispatch(ctx, p -> reset(ctx.getSource(), p)))));
    }

    private static CompletableFuture<Suggestions> suggestClasses(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // Suggests every registered class id in full namespace:path form. This only helps
        // completion, since set still rejects ids the registry does not know.
        PlayerClassRegistry.getAll().forEach(c -> builder.suggest(c.getId().toString()));
        return builder.buildFuture();
    }

    private static int get(CommandSourceStack src, ServerPlayer target) {
        PlayerClassComponent cls = LeklaiEntityComponents.PLAYER_CLASS.get(target);
        PlayerClass current = cls.getCurrentClass();

        // Shows the level against the class's own max level and the resource against the
        // component's max. A missing resource type prints ? instead of failing.
        Component msg = Component.literal(target.getName().getString()).withStyle(ChatFormatting.GOLD)
                .append(Component.literal(" | ")).append(current.getFormattedName())
                .append(Component.literal(String.format(" | Lv.%d/%d | Points: %d | %s: %.1f/%.1f",
                        cls.getClassLevel(), current.getMaxLevel(), cls.getClassPoints(),
                        cls.getResourceType() != null ? cls.getResourceType().displayName() : "?",
                        cls.getCurrentResource(), cls.getMaxResource())));

        // copy() gives a mutable component to append the transcended marker to.
        if (cls.hasTranscended())
            msg = msg.copy().append(Component.literal(" ✨").withStyle(ChatFormatting.GOLD));
        // Effectively final copy for the sendSuccess supplier.
        Component finalMsg = msg;
        src.sendSuccess(() -> finalMsg, false);
        return 1;
    }

    private static int set(CommandSourceStack src, ServerPlayer target, Identifier classId) {
        // Unknown ids fail here and return 0; with a selector, dispatch still counts each player.
        PlayerClass target_class = PlayerClassRegistry.get(classId);
        if (target_class == null) {
            src.sendFailure(Component.literal("Unknown class: " + classId).withStyle(ChatFormatting.RED));
            return 0;
        }
        LeklaiEntityComponents.PLAYER_CLASS.get(target).setClass(target_class);
        // Passing true broadcasts the change to other operators, unlike get.
        src.sendSuccess(() -> Component.literal("Set " + target.getName().getString() + "'s class to ")
                .withStyle(ChatFormatting.GREEN).append(target_class.getFormattedName()), true);
        return 1;
    }

    private static int resource(CommandSourceStack src, ServerPlayer target, float amount) {
        PlayerClassComponent cls = LeklaiEntityComponents.PLAYER_CLASS.get(target);
        // Negative amounts never reach here, since the amount argument has a lower bound of 0.
        cls.setCurrentResource(amount);
        // sync is called explicitly after the write so the changed resource is pushed out.
        cls.sync();
        src.sendSuccess(() -> Component.literal(String.format("§7%s resource §8→ §f%.1f", target.getName().getString(), amount)), true);
        return 1;
    }

    /**
     * Resets back to Novice Lv.1 with no experience or class points, and clears
     * all skill slots and learned skills.
     */
    private static int reset(CommandSourceStack src, ServerPlayer target) {
        // Novice is looked up by id on each call; if it is not registered, nothing about the
        // player is changed.
        PlayerClass novice = PlayerClassRegistry.get(Leklai.id("novice"));
        if (novice == null) {
            src.sendFailure(Component.literal("Could not find Novice class!").withStyle(ChatFormatting.RED));
            return 0;
        }
        PlayerClassComponent cls = LeklaiEntityComponents.PLAYER_CLASS.get(target);
        cls.setClass(novice);
        cls.getClassLevelSystem().setLevel(1);
        cls.getClassLevelSystem().setExperience(0L);
        cls.getClassLevelSystem().setClassPoints(0);
        // Skill slots and learned skills are cleared before setClassLevel(1) below. That call must
        // run after them so the Novice skills it restores are not wiped.
        LeklaiEntityComponents.PLAYER_SKILL.get(target).clearAllSkillSlots();
        LeklaiEntityComponents.PLAYER_SKILL.get(target).clearSkills();
        cls.setClassLevel(1); // gives back a new Novice's default and class skills
        // Both components are synced only once all changes are in, skills first and then class.
        LeklaiEntityComponents.PLAYER_SKILL.get(target).sync();
        cls.sync();
        src.sendSuccess(() -> Component.literal(String.format("§7%s reset to Novice Lv.1 (0 points, skills cleared)", target.getName().getString())), true);
        return 1;
    }

    @FunctionalInterface
    private interface PlayerAction {
        int run(ServerPlayer target) throws CommandSyntaxException;
    }

    /**
     * Returns the number of selected players rather than the summed results of each action.
     */
    private static int dispatch(CommandContext<CommandSourceStack> ctx, PlayerAction action) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
        for (ServerPlayer target : targets) action.run(target);
        return targets.size();
    }
}
