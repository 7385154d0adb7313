/*
 * Builds the Brigadier tree for the "party" command and routes each subcommand to a PartyManager
 * call. Nearly every handler first resolves the executing player, so those subcommands fail when
 * run from a source that is not a player. They pass that player, plus a resolved target where
 * there is one, to a static PartyManager method and turn its boolean into a command result of 1 or
 * 0. Only "list" and "help" build their own output: "list" reads a Party from PartyManager and
 * formats a roster, and "help" sends fixed text.
 */
package com.fenrolor.leklai.common.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.fenrolor.leklai.feature.party.Party;
import com.fenrolor.leklai.feature.party.PartyManager;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Party management commands.
 *
 * <p>Commands:
 * <ul>
 *   <li>/party create [name] - Create a new party</li>
 *   <li>/party invite &lt;player&gt; - Invite a player</li>
 *   <li>/party accept - Accept pending invite</li>
 *   <li>/party decline - Decline pending invite</li>
 *   <li>/party leave - Leave current party</li>
 *   <li>/party kick &lt;player&gt; - Kick a member (leader only)</li>
 *   <li>/party transfer &lt;player&gt; - Transfer leadership</li>
 *   <li>/party disband - Disband party (leader only)</li>
 *   <li>/party list - Show party members</li>
 *   <li>/party help - Show command help</li>
 * </ul>
 */
public final class PartyCommand {

    /**
     * Returns the root literal builder, not a registered node, so the caller must hand it to a
     * dispatcher. The "create" branch has two executions: the bare literal uses the default name,
     * and the greedy "name" argument takes the rest of the input, spaces included. "invite",
     * "kick" and "transfer" use EntityArgument.player(), so their selector must resolve to exactly
     * one player.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> register() {
        return Commands.literal("party")
                .then(Commands.literal("create")
                        .executes(PartyCommand::createPartyDefault)
                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                .executes(PartyCommand::createPartyWithName)))
                .then(Commands.literal("invite")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(PartyCommand::invitePlayer)))
                .then(Commands.literal("accept")
                        .executes(PartyCommand::acceptInvite))
                .then(Commands.literal("decline")
                        .executes(PartyCommand::declineInvite))
                .then(Commands.literal("leave")
                        .executes(PartyCommand::leaveParty))
                .then(Commands.literal("kick")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(PartyCommand::kickPlayer)))
                .then(Commands.literal("transfer")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(PartyCommand::transferLeadership)))
                .then(Commands.literal("disband")
                        .executes(PartyCommand::disbandParty))
                .then(Commands.literal("list")
                        .executes(PartyCommand::listParty))
                .then(Commands.literal("help")
                        .executes(PartyCommand::showHelp));
    }

    /**
     * getPlayerOrException throws a command syntax error when the source is not a player, so the
     * console cannot create a party.
     */
    private static int createPartyDefault(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // The boolean from PartyManager is mapped to 1 on success and 0 on failure; Brigadier
        // reports this int as the command's result count.
        return PartyManager.createParty(player) ? 1 : 0;
    }

    private static int createPartyWithName(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // Because the argument is greedy, "/party create My Cool Group" yields the whole string
        // "My Cool Group" as the name.
        String name = StringArgumentType.getString(context, "name");
        return PartyManager.createParty(player, name) ? 1 : 0;
    }

    private static int invitePlayer(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // getPlayer resolves the selector and throws if it matches no player or more than one, so
        // PartyManager always receives a single non-null target.
        ServerPlayer target = EntityArgument.getPlayer(context, "player");
        return PartyManager.invitePlayer(player, target) ? 1 : 0;
    }

    private static int acceptInvite(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        return PartyManager.acceptInvite(player) ? 1 : 0;
    }

    private static int declineInvite(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        return PartyManager.declineInvite(player) ? 1 : 0;
    }

    private static int leaveParty(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        return PartyManager.leaveParty(player) ? 1 : 0;
    }

    private static int kickPlayer(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        ServerPlayer target = EntityArgument.getPlayer(context, "player");
        return PartyManager.kickPlayer(player, target) ? 1 : 0;
    }

    private static int transferLeadership(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        ServerPlayer target = EntityArgument.getPlayer(context, "player");
        return PartyManager.transferLeadership(player, target) ? 1 : 0;
    }

    private static int disbandParty(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        return PartyManager.disbandParty(player) ? 1 : 0;
    }

    private static int listParty(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // A null party means the player belongs to no party; that case gets a red message and
        // result 0.
        Party party = PartyManager.getPlayerParty(player);

        if (party == null) {
            player.sendSystemMessage(Component.literal("You are not in a party.")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }

        StringBuilder sb = new StringBuilder();
        // The header shows the party name and the fill level, for example "(3/5)" with three
        // members and a maxPartySize of 5. The size limit is read from a static field on Party, so
        // it is the same for every party.
        sb.append("§6").append(party.getName())
          .append(" §7(").append(party.getMemberCount()).append("/").append(Party.maxPartySize).append("):\n");

        for (UUID memberId : party.getMembers()) {
            // Members are stored by UUID, and the lookup only finds players who are currently
            // online; it returns null for anyone else.
            ServerPlayer member = context.getSource().getServer().getPlayerList().getPlayer(memberId);
            // An offline member's name is not available from the player list, so the raw UUID
            // string is shown in its place.
            String name = member != null ? member.getName().getString() : memberId.toString();
            boolean isLeader = party.isLeader(memberId);
            boolean isOnline = member != null;

            // Each line starts with a star marker for the leader and a bullet for other members,
            // and its color code depends on online state; the leader and offline tags can both
            // appear on the same line.
            sb.append(isLeader ? "§e★ " : "§7• ");
            sb.append(isOnline ? "§a" : "§8");
            sb.append(name);
            if (isLeader) sb.append(" §7(Leader)");
            if (!isOnline) sb.append(" §7(Offline)");
            sb.append("\n");
        }

        // trim drops the newline appended after the last member, so the message does not end with
        // a blank line.
        player.sendSystemMessage(Component.literal(sb.toString().trim()));
        return 1;
    }

    /**
     * Unlike the other handlers, this one never resolves a player, so it also works from the
     * console. The false argument to sendSuccess keeps the text from being broadcast to operators.
     */
    private static int showHelp(CommandContext<CommandSourceStack> context) {
        context.getSource().sendSuccess(() -> Component.literal(
                "§6Party Commands:\n" +
                "§7/party create [name] §8- Create a new party\n" +
                "§7/party invite <player> §8- Invite a player\n" +
                "§7/party accept §8- Accept pending invite\n" +
                "§7/party decline §8- Decline pending invite\n" +
                "§7/party leave §8- Leave current party\n" +
                "§7/party kick <player> §8- Kick a member (leader)\n" +
                "§7/party transfer <player> §8- Transfer leadership\n" +
                "§7/party disband §8- Disband party (leader)\n" +
                "§7/party list §8- Show party members"
        ), false);
        return 1;
    }
}
