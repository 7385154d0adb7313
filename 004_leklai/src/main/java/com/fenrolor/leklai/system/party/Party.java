/*
 * Models one server-side party: a leader id, a name, an ordered member set seeded with the leader
 * at construction, and per-player invite deadlines measured in server ticks. CODEC persists only
 * the id, name, leader and members, so invites live in memory and start empty after decoding.
 * Invites expire lazily in hasPendingInvite or in bulk in tickExpireInvites, and adding a member
 * consumes that player's invite.
 */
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

import net.minecraft.class_4844;
import net.minecraft.server.MinecraftServer;

public final class Party {

    /**
     * Read from the server config once, when the class is first initialised.
     */
    public static final int maxPartySize = LeklaiServerConfig.getInstance().maxPartySize;
    /**
     * At the stated 60 seconds, an invite sent at tick 5000 expires at tick 6200.
     */
    public static final int INVITE_EXPIRE_TICKS = 1200; // 60 seconds

    public static final Codec<Party> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    class_4844.field_25122.fieldOf("party_id").forGetter(Party::getPartyId),
                    Codec.STRING.fieldOf("name").forGetter(Party::getName),
                    class_4844.field_25122.fieldOf("leader_id").forGetter(Party::getLeaderId),
                    class_4844.field_25122.listOf().fieldOf("members").forGetter(p -> new ArrayList<>(p.getMembers()))
            ).apply(instance, (partyId, name, leaderId, members) -> new Party(partyId, name, leaderId, members))
    );

    private final UUID partyId;
    private String name;
    private UUID leaderId;
    /**
     * The linked set keeps join order, which decides who inherits leadership in removeMember.
     */
    private final ObjectLinkedOpenHashSet<UUID> members;
    private final transient Object2LongOpenHashMap<UUID> pendingInvites;

    public Party(UUID partyId, String name, UUID leaderId) {
        this.partyId = partyId;
        this.name = name;
        this.leaderId = leaderId;
        this.members = new ObjectLinkedOpenHashSet<>();
        this.pendingInvites = new Object2LongOpenHashMap<>();
        // -1 marks "no invite", because getLong returns this default for absent keys instead of
        // null.
        this.pendingInvites.defaultReturnValue(-1L);
        this.members.add(leaderId);
    }

    public Party(UUID partyId, String name, UUID leaderId, List<UUID> members) {
        this.partyId = partyId;
        this.name = name;
        this.leaderId = leaderId;
        this.members = new ObjectLinkedOpenHashSet<>(members);
        this.pendingInvites = new Object2LongOpenHashMap<>();
        this.pendingInvites.defaultReturnValue(-1L);
        if (!this.members.contains(leaderId)) this.members.add(leaderId);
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
        // Fails on a full party or an existing member, and otherwise drops any pending invite for
        // the player before adding them. No invite is required to join here.
        if (isFull() || isMember(playerId)) return false;
        this.pendingInvites.remove(playerId);
        return this.members.add(playerId);
    }

    public boolean removeMember(UUID playerId) {
        if (!isMember(playerId)) return false;
        boolean removed = this.members.remove(playerId);
        // If the leader leaves and others remain, the earliest-joined remaining member becomes
        // leader. If the last member leaves, leaderId keeps the departed id and isEmpty() turns
        // true.
        if (removed && isLeader(playerId) && !this.members.isEmpty()) this.leaderId = this.members.getFirst();
        return removed;
    }

    public void transferLeadership(UUID newLeaderId) {
        // Non-members are ignored, with no result to signal it.
        if (isMember(newLeaderId)) this.leaderId = newLeaderId;
    }

    public boolean hasPendingInvite(UUID playerId, MinecraftServer server) {
        long expireTick = this.pendingInvites.getLong(playerId);
        if (expireTick == -1) return false;
        // An invite is dead from its deadline tick onward (>=), matching tickExpireInvites, and is
        // removed on the first check that finds it so.
        if (server.method_3780() >= expireTick) {
            this.pendingInvites.removeLong(playerId);
            return false;
        }
        return true;
    }

    public boolean addPendingInvite(UUID playerId, MinecraftServer server) {
        // The hasPendingInvite call also purges an expired entry, so a player can be re-invited
        // once the old invite lapses.
        if (isFull() || isMember(playerId) || hasPendingInvite(playerId, server)) return false;
        this.pendingInvites.put(playerId, server.method_3780() + INVITE_EXPIRE_TICKS);
        return true;
    }

    public boolean removePendingInvite(UUID playerId) {
        // Returns true for any stored entry, including one already past its deadline but not yet
        // purged.
        return this.pendingInvites.removeLong(playerId) != -1L;
    }

    public void tickExpireInvites(MinecraftServer server) {
        long nowTick = server.method_3780();
        this.pendingInvites.object2LongEntrySet().removeIf(entry -> nowTick >= entry.getLongValue());
    }

    public Set<UUID> getPendingInvitePlayerIds() {
        // View over the live keys, so it may include expired invites until tickExpireInvites or
        // hasPendingInvite removes them.
        return Collections.unmodifiableSet(this.pendingInvites.keySet());
    }
}
