/*
 * Server-side party logic over a party-data component held on the server scoreboard. Each public
 * operation fetches that component and runs its checks in order. On the first failure it sends the
 * acting player a colored chat message and returns false. Otherwise it changes the component's
 * state, tells online members and pushes a sync packet. A missing server or component makes
 * operations return false or null with no message. tick must be called repeatedly so invites
 * expire and, on every twentieth call, every party is resynced to its online members.
 */
package com.fenrolor.leklai.feature.party;

import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.component.cca.PlayerPartyDataComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.init.cca.LeklaiScoreboardComponents;
import com.fenrolor.leklai.common.init.impl.LeklaiClassesSkill;
import com.fenrolor.leklai.common.network.client.SendPartyInvitePayloadS2C;
import com.fenrolor.leklai.common.network.client.SendPartySyncPayloadS2C;
import com.fenrolor.leklai.feature.classskill.novice.passive.BasicPassiveSkill;
import com.fenrolor.leklai.feature.playerclass.PlayerClass;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/**
 * Manages party operations and state
 */
public final class PartyManager {
    private PartyManager() {}

    /**
     * Number of tick calls between full resyncs of all parties.
     */
    private static final int SYNC_INTERVAL_TICKS = 20;

    /**
     * Static, so it is shared by every server passed to tick; it counts from 0 up to
     * SYNC_INTERVAL_TICKS and then resets.
     */
    private static int tickCounter = 0;

    @Nullable
    private static PlayerPartyDataComponent getPartyData(MinecraftServer server) {
        // A null server, or a scoreboard without the component, yields null, which every caller
        // treats as nothing to do.
        if (server == null) return null;
        ServerScoreboard scoreboard = server.getScoreboard();
        return LeklaiScoreboardComponents.PARTY_DATA.getNullable(scoreboard);
    }

    public static void tick(MinecraftServer server) {
        PlayerPartyDataComponent data = getPartyData(server);
        if (data == null) return;

        // Expiry runs on every call, before the counter check, so invites age even between
        // resyncs.
        data.tickExpireInvites();

        tickCounter++;
        // Example: calls 1 through 19 leave the counter at 1..19; the 20th call reaches 20, resets
        // it to 0 and resyncs, so with one call per server tick a sync happens every 20 ticks.
        if (tickCounter >= SYNC_INTERVAL_TICKS) {
            tickCounter = 0;
            syncAllParties(server, data);
        }
    }

    /**
     * Each party is snapshotted separately; a party with no online members still builds a snapshot
     * but sends no packet.
     */
    private static void syncAllParties(MinecraftServer server, PlayerPartyDataComponent data) {
        for (Party party : data.getAllParties()) {
            syncPartyToMembers(party, server);
        }
    }

    @Nullable
    public static Party getParty(MinecraftServer server, UUID partyId) {
        PlayerPartyDataComponent data = getPartyData(server);
        return data != null ? data.getParty(partyId) : null;
    }

    @Nullable
    public static Party getPlayerParty(ServerPlayer player) {
        PlayerPartyDataComponent data = getPartyData(player.level().getServer());
        return data != null ? data.getPlayerParty(player.getUUID()) : null;
    }

    @Nullable
    public static Party getPlayerParty(UUID playerId, MinecraftServer server) {
        PlayerPartyDataComponent data = getPartyData(server);
        return data != null ? data.getPlayerParty(playerId) : null;
    }

    public static boolean isInParty(ServerPlayer player) {
        PlayerPartyDataComponent data = getPartyData(player.level().getServer());
        return data != null && data.isInParty(player.getUUID());
    }

    /**
     * Checks run in order: skill gate, existing membership, then creation, and only the first
     * failure is reported. The name is used as given, with no length or uniqueness check here.
     */
    public static boolean createParty(ServerPlayer leader, String partyName) {
        MinecraftServer server = leader.level().getServer();
        PlayerPartyDataComponent data = getPartyData(server);
        if (data == null) return false;

        // The threshold is decided by BasicPassiveSkill.canCreateParty, while the level in the
        // message is separate literal text, so the two must be changed together.
        if (!BasicPassiveSkill.canCreateParty(LeklaiEntityComponents.PLAYER_CLASS.get(leader).getSkillLevel(LeklaiClassesSkill.BASIC_SKILL.id()))) {
            leader.sendSystemMessage(Component.literal("You need Basic Skill level 7 to create a party.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }
        if (data.isInParty(leader.getUUID())) {
            leader.sendSystemMessage(Component.literal("You are already in a party.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        Party party = data.createParty(leader.getUUID(), partyName);
        // A null result from the data component is reported only as a generic failure.
        if (party == null) {
            leader.sendSystemMessage(Component.literal("Failed to create party.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        leader.sendSystemMessage(Component.literal("Party '" + partyName + "' created! Use /party invite <player> to invite others.")
                .withStyle(ChatFormatting.GREEN));
        // Syncing at once lets the leader's client show the new party without waiting for the
        // periodic resync.
        syncPartyToMembers(party, server);
        return true;
    }

    /**
     * Default name is the leader's display name plus "'s Party", e.g. a leader named X gets "X's
     * Party".
     */
    public static boolean createParty(ServerPlayer leader) {
        return createParty(leader, leader.getName().getString() + "'s Party");
    }

    public static boolean disbandParty(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        PlayerPartyDataComponent data = getPartyData(server);
        if (data == null) return false;

        Party party = data.getPlayerParty(player.getUUID());
        if (party == null) {
            player.sendSystemMessage(Component.literal("You are not in a party.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        // Non-leaders are refused before anything is notified or removed.
        if (!party.isLeader(player.getUUID())) {
            player.sendSystemMessage(Component.literal("Only the party leader can disband the party.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        // Members are notified and sent the empty sync while the party still exists, because the
        // member list is read from it before data.disbandParty removes it; offline members get
        // neither.
        for (UUID memberId : party.getMembers()) {
            ServerPlayer member = server.getPlayerList().getPlayer(memberId);
            if (member != null) {
                member.sendSystemMessage(Component.literal("The party has been disbanded.")
                        .withStyle(ChatFormatting.YELLOW));
                syncPartyRemoved(member);
            }
        }

        data.disbandParty(party.getPartyId());
        return true;
    }

    /**
     * The order of checks decides which error the inviter sees: inviter's party, leadership,
     * capacity, target's skill level, target's existing party, an existing invite, then storing
     * the invite.
     */
    public static boolean invitePlayer(ServerPlayer inviter, ServerPlayer target) {
        MinecraftServer server = inviter.level().getServer();
        PlayerPartyDataComponent data = getPartyData(server);
        if (data == null) return false;

        Party party = data.getPlayerParty(inviter.getUUID());
        if (party == null) {
            inviter.sendSystemMessage(Component.literal("You are not in a party. Use /party create first.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        if (!party.isLeader(inviter.getUUID())) {
            inviter.sendSystemMessage(Component.literal("Only the party leader can invite players.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        // Capacity is checked here and again in acceptInvite, since the party can fill between
        // invite and accept.
        if (party.isFull()) {
            inviter.sendSystemMessage(Component.literal("The party is full (max " + Party.maxPartySize + " members).")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        UUID targetId = target.getUUID();
        int targetBasicLevel = LeklaiEntityComponents.PLAYER_CLASS.get(target).getSkillLevel(LeklaiClassesSkill.BASIC_SKILL.id());
        if (!BasicPassiveSkill.canJoinParty(targetBasicLevel)) {
            inviter.sendSystemMessage(Component.literal(target.getName().getString() + " needs Basic Skill level 5 to join a party.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        if (data.isInParty(targetId)) {
            inviter.sendSystemMessage(Component.literal(target.getName().getString() + " is already in a party.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        // Blocks a second invite to the same target while this party's invite to them is still
        // pending.
        if (party.hasPendingInvite(targetId, server)) {
            inviter.sendSystemMessage(Component.literal(target.getName().getString() + " already has a pending invite.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        // The invite is stored before any message or packet goes out, so a failed store sends
        // nothing to the target.
        if (!data.addPendingInvite(targetId, party.getPartyId())) {
            inviter.sendSystemMessage(Component.literal("Failed to send invite.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        inviter.sendSystemMessage(Component.literal("Invited " + target.getName().getString() + " to the party.")
                .withStyle(ChatFormatting.GREEN));

        // The target gets both this invite packet, carrying the inviter's UUID and name, and the
        // chat message below.
        SendPartyInvitePayloadS2C.send(target, inviter.getUUID(), inviter.getName().getString(), 60);

        target.sendSystemMessage(Component.literal(inviter.getName().getString() + " invited you to join their party '" + party.getName() + "'. Use /party accept or /party decline.")
                .withStyle(ChatFormatting.GOLD));
        return true;
    }

    /**
     * Every failure after a pending invite is found also deletes that invite, so an unusable
     * invite does not linger.
     */
    public static boolean acceptInvite(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        PlayerPartyDataComponent data = getPartyData(server);
        if (data == null) return false;

        UUID playerId = player.getUUID();
        UUID partyId = data.getPendingInvitePartyId(playerId);
        if (partyId == null) {
            player.sendSystemMessage(Component.literal("You don't have any pending party invites.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        Party party = data.getParty(partyId);
        // Covers both a party that no longer exists and an invite the party no longer reports as
        // pending.
        if (party == null || !party.hasPendingInvite(playerId, server)) {
            data.removePendingInvite(playerId);
            player.sendSystemMessage(Component.literal("The invite has expired or the party no longer exists.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        if (party.isFull()) {
            data.removePendingInvite(playerId);
            player.sendSystemMessage(Component.literal("The party is now full.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        // Joining another party after the invite was sent also voids it.
        if (data.isInParty(playerId)) {
            data.removePendingInvite(playerId);
            player.sendSystemMessage(Component.literal("You are already in a party.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        // The skill gate is evaluated again at accept time, separately from the check made when
        // the invite was sent.
        int basicLevel = LeklaiEntityComponents.PLAYER_CLASS.get(player).getSkillLevel(LeklaiClassesSkill.BASIC_SKILL.id());
        if (!BasicPassiveSkill.canJoinParty(basicLevel)) {
            data.removePendingInvite(playerId);
            player.sendSystemMessage(Component.literal("You need Basic Skill level 5 to join a party.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        // The member is added first; the factory below gives the joining player their own message
        // and every other online member a join notice.
        data.addMemberToParty(partyId, playerId);

        notifyMembers(party, server, memberId -> {
            if (memberId.equals(playerId)) {
                return Component.literal("You joined the party '" + party.getName() + "'.")
                        .withStyle(ChatFormatting.GREEN);
            }
            return Component.literal(player.getName().getString() + " joined the party.")
                    .withStyle(ChatFormatting.GREEN);
        });

        syncPartyToMembers(party, server);
        return true;
    }

    /**
     * Declining needs only a stored invite; unlike acceptInvite it does not ask the party whether
     * the invite is still pending.
     */
    public static boolean declineInvite(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        PlayerPartyDataComponent data = getPartyData(server);
        if (data == null) return false;

        UUID playerId = player.getUUID();
        UUID partyId = data.getPendingInvitePartyId(playerId);
        if (partyId == null) {
            player.sendSystemMessage(Component.literal("You don't have any pending party invites.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        Party party = data.getParty(partyId);
        // The invite is removed whether or not the party still exists; the leader is told only
        // when both the party and an online leader are found.
        data.removePendingInvite(playerId);

        if (party != null) {
            ServerPlayer leader = server.getPlayerList().getPlayer(party.getLeaderId());
            if (leader != null) {
                leader.sendSystemMessage(Component.literal(player.getName().getString() + " declined your party invite.")
                        .withStyle(ChatFormatting.YELLOW));
            }
        }

        player.sendSystemMessage(Component.literal("You declined the party invite.")
                .withStyle(ChatFormatting.YELLOW));
        return true;
    }

    /**
     * A leader may leave too; removal is left to the data component, and any leadership change is
     * detected afterwards by comparing wasLeader with the refreshed party.
     */
    public static boolean leaveParty(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        PlayerPartyDataComponent data = getPartyData(server);
        if (data == null) return false;

        UUID playerId = player.getUUID();
        Party party = data.getPlayerParty(playerId);
        if (party == null) {
            player.sendSystemMessage(Component.literal("You are not in a party.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        // Captured before removal, because afterwards the player is no longer a member.
        boolean wasLeader = party.isLeader(playerId);
        data.removeMemberFromParty(playerId);

        player.sendSystemMessage(Component.literal("You left the party.")
                .withStyle(ChatFormatting.YELLOW));

        // The leaving player's client gets the empty sync regardless of whether the party
        // survives.
        syncPartyRemoved(player);

        // Looked up again by id so the messages and sync use the state after removal; null or
        // empty means nobody is left to notify or sync.
        party = data.getParty(party.getPartyId());
        if (party != null && !party.isEmpty()) {
            for (UUID memberId : party.getMembers()) {
                ServerPlayer member = server.getPlayerList().getPlayer(memberId);
                if (member != null) {
                    member.sendSystemMessage(Component.literal(player.getName().getString() + " left the party.")
                            .withStyle(ChatFormatting.YELLOW));
                    // Example: if the old leader leaves and the refreshed party names member B as
                    // leader, B gets both the leave notice and the promotion notice, while others
                    // get only the leave notice.
                    if (wasLeader && party.isLeader(memberId)) {
                        member.sendSystemMessage(Component.literal("You are now the party leader.")
                                .withStyle(ChatFormatting.GOLD));
                    }
                }
            }
            syncPartyToMembers(party, server);
        }
        return true;
    }

    /**
     * Only the leader can kick, never themselves, and only a member of their own party.
     */
    public static boolean kickPlayer(ServerPlayer kicker, ServerPlayer target) {
        MinecraftServer server = kicker.level().getServer();
        PlayerPartyDataComponent data = getPartyData(server);
        if (data == null) return false;

        UUID kickerId = kicker.getUUID();
        UUID targetId = target.getUUID();

        Party party = data.getPlayerParty(kickerId);
        if (party == null) {
            kicker.sendSystemMessage(Component.literal("You are not in a party.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        if (!party.isLeader(kickerId)) {
            kicker.sendSystemMessage(Component.literal("Only the party leader can kick members.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        // The leader is also a member, so without this check the membership test below would let
        // them kick themselves.
        if (kickerId.equals(targetId)) {
            kicker.sendSystemMessage(Component.literal("You cannot kick yourself. Use /party leave instead.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        if (!party.isMember(targetId)) {
            kicker.sendSystemMessage(Component.literal(target.getName().getString() + " is not in your party.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        data.removeMemberFromParty(targetId);

        target.sendSystemMessage(Component.literal("You have been kicked from the party.")
                .withStyle(ChatFormatting.RED));

        // The kicked player's client is sent the empty sync directly.
        syncPartyRemoved(target);

        notifyMembers(party, server, memberId -> {
            // Returning null makes notifyMembers skip the kicked player if they still appear in
            // the member list.
            if (memberId.equals(targetId)) return null;
            return Component.literal(target.getName().getString() + " was kicked from the party.")
                    .withStyle(ChatFormatting.YELLOW);
        });

        syncPartyToMembers(party, server);
        return true;
    }

    public static boolean transferLeadership(ServerPlayer leader, ServerPlayer newLeader) {
        MinecraftServer server = leader.level().getServer();
        PlayerPartyDataComponent data = getPartyData(server);
        if (data == null) return false;

        UUID leaderId = leader.getUUID();
        UUID newLeaderId = newLeader.getUUID();

        Party party = data.getPlayerParty(leaderId);
        if (party == null) {
            leader.sendSystemMessage(Component.literal("You are not in a party.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        if (!party.isLeader(leaderId)) {
            leader.sendSystemMessage(Component.literal("Only the party leader can transfer leadership.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        // Membership is checked before the self case; the leader is a member, so naming themselves
        // passes here and reaches the already-the-leader message.
        if (!party.isMember(newLeaderId)) {
            leader.sendSystemMessage(Component.literal(newLeader.getName().getString() + " is not in your party.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        if (leaderId.equals(newLeaderId)) {
            leader.sendSystemMessage(Component.literal("You are already the leader.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        data.transferLeadership(party.getPartyId(), newLeaderId);

        // The factory ignores the UUID, so every online member gets the same announcement.
        notifyMembers(party, server, memberId ->
                Component.literal(newLeader.getName().getString() + " is now the party leader.")
                        .withStyle(ChatFormatting.GOLD));

        syncPartyToMembers(party, server);
        return true;
    }

    /**
     * Builds one snapshot of all members and sends the same payload to each online member; offline
     * members appear in it as placeholders but receive nothing.
     */
    public static void syncPartyToMembers(Party party, MinecraftServer server) {
        List<PartyMemberData> memberDataList = party.getMembers().stream()
                .map(memberId -> {
                    ServerPlayer member = server.getPlayerList().getPlayer(memberId);
                    if (member != null) {
                        // Defaults kept when the class component, current class or resource type
                        // is missing.
                        float resource = 0;
                        float maxResource = 0;
                        int resourceColor = 0xFFFFFFFF;

                        PlayerClassComponent classComp = LeklaiEntityComponents.PLAYER_CLASS.getNullable(member);
                        if (classComp != null) {
                            resource = classComp.getCurrentResource();
                            maxResource = classComp.getMaxResource();
                            PlayerClass cls = classComp.getCurrentClass();
                            // Color comes from the class's primary resource only when both a class
                            // and a resource type are set; otherwise it stays 0xFFFFFFFF.
                            if (cls != null && classComp.getResourceType() != null) {
                                resourceColor = cls.getPrimaryResource(member.level().registryAccess()).color();
                            }
                        }

                        // Position is getOnPos, the block the player stands on, and the dimension
                        // is sent as its identifier.
                        return new PartyMemberData(
                                memberId,
                                member.getName().getString(),
                                member.getHealth(),
                                member.getMaxHealth(),
                                resource,
                                maxResource,
                                resourceColor,
                                member.getOnPos(),
                                member.level().dimension().identifier()
                        );
                    }
                    // Offline placeholder: name "Offline", 0 of 20 health, zero resource, the
                    // default color, the origin block position and a placeholder identifier.
                    return new PartyMemberData(
                            memberId,
                            "Offline",
                            0,
                            20,
                            0,
                            0,
                            0xFFFFFFFF,
                            BlockPos.ZERO,
                            Identifier.fromNamespaceAndPath("", "")
                    );
                })
                .toList();

        // Wrapped in Optional.of as the party-present form, unlike the empty packet sent by
        // sendEmpty on removal.
        SendPartySyncPayloadS2C payload = new SendPartySyncPayloadS2C(Optional.of(
                new SendPartySyncPayloadS2C.PartyData(
                        party.getPartyId(),
                        party.getLeaderId(),
                        party.getName(),
                        memberDataList
                )));

        for (UUID memberId : party.getMembers()) {
            ServerPlayer member = server.getPlayerList().getPlayer(memberId);
            if (member != null) {
                SendPartySyncPayloadS2C.send(member, payload);
            }
        }
    }

    /**
     * Called after leaving, being kicked or a disband, for that player only.
     */
    private static void syncPartyRemoved(ServerPlayer player) {
        SendPartySyncPayloadS2C.sendEmpty(player);
    }

    /**
     * Offline members are skipped, and a null from the factory skips that member, so callers can
     * tailor or suppress the message per UUID.
     */
    private static void notifyMembers(Party party, MinecraftServer server, Function<UUID, Component> messageFactory) {
        for (UUID memberId : party.getMembers()) {
            ServerPlayer member = server.getPlayerList().getPlayer(memberId);
            if (member != null) {
                Component message = messageFactory.apply(memberId);
                if (message != null) {
                    member.sendSystemMessage(message);
                }
            }
        }
    }
}
