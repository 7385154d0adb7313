/*
 * Builds the "cc" command tree for inspecting and changing crowd-control state on players. The
 * info, reset and release subcommands work on the caller when no argument is given, or loop over
 * the players in a "player" argument. The apply and grab subcommands take a single "target". Every
 * handler reads the player's CC_CONTROLLER or GRAB component, which may be absent, and reports the
 * outcome to the command source. The int each handler returns is 1 or 0 for a single player, or
 * the count of players named.
 */
package com.fenrolor.leklai.common.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.component.cca.PlayerGrabComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.util.LivingEntityUtil;

import java.util.Collection;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class CCCommand {

    /**
     * The requires predicate sits on the root literal, so the whole tree, every subcommand
     * included, is reachable only when it passes.
     */
    public static LiteralArgumentBuilder<class_2168> register() {
        return class_2170.method_9247("cc")
                .requires(class_2170.method_71774(class_2170.field_31840))
                // =============== CC INFO ===============
                .then(class_2170.method_9247("info")
                        .executes(CCCommand::selfInfo)
                        .then(class_2170.method_9244("player", class_2186.method_9308())
                                .executes(CCCommand::playerInfo)))
                // =============== CC RESET ===============
                .then(class_2170.method_9247("reset")
                        .executes(CCCommand::selfReset)
                        .then(class_2170.method_9244("player", class_2186.method_9308())
                                .executes(CCCommand::playerReset)))
                // =============== CC APPLY ===============
                .then(class_2170.method_9247("apply")
                        .then(class_2170.method_9247("knockdown")
                                .then(class_2170.method_9244("target", class_2186.method_9305())
                                        .executes(ctx -> applyCC(ctx, PlayerCCResistanceComponent.CCType.KNOCKDOWN))))
                        .then(class_2170.method_9247("bound")
                                .then(class_2170.method_9244("target", class_2186.method_9305())
                                        .executes(ctx -> applyCC(ctx, PlayerCCResistanceComponent.CCType.BOUND))))
                        .then(class_2170.method_9247("float")
                                .then(class_2170.method_9244("target", class_2186.method_9305())
                                        .executes(ctx -> applyCC(ctx, PlayerCCResistanceComponent.CCType.FLOAT))))
                        .then(class_2170.method_9247("stun")
                                .then(class_2170.method_9244("target", class_2186.method_9305())
                                        .executes(ctx -> applyCC(ctx, PlayerCCResistanceComponent.CCType.STUN))))
                        .then(class_2170.method_9247("stiffness")
                                .then(class_2170.method_9244("target", class_2186.method_9305())
                                        .executes(ctx -> applyCC(ctx, PlayerCCResistanceComponent.CCType.STIFFNESS)))))
                // =============== CC GRAB ===============
                .then(class_2170.method_9247("grab")
                        .then(class_2170.method_9244("target", class_2186.method_9305())
                                .executes(CCCommand::grabTarget)))
                // =============== CC RELEASE ===============
                .then(class_2170.method_9247("release")
                        .executes(CCCommand::selfRelease)
                        .then(class_2170.method_9244("player", class_2186.method_9308())
                                .executes(CCCommand::playerRelease)));
    }

    // =================== CC INFO ===================

    private static int selfInfo(CommandContext<class_2168> context) throws CommandSyntaxException {
        // With no argument the caller must itself be a class_3222; method_9207 is the call that
        // supplies it, and its declared CommandSyntaxException passes on to the command framework.
        class_3222 player = context.getSource().method_9207();
        return showInfo(context.getSource(), player);
    }

    private static int playerInfo(CommandContext<class_2168> context) throws CommandSyntaxException {
        // The "player" argument resolves to a collection, so the result below is the number of
        // players named, whatever each showInfo reported.
        Collection<class_3222> players = class_2186.method_9312(context, "player");
        for (class_3222 player : players) {
            showInfo(context.getSource(), player);
        }
        return players.size();
    }

    /**
     * Builds one multi-line message that always starts with the player's name and then shows
     * points, tier and immunity, or a no-component line. It always returns 1, even when both
     * components are missing.
     */
    private static int showInfo(class_2168 source, class_3222 player) {
        PlayerCCResistanceComponent cc = LeklaiEntityComponents.CC_CONTROLLER.getNullable(player);
        PlayerGrabComponent grab = LeklaiEntityComponents.GRAB.getNullable(player);
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("§6%s CC Info:\n", player.method_5477().getString()));
        if (cc != null) {
            sb.append(String.format("§7CC Points: §f%.1f§7/§f2.0\n", cc.getCCPoints()));
            sb.append(String.format("§7Tier: §f%s\n", cc.getCurrentTier().name()));
            sb.append(String.format("§7Immune: §f%s", cc.isImmune() ? "§cYES" : "§aNo"));
            if (cc.isImmune()) {
                // Remaining immunity is the end tick minus player.field_6012, floored at 0: an end
                // tick of 120 with field_6012 at 100 shows 20, and at 130 it would show 0 instead
                // of -10.
                int remaining = cc.getImmunityEndTick() - player.field_6012;
                sb.append(String.format(" §7(§f%d§7 ticks remaining)", Math.max(0, remaining)));
            }
            sb.append("\n");
        } else {
            sb.append("§cNo CC component\n");
        }
        // The grab line is added only while the player is actively grabbing; a missing component
        // or an idle one adds nothing.
        if (grab != null && grab.isGrabbing()) {
            sb.append(String.format("§7Grabbing: §fentity %d §7(§f%d§7 ticks left)\n",
                    grab.getVictimId(), grab.getRemainingTicks()));
        }
        // Each section above ends with a newline, and trim() drops the last one so the message has
        // no blank final line.
        source.method_9226(() -> class_2561.method_43470(sb.toString().trim()), false);
        return 1;
    }

    // =================== CC RESET ===================

    private static int selfReset(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        return resetCC(context.getSource(), player);
    }

    private static int playerReset(CommandContext<class_2168> context) throws CommandSyntaxException {
        Collection<class_3222> players = class_2186.method_9312(context, "player");
        for (class_3222 player : players) {
            resetCC(context.getSource(), player);
        }
        return players.size();
    }

    /**
     * Returns 0 with an error when the component is missing. Otherwise it clears the component and
     * reports the values it had before.
     */
    private static int resetCC(class_2168 source, class_3222 player) {
        PlayerCCResistanceComponent cc = LeklaiEntityComponents.CC_CONTROLLER.getNullable(player);
        if (cc == null) {
            source.method_9213(class_2561.method_43470("§cNo CC component on " + player.method_5477().getString()));
            return 0;
        }
        // The old points and immunity are read before reset(), because afterwards the component no
        // longer holds them.
        float oldPoints = cc.getCCPoints();
        boolean wasImmune = cc.isImmune();
        cc.reset();
        source.method_9226(() -> class_2561.method_43470(String.format(
                "§6Reset CC for %s §7(was §f%.1f§7 pts, immune=§f%s§7)",
                player.method_5477().getString(), oldPoints, wasImmune)), true);
        return 1;
    }

    // =================== CC APPLY ===================

    private static int applyCC(CommandContext<class_2168> context, PlayerCCResistanceComponent.CCType type) throws CommandSyntaxException {
        // Unlike the info, reset and release subcommands, apply reads "target" as a single
        // class_3222, so exactly one player is affected.
        class_3222 target = class_2186.method_9315(context, "target");
        class_3222 attacker = context.getSource().method_44023(); // nullable
        // Whether CC was applied is decided entirely inside LivingEntityUtil.CC.apply, and only
        // that boolean drives the messages below.
        boolean applied = LivingEntityUtil.CC.apply(target, attacker, type);
        if (applied) {
            context.getSource().method_9226(() -> class_2561.method_43470(String.format(
                            "§6Applied §f%s §6to %s §7(§f%.1f§7 pts)",
                            type.name(), target.method_5477().getString(), type.points)),
                    true);
        } else {
            // The failure reason is worked out afterwards from the target's component state,
            // checked in this order: immune, then points at or above 2.0, then a HARD tier
            // blocking a SOFT type. If no check matches or the component is missing, the reason
            // stays "unknown".
            PlayerCCResistanceComponent cc = LeklaiEntityComponents.CC_CONTROLLER.getNullable(target);
            String reason = "unknown";
            if (cc != null) {
                if (cc.isImmune()) {
                    reason = "immune";
                } else if (cc.getCCPoints() >= 2.0f) {
                    reason = "max points";
                } else if (cc.getCurrentTier() == PlayerCCResistanceComponent.CCTier.HARD
                        && type.tier == PlayerCCResistanceComponent.CCTier.SOFT) {
                    reason = "hard CC active";
                }
            }
            // `reason` is reassigned above, so it cannot be used in the lambda scope; this is the
            // final copy for the message.
            String finalReason = reason;
            context.getSource().method_9213(class_2561.method_43470(String.format(
                    "§cFailed to apply %s to %s (reason: %s)",
                    type.name(), target.method_5477().getString(), finalReason)));
        }
        return applied ? 1 : 0;
    }

    // =================== CC GRAB ===================

    private static int grabTarget(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 grabber = context.getSource().method_9207();
        class_3222 target = class_2186.method_9315(context, "target");
        // Reference comparison, because both values are player objects resolved for this one
        // command; grabbing yourself is refused before any CC logic runs.
        if (grabber == target) {
            context.getSource().method_9213(class_2561.method_43470("§cCannot grab yourself"));
            return 0;
        }
        // Duration 0 means infinite
        boolean applied = LivingEntityUtil.CC.applyGrab(grabber, target, new class_243(0, 0, 0.8), 0, null, Leklai.id("grab"));
        if (applied) {
            context.getSource().method_9226(() -> class_2561.method_43470(String.format(
                            "§6Grabbing %s §7(infinite duration, use §f/leklai cc release§7 to stop)",
                            target.method_5477().getString())),
                    true);
        } else {
            context.getSource().method_9213(class_2561.method_43470(String.format(
                    "§cFailed to grab %s (CC blocked or no component)",
                    target.method_5477().getString())));
        }

        // Returns 1 only when applyGrab reported success; the failure message does not separate a
        // blocked CC from a missing component.
        return applied ? 1 : 0;
    }

    // =================== CC RELEASE ===================

    private static int selfRelease(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        return releaseAll(context.getSource(), player);
    }

    private static int playerRelease(CommandContext<class_2168> context) throws CommandSyntaxException {
        Collection<class_3222> players = class_2186.method_9312(context, "player");
        for (class_3222 player : players) {
            releaseAll(context.getSource(), player);
        }
        return players.size();
    }

    private static int releaseAll(class_2168 source, class_3222 player) {
        // `released` only becomes true through the grab check, so the grab component is the only
        // hold this method looks at.
        boolean released = false;
        // Release grab (if grabbing)
        PlayerGrabComponent grab = LeklaiEntityComponents.GRAB.getNullable(player);
        // With no component, or a component that is not grabbing, nothing is released and the
        // error branch below runs.
        if (grab != null && grab.isGrabbing()) {
            LivingEntityUtil.CC.releaseGrab(player);
            released = true;
        }
        if (released) {
            source.method_9226(() -> class_2561.method_43470(String.format(
                    "§6Released all holds for %s", player.method_5477().getString())), true);
        } else {
            source.method_9213(class_2561.method_43470(String.format(
                    "§c%s is not grabbing anyone", player.method_5477().getString())));
        }
        // Like the other single-player handlers, this returns 1 on success and 0 otherwise;
        // playerRelease ignores that value and returns the size of the collection.
        return released ? 1 : 0;
    }
}
