package com.fenrolor.leklai.system.party;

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

import net.minecraft.core.UUIDUtil;
import net.minecraft.server.MinecraftServer;

/**
 * Represents a party of players.
 */
public final class Party {

    // Party configuration constants
    public static final int maxPartySize = LeklaiServerConfig.getInstance().maxPartySize;
    /**
     * Counted in server ticks; the seconds figure assumes 20 ticks per second.
     */
    public static final int INVITE_EXPIRE_TICKS = 1200; // 60 seconds

    /**
     * Only id, name, leader and members are encoded. Pending invites are not, so they are gone
     * after a load.
     */
    public static final Codec<Party> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    UUIDUtil.CODEC.fieldOf("party_id").forGetter(Party::getPartyId),
                    Codec.STRING.fieldOf("name").forGetter(Party::getName),
                    UUIDUtil.CODEC.fieldOf("leader_id").forGetter(Party::getLeaderId),
                    UUIDUtil.CODEC.listOf().fieldOf("members").forGetter(p -> new ArrayList<>(p.getMembers()))
            ).apply(instance, (partyId, partyName, leaderId, memberList) ->
                    new Party(partyId, partyName, leaderId, memberList))
    );

    private final UUID partyId;
    private String name;
    private UUID leaderId;
    private final ObjectLinkedOpenHashSet<UUID> members; // Preserves insertion order
    /**
     * -1 marks an absent key, as set in the constructors. Server tick counts are not negative, so
     * a stored deadline never equals it.
     */
    private final transient Object2LongOpenHashMap<UUID> pendingInvites;

    public Party(UUID partyId, String name, UUID leaderId) {
        this.partyId = partyId;
        this.name = name;
        this.leaderId = leaderId;
        this.members = new ObjectLinkedOpenHashSet<>();
        this.pendingInvites = new Object2LongOpenHashMap<>();
        this.pendingInvites.defaultReturnValue(-1);
        this.members.add(leaderId);
    }

    /**
     * Duplicate IDs in the list collapse, and a leader missing from the list is appended last.
     */
    public Party(UUID partyId, String name, UUID leaderId, List<UUID> membersList) {
        this.partyId = partyId;
        this.name = name;
        this.leaderId = leaderId;
        this.members = new ObjectLinkedOpenHashSet<>(membersList);
        this.pendingInvites = new Object2LongOpenHashMap<>();
        this.pendingInvites.defaultReturnValue(-1);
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

    /**
     * maxPartySize is read from config once when the class loads, so later config edits do not
     * change the cap.
     */
    public boolean isFull() {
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

    /**
     * Adds a member to the party.
     * @return true if the member was added successfully, false if the party is full or already a member
     */
    public boolean addMember(UUID playerId) {
        if (isFull() || isMember(playerId)) {
            return false;
        }
        // Joining uses up any outstanding invite.
        pendingInvites.remove(playerId);
        return members.add(playerId);
    }

    /**
     * Removes a member from the party.
     * If the leader is removed, leadership is transferred to the first remaining member.
     * @return true if the member was removed successfully
     */
    public boolean removeMember(UUID playerId) {
        if (!isMember(playerId)) {
            return false;
        }

        boolean removed = members.remove(playerId);

        // isLeader still sees the old leaderId here. The new leader is the earliest-added
        // remaining member. When the last member leaves, leaderId keeps the removed ID and
        // isEmpty() becomes true.
        if (removed && isLeader(playerId) && !members.isEmpty()) {
            leaderId = members.getFirst();
        }

        return removed;
    }

    /**
     * Transfers party leadership to a different member.
     */
    public void transferLeadership(UUID newLeaderId) {
        // A non-member is ignored, with no return value to signal it.
        if (isMember(newLeaderId)) {
            this.leaderId = newLeaderId;
        }
    }

    /**
     * Checks if a player has a pending invite.
     */
    public boolean hasPendingInvite(UUID playerId, MinecraftServer server) {
        long expireTick = pendingInvites.getLong(playerId);
        if (expireTick == -1) return false;

        // An invite expires on its deadline tick itself: one sent at tick 100 holds through tick
        // 1299. Expired entries are removed here as a side effect.
        if (server.getTickCount() >= expireTick) {
            pendingInvites.removeLong(playerId);
            return false;
        }

        return true;
    }

    /**
     * Adds a pending invite for a player.
     * @return true if the invite was added successfully
     */
    public boolean addPendingInvite(UUID playerId, MinecraftServer server) {
        // hasPendingInvite has just purged any expired invite, so re-inviting after expiry
        // succeeds.
        if (isFull() || isMember(playerId) || hasPendingInvite(playerId, server)) {
            return false;
        }

        pendingInvites.put(playerId, server.getTickCount() + INVITE_EXPIRE_TICKS);
        return true;
    }

    /**
     * Removes a pending invite.
     */
    public boolean removePendingInvite(UUID playerId) {
        // False when there was no invite to remove.
        return pendingInvites.removeLong(playerId) != -1;
    }

    /**
     * Removes expired invites.
     */
    public void tickExpireInvites(MinecraftServer server) {
        long nowTick = server.getTickCount();
        pendingInvites.object2LongEntrySet().removeIf(entry ->
                nowTick >= entry.getLongValue()
        );
    }

    /**
     * Gets all pending invite player IDs.
     */
    public Set<UUID> getPendingInvitePlayerIds() {
        // Read-only live view. It can still hold expired invites until tickExpireInvites or
        // hasPendingInvite runs.
        return Collections.unmodifiableSet(pendingInvites.keySet());
    }
}
