package com.fenrolor.leklai.system.party;

import com.fenrolor.leklai.common.network.client.PartyInvitePayloadS2C;
import com.fenrolor.leklai.common.network.client.PartySyncPayloadS2C;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side cache for party data. Updated by PartySyncPayloadS2C packets.
 */
@Environment(EnvType.CLIENT)
public final class ClientPartyManager {
    private ClientPartyManager() {
    }

    private static UUID partyId = null;
    private static UUID leaderId = null;
    private static final List<PartySyncPayloadS2C.PartyMemberData> members = new ArrayList<>();

    // Pending invite state
    private static UUID pendingInviteFrom = null;
    private static String pendingInviterName = null;
    private static long pendingInviteExpireTime = 0;

    /**
     * Handles a party sync packet from the server.
     */
    public static void handleSync(PartySyncPayloadS2C payload) {
        // Absent party info clears everything, including any pending invite.
        payload.partyInfo().ifPresentOrElse(info -> {
            partyId = info.partyId();
            leaderId = info.leaderId();
            members.clear();
            members.addAll(info.members());
        }, ClientPartyManager::clear);
    }

    /**
     * Handles a party invite packet from the server.
     */
    public static void handleInvite(PartyInvitePayloadS2C payload) {
        pendingInviteFrom = payload.inviterPlayerId();
        pendingInviterName = payload.inviterName();
        // Stored as an absolute deadline on the millisecond clock, and 1000L keeps the multiply in
        // long. For example, 60 seconds gives now + 60000.
        pendingInviteExpireTime = Util.getMillis() + payload.expireSeconds() * 1000L;
    }

    /**
     * @return true if the local player is in a party.
     */
    public static boolean isInParty() {
        return partyId != null;
    }

    /**
     * @return true if the local player is the party leader.
     */
    public static boolean isLeader() {
        // False whenever there is no local player.
        if (!isInParty() || leaderId == null) return false;
        var client = Minecraft.getInstance();
        return client.player != null && leaderId.equals(client.player.getUUID());
    }

    /**
     * @return true if the specified player is the party leader.
     */
    public static boolean isLeader(UUID playerId) {
        return leaderId != null && leaderId.equals(playerId);
    }

    /**
     * @return the party ID, or null if not in a party.
     */
    @Nullable
    public static UUID getPartyId() {
        return partyId;
    }

    /**
     * @return the leader's UUID, or null if not in a party.
     */
    @Nullable
    public static UUID getLeaderId() {
        return leaderId;
    }

    /**
     * @return the list of party members.
     */
    public static List<PartySyncPayloadS2C.PartyMemberData> getMembers() {
        // Read-only view of the live list; it changes when the next sync arrives.
        return Collections.unmodifiableList(members);
    }

    /**
     * @return the number of party members.
     */
    public static int getMemberCount() {
        return members.size();
    }

    /**
     * @return the member data for a specific player, or null if not found.
     */
    @Nullable
    public static PartySyncPayloadS2C.PartyMemberData getMember(UUID playerId) {
        for (var member : members) {
            if (member.playerId().equals(playerId)) return member;
        }
        return null;
    }

    /**
     * @return true if the specified player is a party member.
     */
    public static boolean isMember(UUID playerId) {
        for (var member : members) {
            if (member.playerId().equals(playerId)) return true;
        }
        return false;
    }

    /**
     * @return true if there's a pending party invite.
     */
    public static boolean hasPendingInvite() {
        // Expiry is checked lazily and clears the invite as a side effect, so every getter below
        // also expires it.
        if (pendingInviteFrom == null) return false;
        if (Util.getMillis() > pendingInviteExpireTime) {
            clearPendingInvite();
            return false;
        }
        return true;
    }

    /**
     * @return the inviter's UUID, or null if no pending invite.
     */
    @Nullable
    public static UUID getPendingInviteFrom() {
        return hasPendingInvite() ? pendingInviteFrom : null;
    }

    /**
     * @return the inviter's name, or null if no pending invite.
     */
    @Nullable
    public static String getPendingInviterName() {
        return hasPendingInvite() ? pendingInviterName : null;
    }

    /**
     * @return seconds remaining until the pending invite expires, or 0 if none.
     */
    public static int getPendingInviteSecondsRemaining() {
        if (!hasPendingInvite()) return 0;
        // Integer division truncates, so 59,999 ms left reports 59 seconds. max covers the clock
        // moving on between the check and this read.
        return (int) Math.max(0, (pendingInviteExpireTime - Util.getMillis()) / 1000L);
    }

    /**
     * Clears the pending invite.
     */
    public static void clearPendingInvite() {
        pendingInviteFrom = null;
        pendingInviterName = null;
        pendingInviteExpireTime = 0;
    }

    /**
     * Clears all party data.
     */
    public static void clear() {
        partyId = null;
        leaderId = null;
        members.clear();
        clearPendingInvite();
    }

    /**
     * Gets the distance sprite index for a party member.
     * @return 5 (within 30 blocks), 3 (within 90 blocks), 1 (within 125 blocks),
     *         -1 (farther, other dimension, or no local player)
     */
    public static int getDistanceIndexSprite(PartySyncPayloadS2C.PartyMemberData member) {
        var client = Minecraft.getInstance();
        if (client.player == null) return -1;
        // A member in another dimension gets no sprite whatever the coordinates.
        if (!client.player.level().dimension().identifier().equals(member.dimension()))
            return -1;

        double dx = client.player.getBlockX() - member.pos().getX();
        double dy = client.player.getBlockY() - member.pos().getY();
        double dz = client.player.getBlockZ() - member.pos().getZ();
        // Squared distances are compared: 30² = 900, 90² = 8100, 125² = 15625. Block coordinates
        // are used, so offsets are whole blocks.
        double distSq = Mth.lengthSquared(dx, dy, dz);

        if (distSq <= 900.0) return 5;
        if (distSq <= 8100.0) return 3;
        if (distSq <= 15625.0) return 1;

        return -1;
    }
}
