/*
 * Holds the client's copy of party state in static fields, which server payloads fill. handleSync
 * replaces or wipes the party id, leader and member list, and handleInvite records a single
 * pending invite with a deadline. The query methods read these fields. The invite getters all go
 * through hasPendingInvite, which discards the invite once its deadline has passed, so callers
 * never see a lapsed invite. getDistanceIndexSprite picks a value for a member from
 * squared-distance bands.
 */
package com.fenrolor.leklai.system.party;

import com.fenrolor.leklai.common.network.client.PartyInvitePayloadS2C;
import com.fenrolor.leklai.common.network.client.PartySyncPayloadS2C;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class ClientPartyManager {

    @Nullable private static UUID partyId = null;
    @Nullable private static UUID leaderId = null;
    private static final List<PartySyncPayloadS2C.PartyMemberData> members = new ArrayList<>();

    /**
     * Only one invite is kept, so a new handleInvite overwrites the previous inviter.
     */
    @Nullable private static UUID pendingInviteFrom = null;
    @Nullable private static String pendingInviterName = null;
    /**
     * Deadline in the same units as class_156.method_658(), and 0 while no invite is held.
     */
    private static long pendingInviteExpireTime = 0L;


    private ClientPartyManager() {
    } // Utility class

    public static void handleSync(PartySyncPayloadS2C payload) {
        // An absent partyInfo runs clear(), which also drops any pending invite. A present one
        // replaces the member list wholesale rather than merging into it.
        payload.partyInfo().ifPresentOrElse(
                info -> {
                    partyId = info.partyId();
                    leaderId = info.leaderId();
                    members.clear();
                    members.addAll(info.members());
                },
                ClientPartyManager::clear
        );
    }

    public static void handleInvite(PartyInvitePayloadS2C payload) {
        pendingInviteFrom = payload.inviterPlayerId();
        pendingInviterName = payload.inviterName();
        // expireSeconds is multiplied by 1000 before being added to the class_156.method_658()
        // value, so that clock is treated as milliseconds; 30 seconds puts the deadline 30000
        // ahead.
        pendingInviteExpireTime = class_156.method_658() + (payload.expireSeconds() * 1000L);
    }

    public static boolean isInParty() {
        return partyId != null;
    }

    public static boolean isLeader() {
        // Returns false when no party or no leader id is known, or when client.field_1724 is null.
        if (!isInParty() || leaderId == null) return false;
        var client = class_310.method_1551();
        return client.field_1724 != null && leaderId.equals(client.field_1724.method_5667());
    }

    public static boolean isLeader(UUID playerId) {
        return leaderId != null && leaderId.equals(playerId);
    }

    @Nullable
    public static UUID getPartyId() {
        return partyId;
    }

    @Nullable
    public static UUID getLeaderId() {
        return leaderId;
    }

    public static List<PartySyncPayloadS2C.PartyMemberData> getMembers() {
        // Read-only view over the live list, so callers see later syncs rather than a snapshot.
        return Collections.unmodifiableList(members);
    }

    public static int getMemberCount() {
        return members.size();
    }

    @Nullable
    public static PartySyncPayloadS2C.PartyMemberData getMember(UUID playerId) {
        for (var member : members) {
            if (member.playerId().equals(playerId)) return member;
        }
        return null;
    }

    public static boolean isMember(UUID playerId) {
        for (var member : members) {
            if (member.playerId().equals(playerId)) return true;
        }
        return false;
    }

    /**
     * Querying has a side effect: once the clock is past the deadline, the invite is cleared here,
     * and the getters below rely on this to return null or 0 afterwards.
     */
    public static boolean hasPendingInvite() {
        if (pendingInviteFrom == null) return false;
        if (class_156.method_658() > pendingInviteExpireTime) {
            clearPendingInvite();
            return false;
        }
        return true;
    }

    @Nullable
    public static UUID getPendingInviteFrom() {
        return hasPendingInvite() ? pendingInviteFrom : null;
    }

    @Nullable
    public static String getPendingInviterName() {
        return hasPendingInvite() ? pendingInviterName : null;
    }

    public static int getPendingInviteSecondsRemaining() {
        if (!hasPendingInvite()) return 0;
        // Integer division truncates, so 1999 ms left reports 1 second, and the max keeps the
        // result from going negative.
        return (int) Math.max(0, (pendingInviteExpireTime - class_156.method_658()) / 1000);
    }

    public static void clearPendingInvite() {
        pendingInviteFrom = null;
        pendingInviterName = null;
        pendingInviteExpireTime = 0L;
    }

    public static void clear() {
        partyId = null;
        leaderId = null;
        members.clear();
        clearPendingInvite();
    }

    public static int getDistanceIndexSprite(PartySyncPayloadS2C.PartyMemberData member) {
        var client = class_310.method_1551();
        if (client.field_1724 == null) return -1;

        // A member in another dimension gets -1, as does any call while client.field_1724 is null.
        if (!client.field_1724.method_73183().method_27983().method_29177().equals(member.dimension())) return -1;

        double dx = client.field_1724.method_31477() - member.pos().method_10263();
        double dy = client.field_1724.method_31478() - member.pos().method_10264();
        double dz = client.field_1724.method_31479() - member.pos().method_10260();
        double distSq = class_3532.method_41190(dx, dy, dz);

        // The bands compare squared distance against 900, 8100 and 15625, the squares of 30, 90
        // and 125, so no square root is needed. For example, distSq 2000 misses the first band and
        // returns 3, and anything past 15625 returns -1.
        if (distSq <= 900.0) return 5;  // 30 blocks — very close
        if (distSq <= 8100.0) return 3;  // 90 blocks — close
        if (distSq <= 15625.0) return 1;  // 125 blocks — far but in range

        return -1;
    }
}
