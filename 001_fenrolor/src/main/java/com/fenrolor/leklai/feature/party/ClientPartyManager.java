/*
 * Holds the client's copy of the party and of at most one pending party invite in static fields,
 * filled from server payloads. handleSync replaces the party id, leader and member list as a
 * whole, or wipes everything when the payload carries no party. handleInvite stores the inviter
 * and an expiry time in milliseconds. The other methods answer membership, leadership and invite
 * queries, and getDistanceIndexSprite turns a member's position into a sprite index by comparing
 * squared block distance against three thresholds.
 */
package com.fenrolor.leklai.feature.party;

import com.fenrolor.leklai.common.network.client.SendPartyInvitePayloadS2C;
import com.fenrolor.leklai.common.network.client.SendPartySyncPayloadS2C;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class ClientPartyManager {

    /**
     * The thresholds are squared so they can be compared with Mth.lengthSquared without taking a
     * square root; the int products widen to double.
     */
    private static final double THRESHOLD_FULL_SQ      =   30 *   30;  // 900
    private static final double THRESHOLD_HALF_SQ      =   90 *   90;  // 8100
    private static final double THRESHOLD_QUARTER_SQ   =  125 *  125;  // 15625

    /**
     * Every sync replaces this list's contents, and getMembers returns a read-only view of it
     * rather than a copy, so callers see later syncs.
     */
    private static final List<PartyMemberData> members    = new ArrayList<>();
    private static       UUID                  partyId;
    private static       UUID                  leaderId;
    /**
     * Only one invite is tracked: a newer invite overwrites the inviter, the name and the expiry
     * together.
     */
    private static       UUID                  pendingInviteFrom;
    private static       String                pendingInviterName;
    private static       long                  pendingInviteExpireTime;

    private ClientPartyManager() {}

    public static void handleSync(final SendPartySyncPayloadS2C sync) {
        // An empty partyInfo means there is no party, so clear runs, and that also drops any
        // pending invite.
        sync.partyInfo().ifPresentOrElse(info -> {
            partyId  = info.partyId();
            leaderId = info.leaderId();
            members.clear();
            members.addAll(info.members());
        }, ClientPartyManager::clear);
    }

    public static void handleInvite(final SendPartyInvitePayloadS2C invite) {
        pendingInviteFrom      = invite.inviterPlayerId();
        pendingInviterName     = invite.inviterName();
        // convert to future millis relative to Util.getMillis()
        pendingInviteExpireTime = net.minecraft.util.Util.getMillis()
                + (long) invite.expireSeconds() * 1000L;
    }

    // ── Party state ──────────────────────────────────────────────────────────

    public static boolean isInParty() { return partyId != null; }

    public static boolean isLeader() {
        // Both a party and a loaded local player are needed, otherwise the result is false.
        if (!isInParty() || leaderId == null) return false;
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && leaderId.equals(mc.player.getUUID());
    }

    /**
     * Unlike the no-argument form, this does not check isInParty and relies on clear having set
     * leaderId to null.
     */
    public static boolean isLeader(UUID uuid) {
        return leaderId != null && leaderId.equals(uuid);
    }

    public static @Nullable UUID getPartyId()  { return partyId; }
    public static @Nullable UUID getLeaderId() { return leaderId; }

    public static List<PartyMemberData> getMembers() {
        return Collections.unmodifiableList(members);
    }

    public static int getMemberCount() { return members.size(); }

    public static @Nullable PartyMemberData getMember(UUID uuid) {
        for (PartyMemberData m : members)
            if (m.playerId().equals(uuid)) return m;
        return null;
    }

    public static boolean isMember(UUID uuid) {
        for (PartyMemberData m : members)
            if (m.playerId().equals(uuid)) return true;
        return false;
    }

    // ── Pending invite ───────────────────────────────────────────────────────

    public static boolean hasPendingInvite() {
        // Expiry is checked lazily here, so any getter below can clear a lapsed invite as a side
        // effect. At exactly the expiry millisecond the invite still counts.
        if (pendingInviteFrom == null) return false;
        if (net.minecraft.util.Util.getMillis() > pendingInviteExpireTime) {
            clearPendingInvite();
            return false;
        }
        return true;
    }

    public static @Nullable UUID getPendingInviteFrom()  { return hasPendingInvite() ? pendingInviteFrom  : null; }
    public static @Nullable String getPendingInviterName() { return hasPendingInvite() ? pendingInviterName : null; }

    /**
     * The result is truncated to whole seconds: 1,500 ms left gives 1, and under 1,000 ms gives 0
     * while the invite is still pending.
     */
    public static int getPendingInviteSecondsRemaining() {
        if (!hasPendingInvite()) return 0;
        return (int) Math.max(0, (pendingInviteExpireTime - net.minecraft.util.Util.getMillis()) / 1000L);
    }

    public static void clearPendingInvite() {
        pendingInviteFrom       = null;
        pendingInviterName      = null;
        pendingInviteExpireTime = 0L;
    }

    // ── Reset ────────────────────────────────────────────────────────────────

    public static void clear() {
        partyId  = null;
        leaderId = null;
        members.clear();
        clearPendingInvite();
    }

    // ── Dimension check ──────────────────────────────────────────────────────

    public static boolean isSameDimension(@Nullable Identifier player, @Nullable Identifier member) {
        // Returns false when the player's dimension is null. A null member dimension also fails
        // equals, so that member is never treated as nearby.
        return player != null && player.equals(member);
    }

    // ── Distance index → sprite position index ───────────────────────────────

    /**
     * Maps a member's block distance to the sprite index to render.
     *
     * <pre>
     * ≤  30 blocks → 5
     * ≤  90 blocks → 3
     * ≤ 125 blocks → 1
     * else        → -1   (caller should skip drawing)
     * </pre>
     */
    public static int getDistanceIndexSprite(final PartyMemberData member) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return -1;
        // A member in another dimension, or a missing local player, yields -1, so nothing is
        // drawn.
        if (!isSameDimension(mc.player.level().dimension().identifier(), member.dimension())) return -1;
        double dx = mc.player.getBlockX() - member.pos().getX();
        double dy = mc.player.getBlockY() - member.pos().getY();
        double dz = mc.player.getBlockZ() - member.pos().getZ();
        // For example, a member 20 blocks away on x and 25 on z gives 400 + 625 = 1025, which is
        // above 900 but within 8100, so the method returns 3.
        double distSq = Mth.lengthSquared(dx, dy, dz);
        if (distSq <= THRESHOLD_FULL_SQ)    return 5;
        if (distSq <= THRESHOLD_HALF_SQ)    return 3;
        if (distSq <= THRESHOLD_QUARTER_SQ) return 1;
        return -1; // > 125 blocks — don't draw
    }
}
