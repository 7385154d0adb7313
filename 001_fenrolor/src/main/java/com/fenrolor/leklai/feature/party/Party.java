/*
 * Models one server-side party with a fixed id, an editable name, a leader and an
 * insertion-ordered set of member UUIDs that each constructor fills so it includes the leader.
 * CODEC stores the id, name, leader and members. Decoding goes through the four-argument
 * constructor, which adds the leader if the stored list lacks it. Pending invites live only in
 * memory, as a map from each invited player to the server tick when the invite lapses. They expire
 * lazily in hasPendingInvite and in bulk in tickExpireInvites, and a successful addMember removes
 * the joiner's invite.
 */
package com.fenrolor.leklai.feature.party;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fenrolor.leklai.LeklaiServerConfig;

import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class Party {
    /**
     * This is read once from the server config when the class loads, so later config changes do
     * not alter it.
     */
    public static final int maxPartySize = LeklaiServerConfig.getInstance().maxPartySize;
    /**
     * 1,200 ticks, which is one minute at the standard 20 ticks per second.
     */
    public static final int INVITE_EXPIRE_TICKS = 20 * 60 * 1; // 1 min
    public static final Codec<Party> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            net.minecraft.core.UUIDUtil.CODEC.fieldOf("party_id").forGetter(Party::getPartyId),
            Codec.STRING.fieldOf("name").forGetter(Party::getName),
            net.minecraft.core.UUIDUtil.CODEC.fieldOf("leader_id").forGetter(Party::getLeaderId),
            net.minecraft.core.UUIDUtil.CODEC.listOf().fieldOf("members").forGetter(p -> new ArrayList<>(p.getMembers()))
    ).apply(instance, (partyId, name, leaderId, members) -> new Party(partyId, name, leaderId, members)));

    private final UUID partyId; // Immutable
    private String name; // Customizable
    private UUID leaderId;
    /**
     * The linked set keeps join order, and removeMember uses that order to pick the next leader.
     */
    private final ObjectLinkedOpenHashSet<UUID> members;
    // Transient pending invites (not persisted): invited player -> expire tick
    private final transient Object2LongOpenHashMap<UUID> pendingInvites;

    public Party(UUID partyId, String name, UUID leaderId) {
        this.partyId = partyId;
        this.name = name;
        this.leaderId = leaderId;
        this.members = new ObjectLinkedOpenHashSet<>();
        this.pendingInvites = new Object2LongOpenHashMap<>();
        // getLong returns -1 for a player with no invite, and hasPendingInvite treats that value
        // as "none".
        this.pendingInvites.defaultReturnValue(-1L);
        // The founding leader becomes the first member in join order.
        members.add(leaderId);
    }

    public Party(UUID partyId, String name, UUID leaderId, List<UUID> membersList) {
        this.partyId = partyId;
        this.name = name;
        this.leaderId = leaderId;
        this.members = new ObjectLinkedOpenHashSet<>(membersList);
        this.pendingInvites = new Object2LongOpenHashMap<>();
        this.pendingInvites.defaultReturnValue(-1L);
        if (!members.contains(leaderId)) {
            members.add(leaderId);
        }
    }

    public UUID getPartyId() {
        return partyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UUID getLeaderId() {
        return leaderId;
    }

    public Set<UUID> getMembers() {
        return Collections.unmodifiableSet(members);
    }

    public int getMemberCount() {
        return members.size();
    }

    public boolean isFull() {
        // The check uses >=, so with a configured size of 4 the party is full once it has 4
        // members.
        return members.size() >= maxPartySize;
    }

    public boolean isEmpty() {
        return members.isEmpty();
    }

    public boolean isLeader(UUID playerId) {
        return leaderId.equals(playerId);
    }

    public boolean isMember(UUID playerId) {
        return members.contains(playerId);
    }

    public boolean addMember(UUID playerId) {
        // A full party or an existing member is rejected before the invite map is touched, so a
        // failed join leaves any invite in place.
        if (isFull() || isMember(playerId)) {
            return false;
        }
        // Clear pending invite for this player when they join
        pendingInvites.remove(playerId);
        return members.add(playerId);
    }

    public boolean removeMember(UUID playerId) {
        if (!isMember(playerId)) {
            return false;
        }
        boolean removed = members.remove(playerId);
        // If the leader leaves and others remain, the earliest remaining joiner becomes leader. If
        // the leader was the last member, leaderId still names the removed player and isEmpty
        // becomes true.
        if (removed && isLeader(playerId) && !members.isEmpty()) {
            // Transfer leadership to first member
            leaderId = members.getFirst();
        }
        return removed;
    }

    public void transferLeadership(UUID newLeaderId) {
        // A non-member is ignored, and the caller gets no signal.
        if (isMember(newLeaderId)) {
            this.leaderId = newLeaderId;
        }
    }

    // --- Pending invite management (in-memory only) ---
    public boolean hasPendingInvite(UUID playerId, MinecraftServer server) {
        long expire = pendingInvites.getLong(playerId);
        if (expire == -1L) return false;
        // For example, an invite made at tick 5,000 expires at 6,200 and stops counting at tick
        // 6,200 itself.
        if (server.getTickCount() >= expire) {
            // expired; clean up
            pendingInvites.removeLong(playerId);
            return false;
        }
        return true;
    }

    public boolean addPendingInvite(UUID playerId, MinecraftServer server) {
        if (isFull() || isMember(playerId)) return false;
        // hasPendingInvite has just removed any lapsed invite, so a player whose invite expired
        // can be invited again.
        if (hasPendingInvite(playerId, server)) return false; // already invited
        long expireTick = server.getTickCount() + INVITE_EXPIRE_TICKS;
        pendingInvites.put(playerId, expireTick);
        return true;
    }

    public void removePendingInvite(UUID playerId) {
        pendingInvites.removeLong(playerId);
    }

    public void tickExpireInvites(MinecraftServer server) {
        long now = server.getTickCount();
        // This applies the same >= rule as hasPendingInvite to every entry in one pass.
        pendingInvites.object2LongEntrySet().removeIf(e -> now >= e.getLongValue());
    }

    // --- Pending invite map access ---
    public Set<UUID> getPendingInvitePlayerIds() {
        // The result is a view over the live key set, so it can include invites that have lapsed
        // but have not yet been swept.
        return Collections.unmodifiableSet(pendingInvites.keySet());
    }
}
