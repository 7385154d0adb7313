/*
 * Runs every party action on the server and keeps members' clients up to date, with all party,
 * membership and invite state held in one PlayerPartyDataComponent read from the scoreboard on
 * each call. Action methods take the acting player and reach the server through that player's
 * world. They then run a chain of checks, each of which messages the player and returns false on
 * failure, before changing the component and pushing updates. Clients are updated two ways:
 * syncPartyToMembers sends one full snapshot to every online member, and syncPartyRemoved sends
 * the empty form to a player who has left. tick drives invite expiry and a resync of every party
 * every SYNC_INTERVAL_TICKS calls. The range query at the end uses PartyUtil for its dimension and
 * squared distance checks.
 */
package com.fenrolor.leklai.system.party;

import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.component.cca.PlayerPartyDataComponent;
import com.fenrolor.leklai.common.component.living.ResourceTypeData;
import com.fenrolor.leklai.common.init.ModClassesSkill;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.init.cca.LeklaiScoreboardComponents;
import com.fenrolor.leklai.common.network.client.PartyInvitePayloadS2C;
import com.fenrolor.leklai.common.network.client.PartySyncPayloadS2C;
import com.fenrolor.leklai.system.classes.PlayerClassManager;
import com.fenrolor.leklai.system.classskill.novice.passive.BasicPassiveSkill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_2995;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Manages all party operations. All data is stored in the scoreboard
 * via PlayerPartyDataComponent.
 */
public final class PartyManager {
    /**
     * Number of tick calls between full resyncs of every party, counted by tickCounter below.
     */
    private static final int SYNC_INTERVAL_TICKS = 20; // Sync party data every second
    /**
     * Static, so one count is shared by every call to tick; it advances only on calls where the
     * party data component was found.
     */
    private static int tickCounter = 0;

    private PartyManager() {}

    // ==================== Data Access ====================

    @Nullable
    private static PlayerPartyDataComponent getPartyData(MinecraftServer server) {
        // A null server, or a scoreboard without the party component, yields null. Every caller in
        // this class then returns early with false, null or nothing, without messaging anyone.
        if (server == null) return null;
        class_2995 scoreboard = server.method_3845();
        return LeklaiScoreboardComponents.PARTY_DATA.getNullable(scoreboard);
    }

    // ==================== Tick & Sync ====================

    /** Called every server tick. Handles invite expiration and periodic party sync. */
    public static void tick(MinecraftServer server) {
        // Invite expiry runs on every call, before the counter check, so expired invites are
        // dropped even on ticks that do not sync.
        PlayerPartyDataComponent data = getPartyData(server);
        if (data == null) return;

        // Expire old invites
        data.tickExpireInvites();

        // Periodic sync to all party members
        tickCounter++;
        // Trace: the counter starts at 0 and reaches 20 on the twentieth call with data present.
        // It is then reset to 0 and all parties are resent, so the next sync needs twenty more
        // calls.
        if (tickCounter >= SYNC_INTERVAL_TICKS) {
            tickCounter = 0;
            syncAllParties(server, data);
        }
    }

    /**
     * Sends a snapshot of each party in turn, which refreshes the per-member values built in
     * syncPartyToMembers even when no party action happened.
     */
    private static void syncAllParties(MinecraftServer server, PlayerPartyDataComponent data) {
        for (Party party : data.getAllParties()) {
            syncPartyToMembers(party, server);
        }
    }

    // ==================== Party Queries ====================

    @Nullable
    public static Party getParty(MinecraftServer server, UUID partyId) {
        PlayerPartyDataComponent data = getPartyData(server);
        return data != null ? data.getParty(partyId) : null;
    }

    @Nullable
    public static Party getPlayerParty(class_3222 player) {
        PlayerPartyDataComponent data = getPartyData(player.method_51469().method_8503());
        return data != null ? data.getPlayerParty(player.method_5667()) : null;
    }

    @Nullable
    public static Party getPlayerParty(UUID playerId, MinecraftServer server) {
        PlayerPartyDataComponent data = getPartyData(server);
        return data != null ? data.getPlayerParty(playerId) : null;
    }

    public static boolean isInParty(class_3222 player) {
        PlayerPartyDataComponent data = getPartyData(player.method_51469().method_8503());
        return data != null && data.isInParty(player.method_5667());
    }

    // ==================== Party Operations ====================

    /** Creates a new party for the leader. Requires Basic Skill level 7+. Returns true if successful. */
    public static boolean createParty(class_3222 leader, String partyName) {
        MinecraftServer server = leader.method_51469().method_8503();
        PlayerPartyDataComponent data = getPartyData(server);
        if (data == null) return false;

        // Check if leader has enough Basic Skill level
        int basicSkillLevel = LeklaiEntityComponents.PLAYER_CLASS.get(leader).getSkillLevel(ModClassesSkill.BASIC_SKILL.id());
        // The level comes from the leader's class component for the basic skill. The threshold
        // itself is decided in canCreateParty; the message text only states level 7 and does not
        // read it from there.
        if (!BasicPassiveSkill.canCreateParty(basicSkillLevel)) {
            leader.method_64398(class_2561.method_43470("You need Basic Skill level 7 to create a party.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        // Membership is checked before creating, so a player already in a party cannot start a
        // second one through this path.
        if (data.isInParty(leader.method_5667())) {
            leader.method_64398(class_2561.method_43470("You are already in a party.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        // A null result is reported as a general failure; the reasons it can fail are decided
        // inside createParty on the data component.
        Party party = data.createParty(leader.method_5667(), partyName);
        if (party == null) {
            leader.method_64398(class_2561.method_43470("Failed to create party.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        leader.method_64398(class_2561.method_43470("Party '" + partyName + "' created! Use /party invite <player> to invite others.")
                .method_27692(class_124.field_1060));

        // The new party is pushed to its members right away instead of waiting for the next
        // periodic sync.
        syncPartyToMembers(party, server);
        return true;
    }

    /** Creates a new party with default name. */
    public static boolean createParty(class_3222 leader) {
        // The default name appends 's Party to the leader's display name, so a name N gives "N's
        // Party". It then goes through the same checks as a custom name.
        return createParty(leader, leader.method_5477().getString() + "'s Party");
    }

    /** Disbands the party. Only the leader can disband. */
    public static boolean disbandParty(class_3222 player) {
        MinecraftServer server = player.method_51469().method_8503();
        PlayerPartyDataComponent data = getPartyData(server);
        if (data == null) return false;

        Party party = data.getPlayerParty(player.method_5667());
        if (party == null) {
            player.method_64398(class_2561.method_43470("You are not in a party.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        // Leadership is tested after membership, so a player in no party gets the not-in-party
        // message instead of this one.
        if (!party.isLeader(player.method_5667())) {
            player.method_64398(class_2561.method_43470("Only the party leader can disband the party.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        // Notify all members
        for (UUID memberId : party.getMembers()) {
            // Each member is looked up by UUID. Members with no player found get neither the
            // message nor the empty sync.
            class_3222 member = server.method_3760().method_14602(memberId);
            if (member != null) {
                member.method_64398(class_2561.method_43470("The party has been disbanded.")
                        .method_27692(class_124.field_1054));
                syncPartyRemoved(member);
            }
        }

        // Removal happens only after the loop, so the member list walked above is read while the
        // party is still stored.
        data.disbandParty(party.getPartyId());
        return true;
    }

    /**
     * Invites a player to the party. Returns true if invite was sent.
     * Only party leader can invite.
     */
    public static boolean invitePlayer(class_3222 inviter, class_3222 target) {
        MinecraftServer server = inviter.method_51469().method_8503();
        PlayerPartyDataComponent data = getPartyData(server);
        if (data == null) return false;

        // An invite is always tied to the inviter's current party, and every later check runs
        // against that party.
        Party party = data.getPlayerParty(inviter.method_5667());
        if (party == null) {
            inviter.method_64398(class_2561.method_43470("You are not in a party. Use /party create first.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        if (!party.isLeader(inviter.method_5667())) {
            inviter.method_64398(class_2561.method_43470("Only the party leader can invite players.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        // Fullness is checked before anything about the target; Party.maxPartySize supplies the
        // limit shown in the message.
        if (party.isFull()) {
            inviter.method_64398(class_2561.method_43470("The party is full (max " + Party.maxPartySize + " members).")
                    .method_27692(class_124.field_1061));
            return false;
        }

        UUID targetId = target.method_5667();

        // Check if target has Basic Skill level 5+ to join parties
        int targetBasicLevel = LeklaiEntityComponents.PLAYER_CLASS.get(target).getSkillLevel(ModClassesSkill.BASIC_SKILL.id());
        // The target's level is read from its class component here, and acceptInvite checks it
        // again when the invite is answered.
        if (!BasicPassiveSkill.canJoinParty(targetBasicLevel)) {
            inviter.method_64398(class_2561.method_43470(target.method_5477().getString() + " needs Basic Skill level 5 to join a party.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        if (data.isInParty(targetId)) {
            inviter.method_64398(class_2561.method_43470(target.method_5477().getString() + " is already in a party.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        // There are two invite guards: hasPendingInvite on the party is checked first, then
        // addPendingInvite on the component may still refuse, which is reported as a send failure.
        if (party.hasPendingInvite(targetId, server)) {
            inviter.method_64398(class_2561.method_43470(target.method_5477().getString() + " already has a pending invite.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        // Add to pending invites
        if (!data.addPendingInvite(targetId, party.getPartyId())) {
            inviter.method_64398(class_2561.method_43470("Failed to send invite.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        // The invite is stored in the component before the inviter is told and before the target
        // receives the invite payload and chat message.
        inviter.method_64398(class_2561.method_43470("Invited " + target.method_5477().getString() + " to the party.")
                .method_27692(class_124.field_1060));

        // Send invite to target via S2C packet
        PartyInvitePayloadS2C.send(target, inviter.method_5667(), inviter.method_5477().getString(), 60);

        target.method_64398(class_2561.method_43470(inviter.method_5477().getString() + " invited you to join their party '" + party.getName() + "'. Use /party accept or /party decline.")
                .method_27692(class_124.field_1065));

        return true;
    }

    /** Accepts a pending party invite. */
    public static boolean acceptInvite(class_3222 player) {
        MinecraftServer server = player.method_51469().method_8503();
        PlayerPartyDataComponent data = getPartyData(server);
        if (data == null) return false;

        // Check if player has Basic Skill level 5+ to join parties
        int basicSkillLevel = LeklaiEntityComponents.PLAYER_CLASS.get(player).getSkillLevel(ModClassesSkill.BASIC_SKILL.id());
        // The level check runs before the invite is looked up, so a player below the requirement
        // keeps any pending invite instead of losing it.
        if (!BasicPassiveSkill.canJoinParty(basicSkillLevel)) {
            player.method_64398(class_2561.method_43470("You need Basic Skill level 5 to join a party.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        UUID playerId = player.method_5667();
        // The lookup returns a single party id for the player, so accepting always acts on that
        // one invite.
        UUID partyId = data.getPendingInvitePartyId(playerId);
        if (partyId == null) {
            player.method_64398(class_2561.method_43470("You don't have any pending party invites.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        Party party = data.getParty(partyId);
        // The invite is confirmed twice, once in the component and once through the party. From
        // here on, each failed check deletes the pending invite so that a stale one cannot be
        // accepted later.
        if (party == null || !party.hasPendingInvite(playerId, server)) {
            data.removePendingInvite(playerId);
            player.method_64398(class_2561.method_43470("The invite has expired or the party no longer exists.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        if (party.isFull()) {
            data.removePendingInvite(playerId);
            player.method_64398(class_2561.method_43470("The party is now full.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        // A player who joined another party after the invite was sent is refused here, and the old
        // invite is cleared.
        if (data.isInParty(playerId)) {
            data.removePendingInvite(playerId);
            player.method_64398(class_2561.method_43470("You are already in a party.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        // Add to party
        data.addMemberToParty(partyId, playerId);

        // Notify party members
        notifyMembers(party, server, memberId -> {
            // A member whose id matches the joiner gets a personal message; every other online
            // member gets the join notice.
            if (memberId.equals(playerId)) {
                return class_2561.method_43470("You joined the party '" + party.getName() + "'.")
                        .method_27692(class_124.field_1060);
            }
            return class_2561.method_43470(player.method_5477().getString() + " joined the party.")
                    .method_27692(class_124.field_1060);
        });

        // One full snapshot goes to every online member, so clients show the new roster without
        // waiting for tick.
        syncPartyToMembers(party, server);
        return true;
    }

    /** Declines a pending party invite. */
    public static boolean declineInvite(class_3222 player) {
        MinecraftServer server = player.method_51469().method_8503();
        PlayerPartyDataComponent data = getPartyData(server);
        if (data == null) return false;

        UUID playerId = player.method_5667();
        UUID partyId = data.getPendingInvitePartyId(playerId);
        if (partyId == null) {
            player.method_64398(class_2561.method_43470("You don't have any pending party invites.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        Party party = data.getParty(partyId);
        // The invite is removed even when its party no longer exists, so a decline always clears
        // an invite once one is found.
        data.removePendingInvite(playerId);

        // Notify party leader
        if (party != null) {
            // Only the leader is told, and only if the party still exists and the leader's UUID
            // resolves to a player.
            class_3222 leader = server.method_3760().method_14602(party.getLeaderId());
            if (leader != null) {
                leader.method_64398(class_2561.method_43470(player.method_5477().getString() + " declined your party invite.")
                        .method_27692(class_124.field_1054));
            }
        }

        player.method_64398(class_2561.method_43470("You declined the party invite.")
                .method_27692(class_124.field_1054));
        return true;
    }

    /** Leaves the current party. If the leader leaves, a remaining member becomes leader. */
    public static boolean leaveParty(class_3222 player) {
        MinecraftServer server = player.method_51469().method_8503();
        PlayerPartyDataComponent data = getPartyData(server);
        if (data == null) return false;

        UUID playerId = player.method_5667();
        Party party = data.getPlayerParty(playerId);
        if (party == null) {
            player.method_64398(class_2561.method_43470("You are not in a party.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        // Leadership is read before removal, because the promotion notice below depends on whether
        // the leaving player was leader.
        boolean wasLeader = party.isLeader(playerId);

        // Remove from data
        data.removeMemberFromParty(playerId);

        player.method_64398(class_2561.method_43470("You left the party.")
                .method_27692(class_124.field_1054));
        // The leaving player's client is cleared immediately, whatever happens to the rest of the
        // party.
        syncPartyRemoved(player);

        // Get updated party state
        party = data.getParty(party.getPartyId());
        // The party is fetched again so that the checks below see the state after removal. If it
        // is gone or empty, nobody is left to notify or sync.
        if (party != null && !party.isEmpty()) {
            // Notify remaining members
            for (UUID memberId : party.getMembers()) {
                class_3222 member = server.method_3760().method_14602(memberId);
                if (member != null) {
                    member.method_64398(class_2561.method_43470(player.method_5477().getString() + " left the party.")
                            .method_27692(class_124.field_1054));

                    // Example: if the leader left and the component now lists member B as leader,
                    // B gets both the left notice and the promotion notice, while the others get
                    // only the first.
                    if (wasLeader && party.isLeader(memberId)) {
                        member.method_64398(class_2561.method_43470("You are now the party leader.")
                                .method_27692(class_124.field_1065));
                    }
                }
            }

            syncPartyToMembers(party, server);
        }

        return true;
    }

    /** Kicks a player from the party. Only the leader can kick. */
    public static boolean kickPlayer(class_3222 kicker, class_3222 target) {
        MinecraftServer server = kicker.method_51469().method_8503();
        PlayerPartyDataComponent data = getPartyData(server);
        if (data == null) return false;

        UUID kickerId = kicker.method_5667();
        UUID targetId = target.method_5667();

        Party party = data.getPlayerParty(kickerId);
        if (party == null) {
            kicker.method_64398(class_2561.method_43470("You are not in a party.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        if (!party.isLeader(kickerId)) {
            kicker.method_64398(class_2561.method_43470("Only the party leader can kick members.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        // Self-kick is refused and pointed at leaveParty, which has its own handling for a
        // departing leader.
        if (kickerId.equals(targetId)) {
            kicker.method_64398(class_2561.method_43470("You cannot kick yourself. Use /party leave instead.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        // Membership is tested against the kicker's party, so a target in another party is
        // rejected the same way as one in none.
        if (!party.isMember(targetId)) {
            kicker.method_64398(class_2561.method_43470(target.method_5477().getString() + " is not in your party.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        // Remove from party
        data.removeMemberFromParty(targetId);

        target.method_64398(class_2561.method_43470("You have been kicked from the party.")
                .method_27692(class_124.field_1061));
        // The kicked player's client gets the empty sync before the remaining members are notified
        // and resynced.
        syncPartyRemoved(target);

        // Notify remaining members
        notifyMembers(party, server, memberId -> {
            // Returning null makes notifyMembers skip the kicked player, who was already messaged
            // directly above.
            if (memberId.equals(targetId)) return null;
            return class_2561.method_43470(target.method_5477().getString() + " was kicked from the party.")
                    .method_27692(class_124.field_1054);
        });

        syncPartyToMembers(party, server);
        return true;
    }

    /** Transfers leadership to another member. Only the current leader can do this. */
    public static boolean transferLeadership(class_3222 leader, class_3222 newLeader) {
        MinecraftServer server = leader.method_51469().method_8503();
        PlayerPartyDataComponent data = getPartyData(server);
        if (data == null) return false;

        UUID leaderId = leader.method_5667();
        UUID newLeaderId = newLeader.method_5667();

        Party party = data.getPlayerParty(leaderId);
        if (party == null) {
            leader.method_64398(class_2561.method_43470("You are not in a party.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        if (!party.isLeader(leaderId)) {
            leader.method_64398(class_2561.method_43470("Only the party leader can transfer leadership.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        // Membership is tested before the self check, so a leader naming themself passes this test
        // and is caught by the next one.
        if (!party.isMember(newLeaderId)) {
            leader.method_64398(class_2561.method_43470(newLeader.method_5477().getString() + " is not in your party.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        if (leaderId.equals(newLeaderId)) {
            leader.method_64398(class_2561.method_43470("You are already the leader.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        // Transfer
        data.transferLeadership(party.getPartyId(), newLeaderId);

        // Notify members
        notifyMembers(party, server, memberId -> {
            // The factory ignores memberId, so every online member gets the same announcement.
            return class_2561.method_43470(newLeader.method_5477().getString() + " is now the party leader.")
                    .method_27692(class_124.field_1065);
        });

        syncPartyToMembers(party, server);
        return true;
    }

    // ==================== Sync & Helpers ====================

    /** Syncs party data to all online party members. */
    public static void syncPartyToMembers(Party party, MinecraftServer server) {
        // Builds one entry per member UUID in party order, whether online or not. The same payload
        // object is then sent to every online member.
        List<PartySyncPayloadS2C.PartyMemberData> memberDataList = party.getMembers().stream()
                .map(uuid -> {
                    // A UUID that resolves to a player yields live values; otherwise the fallback
                    // entry at the end of the lambda is used.
                    class_3222 player = server.method_3760().method_14602(uuid);
                    if (player != null) {
                        // Resource values start at zero and the color at this default. They are
                        // overwritten only when the player has a class component, and a null
                        // resource type keeps the default color while the amounts are still filled
                        // in.
                        float resource = 0f;
                        float maxResource = 0f;
                        int resourceColor = 0xFFFFFFFF;

                        PlayerClassComponent classComp = LeklaiEntityComponents.PLAYER_CLASS.getNullable(player);
                        if (classComp != null) {
                            PlayerClassManager classManager = classComp.getClassManager();
                            resource = classManager.getCurrentResource();
                            maxResource = classManager.getMaxResource();
                            ResourceTypeData resType = classManager.getResourceType();
                            if (resType != null) {
                                resourceColor = resType.color();
                            }
                        }

                        // Argument order must match the PartyMemberData constructor: UUID, name,
                        // values read from the player, the two resource amounts and color, then
                        // further values from the player and its world.
                        return new PartySyncPayloadS2C.PartyMemberData(
                                uuid,
                                player.method_5477().getString(),
                                player.method_6032(),
                                player.method_6063(),
                                resource,
                                maxResource,
                                resourceColor,
                                player.method_23312(),
                                player.method_51469().method_27983().method_29177()
                        );
                    }
                    // Offline members keep their UUID in the list, with the name Offline and fixed
                    // values, so the list has one entry per member.
                    return new PartySyncPayloadS2C.PartyMemberData(
                            uuid, "Offline", 0f, 20f, 0f, 0f, 0xFFFFFFFF, class_2338.field_10980, class_2960.method_60655("","")
                    );
                })
                .toList();

        // Optional.of marks a live party; removal uses sendEmpty instead.
        PartySyncPayloadS2C payload = new PartySyncPayloadS2C(Optional.of(new PartySyncPayloadS2C.PartyData(
                party.getPartyId(),
                party.getLeaderId(),
                party.getName(),
                memberDataList
        )));

        // Offline members appear in the payload but receive nothing.
        for (UUID memberId : party.getMembers()) {
            class_3222 player = server.method_3760().method_14602(memberId);
            if (player != null) {
                PartySyncPayloadS2C.send(player, payload);
            }
        }
    }

    /**
     * Called after disband, leave and kick, so the affected player's client gets the empty form of
     * the sync instead of a snapshot.
     */
    private static void syncPartyRemoved(class_3222 player) {
        PartySyncPayloadS2C.sendEmpty(player);
    }

    /**
     * The factory is called only for members that resolve to a player, and a null result skips
     * that member; kickPlayer relies on this to exclude the target.
     */
    private static void notifyMembers(Party party, MinecraftServer server,
                                      Function<UUID, class_2561> messageFactory) {
        for (UUID memberId : party.getMembers()) {
            class_3222 member = server.method_3760().method_14602(memberId);
            if (member != null) {
                class_2561 message = messageFactory.apply(memberId);
                if (message != null) {
                    member.method_64398(message);
                }
            }
        }
    }

    /** Returns all online members of the party. */
    public static List<class_3222> getOnlinePartyMembers(Party party, MinecraftServer server) {
        // Returns a new list in the order of party.getMembers(), leaving out any UUID that does
        // not resolve to a player.
        List<class_3222> members = new ArrayList<>();
        for (UUID memberId : party.getMembers()) {
            class_3222 member = server.method_3760().method_14602(memberId);
            if (member != null) {
                members.add(member);
            }
        }
        return members;
    }

    /** Returns all online party members within the specified squared distance from the source player. */
    public static List<class_3222> getPartyMembersInRange(class_3222 source, double maxSquaredDistance) {
        // A player outside any party, or on a server without party data, gets an empty list.
        Party party = getPlayerParty(source);
        if (party == null) {
            return Collections.emptyList();
        }

        MinecraftServer server = source.method_51469().method_8503();
        List<class_3222> inRange = new ArrayList<>();

        for (UUID memberId : party.getMembers()) {
            class_3222 member = server.method_3760().method_14602(memberId);
            // The source player is excluded, so a party containing only the source yields an empty
            // list.
            if (member == null || memberId.equals(source.method_5667())) continue;

            // Dimension is checked first because getSquaredDistance only compares coordinates, and
            // it would otherwise accept players in different worlds at similar positions.
            if (PartyUtil.isSameDimension(source, member)) {
                double distSq = PartyUtil.getSquaredDistance(source, member);
                // The bound is inclusive: with maxSquaredDistance set to
                // PartyUtil.THRESHOLD_FULL_SQ (900), a member at squared distance 900 is kept and
                // one at 1025 is dropped.
                if (distSq <= maxSquaredDistance) {
                    inRange.add(member);
                }
            }
        }

        return inRange;
    }
}
