/*
 * Registers the operator-only /cc command for inspecting, clearing and forcing crowd-control state
 * on players. Each subcommand reads the player's CC_CONTROLLER component. Info and reset take a
 * multi-player selector routed through dispatch, or default to the command's own player. Apply
 * targets exactly one player and hands off to LivingEntityUtil.CC.apply. When apply refuses, the
 * component is read again to build a reason for the failure message.
 */
package com.fenrolor.leklai.common.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.util.LivingEntityUtil;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class CCCommand {

    private CCCommand() {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> register() {
        // Permission is the gamemaster level. Without a player argument, getPlayerOrException
        // makes info and reset fail with a syntax error when run from the console or a command
        // block.
        return Commands.literal("cc")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("info")
                        .executes(ctx -> info(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.players())
                                .executes(ctx -> dispatch(ctx, p -> info(ctx.getSource(), p)))))
                .then(Commands.literal("reset")
                        .executes(ctx -> reset(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.players())
                                .executes(ctx -> dispatch(ctx, p -> reset(ctx.getSource(), p)))))
                .then(Commands.literal("apply")
                        .then(Commands.literal("knockdown")
                                .then(Commands.argument("target", EntityArgument.player())
                                        .executes(ctx -> apply(ctx, PlayerCCResistanceComponent.CCType.KNOCKDOWN))))
                        .then(Commands.literal("bound")
                                .then(Commands.argument("target", EntityArgument.player())
                                        .executes(ctx -> apply(ctx, PlayerCCResistanceComponent.CCType.BOUND))))
                        .then(Commands.literal("float")
                                .then(Commands.argument("target", EntityArgument.player())
                                        .executes(ctx -> apply(ctx, PlayerCCResistanceComponent.CCType.FLOAT))))
                        .then(Commands.literal("stun")
                                .then(Commands.argument("target", EntityArgument.player())
                                        .executes(ctx -> apply(ctx, PlayerCCResistanceComponent.CCType.STUN))))
                        .then(Commands.literal("stiffness")
                                .then(Commands.argument("target", EntityArgument.player())
                                        .executes(ctx -> apply(ctx, PlayerCCResistanceComponent.CCType.STIFFNESS)))));
    }

    private static int info(CommandSourceStack src, ServerPlayer target) {
        // getNullable lets a player without the component get a message instead of an exception.
        // Points are shown against a fixed 2.0 ceiling, the same threshold apply's failure check
        // treats as full.
        PlayerCCResistanceComponent cc = LeklaiEntityComponents.CC_CONTROLLER.getNullable(target);
        StringBuilder sb = new StringBuilder(String.format("§6%s CC:\n", target.getName().getString()));
        if (cc != null) {
            sb.append(String.format("§7Points: §f%.1f§7/§f2.0 | Tier: §f%s | Immune: ", cc.getCCPoints(),
                    cc.getCurrentTier().name()));
            if (cc.isImmune()) {
                // Ticks left until immunity ends, clamped at zero: an end tick of 100 at tickCount
                // 130 gives -30 and prints 0.
                int remaining = cc.getImmunityEndTick() - target.tickCount;
                sb.append(String.format("§cYES §7(§f%d§7 ticks)", Math.max(0, remaining)));
            } else {
                sb.append("§aNo");
            }
        } else {
            sb.append("§cNo CC component");
        }
        // Passing false keeps the report to the caller instead of broadcasting it to other
        // operators.
        src.sendSuccess(() -> Component.literal(sb.toString()), false);
        return 1;
    }

    private static int reset(CommandSourceStack src, ServerPlayer target) {
        PlayerCCResistanceComponent cc = LeklaiEntityComponents.CC_CONTROLLER.getNullable(target);
        if (cc == null) {
            src.sendFailure(Component.literal("§cNo CC component on " + target.getName().getString()));
            return 0;
        }
        // Points and immunity are captured before reset so the message can report the state that
        // was cleared.
        float old = cc.getCCPoints();
        boolean wasImmune = cc.isImmune();
        cc.reset();
        src.sendSuccess(() -> Component.literal(String.format("§6Reset CC for %s §7(was §f%.1f§7 pts, immune=§f%s§7)",
                target.getName().getString(), old, wasImmune)), true);
        return 1;
    }

    private static int apply(CommandContext<CommandSourceStack> ctx, PlayerCCResistanceComponent.CCType ccType)
            throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
        // getPlayer gives null rather than throwing when the source is not a player, so console
        // use passes a null attacker.
        ServerPlayer attacker = ctx.getSource().getPlayer();

        boolean applied = LivingEntityUtil.CC.apply(target, attacker, ccType);

        if (applied) {
            ctx.getSource().sendSuccess(
                    () -> Component.literal(String.format("§6Applied §f%s §6to %s §7(§f%.1f§7 pts)",
                            ccType.name(), target.getName().getString(), ccType.points)),
                    true);
        } else {
            // The refusal reason is rebuilt after the fact from the component and checked in
            // order: immunity first, then a full 2.0 points, then a soft CC blocked by an active
            // hard tier. Anything else, or a missing component, stays unknown. For example, an
            // immune player with 2.0 points reports immune.
            PlayerCCResistanceComponent cc = LeklaiEntityComponents.CC_CONTROLLER.getNullable(target);
            String reason = "unknown";
            if (cc != null) {
                if (cc.isImmune()) {
                    reason = "immune";
                } else if (cc.getCCPoints() >= 2.0f) {
                    reason = "max points";
                } else if (cc.getCurrentTier() == PlayerCCResistanceComponent.CCTier.HARD
                        && ccType.tier == PlayerCCResistanceComponent.CCTier.SOFT) {
                    reason = "hard CC active";
                }
            }
            // Copied into an effectively final local so the message lambda can capture it.
            String finalReason = reason;
            ctx.getSource().sendFailure(
                    Component.literal(String.format("§cFailed to apply %s to %s (reason: %s)",
                            ccType.name(), target.getName().getString(), finalReason)));
        }
        return applied ? 1 : 0;
    }

    @FunctionalInterface
    private interface PlayerAction {
        int run(ServerPlayer target) throws CommandSyntaxException;
    }

    /**
     * Runs the action for each selected player and returns how many were selected, not the sum of
     * the actions' results. A reset that fails on one player still counts that player.
     */
    private static int dispatch(CommandContext<CommandSourceStack> ctx, PlayerAction action)
            throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
        for (ServerPlayer target : targets) {
            action.run(target);
        }
        return targets.size();
    }
}
