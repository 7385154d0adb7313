/*
 * Defines the /party command tree and routes each subcommand to PartyManager, turning its boolean
 * outcome into the integer result that Brigadier expects, where 1 means success and 0 means
 * failure. Each handler resolves the calling player from the command source and, where needed, a
 * target from the "player" argument, then delegates; the only logic kept here is the list and help
 * text formatting. All party state lives in PartyManager and Party, so this class holds no state
 * of its own.
 */
package com.fenrolor.leklai.common.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.fenrolor.leklai.system.party.Party;
import com.fenrolor.leklai.system.party.PartyManager;

import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Only static members are used, so the class is never instantiated for its behaviour; register
 * must be called and its builder attached to a dispatcher before any subcommand runs.
 */
public final class PartyCommand {
    
    
    /**
     * Returns an unregistered builder whose literal children each map to one handler; create has
     * both a bare form and a form with a name argument, so both paths must stay wired.
     */
    public static LiteralArgumentBuilder<class_2168> register() {
        return class_2170.method_9247("party")
            .then(class_2170.method_9247("create")
                .executes(PartyCommand::createPartyDefault)
                .then(class_2170.method_9244("name", StringArgumentType.greedyString())
                    .executes(PartyCommand::createPartyWithName)))
            .then(class_2170.method_9247("invite")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .executes(PartyCommand::invitePlayer)))
            .then(class_2170.method_9247("accept")
                .executes(PartyCommand::acceptInvite))
            .then(class_2170.method_9247("decline")
                .executes(PartyCommand::declineInvite))
            .then(class_2170.method_9247("leave")
                .executes(PartyCommand::leaveParty))
            .then(class_2170.method_9247("kick")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .executes(PartyCommand::kickPlayer)))
            .then(class_2170.method_9247("transfer")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .executes(PartyCommand::transferLeadership)))
            .then(class_2170.method_9247("disband")
                .executes(PartyCommand::disbandParty))
            .then(class_2170.method_9247("list")
                .executes(PartyCommand::listParty))
            .then(class_2170.method_9247("help")
                .executes(PartyCommand::showHelp));
    }
    
    /**
     * Leaves the name choice to PartyManager; any exception from resolving the player propagates
     * to the dispatcher instead of returning 0.
     */
    private static int createPartyDefault(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        return PartyManager.createParty(player) ? 1 : 0;
    }
    
    private static int createPartyWithName(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        String name = StringArgumentType.getString(context, "name");
        return PartyManager.createParty(player, name) ? 1 : 0;
    }
    
    private static int invitePlayer(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        // Resolves the target through the argument type, so an unknown or invalid player name
        // fails here before PartyManager is consulted.
        class_3222 target = class_2186.method_9315(context, "player");
        return PartyManager.invitePlayer(player, target) ? 1 : 0;
    }
    
    private static int acceptInvite(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        return PartyManager.acceptInvite(player) ? 1 : 0;
    }
    
    private static int declineInvite(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        return PartyManager.declineInvite(player) ? 1 : 0;
    }
    
    private static int leaveParty(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        return PartyManager.leaveParty(player) ? 1 : 0;
    }
    
    private static int kickPlayer(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        class_3222 target = class_2186.method_9315(context, "player");
        return PartyManager.kickPlayer(player, target) ? 1 : 0;
    }
    
    private static int transferLeadership(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        class_3222 target = class_2186.method_9315(context, "player");
        return PartyManager.transferLeadership(player, target) ? 1 : 0;
    }
    
    private static int disbandParty(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        return PartyManager.disbandParty(player) ? 1 : 0;
    }
    
    /**
     * Builds the whole roster into one multi-line message so it arrives as a single chat entry;
     * returns 0 only when the caller has no party.
     */
    private static int listParty(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        Party party = PartyManager.getPlayerParty(player);
        
        if (party == null) {
            player.method_64398(class_2561.method_43470("You are not in a party.").method_27692(class_124.field_1061));
            return 0;
        }
        
        StringBuilder sb = new StringBuilder();
        // With section-sign colour codes, a party with two members and a cap of four renders a
        // header like "Name (2/4):".
        sb.append("§6").append(party.getName()).append(" §7(").append(party.getMemberCount()).append("/").append(Party.maxPartySize).append("):\n");
        
        for (UUID memberId : party.getMembers()) {
            // Members are stored by UUID, so each is looked up among connected players; a null
            // result means offline, and the raw UUID is shown because no name is available.
            class_3222 member = context.getSource().method_9211().method_3760().method_14602(memberId);
            String name = member != null ? member.method_5477().getString() : memberId.toString();
            boolean isLeader = party.isLeader(memberId);
            boolean isOnline = member != null;
            
            // The leader and online markers are independent, so an offline leader gets both the
            // star prefix and the "(Offline)" suffix.
            sb.append(isLeader ? "§e★ " : "§7• ");
            sb.append(isOnline ? "§a" : "§8");
            sb.append(name);
            if (isLeader) sb.append(" §7(Leader)");
            if (!isOnline) sb.append(" §7(Offline)");
            sb.append("\n");
        }
        
        // Trimming drops the newline appended after the last member, which would otherwise leave
        // an empty trailing line.
        player.method_64398(class_2561.method_43470(sb.toString().trim()));
        return 1;
    }
    
    /**
     * Unlike the other handlers it never resolves a player, so it works from any command source
     * and always returns 1.
     */
    private static int showHelp(CommandContext<class_2168> context) {
        context.getSource().method_9226(() -> 
            class_2561.method_43470(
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
