/*
 * Holds every party by UUID, with a reverse index from player UUID to party UUID and an unsaved
 * map from invited player to inviting party. The mutators keep the reverse index in step with each
 * Party's member set: creating and joining add entries, leaving and disbanding remove them, and a
 * party left with no members is deleted. Invites are recorded both in the Party and here, and
 * tickExpireInvites prunes this map against the parties after they expire their own. Only the
 * parties and the reverse index are saved, and loading repairs the index from member lists.
 */
package com.fenrolor.leklai.common.component.cca;

import com.mojang.serialization.Codec;
import com.fenrolor.leklai.system.party.Party;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_269;
import net.minecraft.class_4844;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;
import org.ladysnake.cca.api.v3.component.Component;

/**
 * Component for storing party data, attached to the Scoreboard.
 */
public final class PlayerPartyDataComponent implements Component {

    /**
     * writeData copies the fastutil maps into HashMaps before encoding them with these UUID-keyed
     * codecs.
     */
    private static final Codec<Map<UUID, Party>> PARTIES_CODEC =
            Codec.unboundedMap(class_4844.field_41525, Party.CODEC);

    private static final Codec<Map<UUID, UUID>> PLAYER_TO_PARTY_CODEC =
            Codec.unboundedMap(class_4844.field_41525, class_4844.field_25122);

    private final class_269 scoreboard;
    /**
     * Nullable; handed unchanged to the Party invite methods.
     */
    private final @Nullable MinecraftServer server;

    // Party data
    private final Object2ObjectOpenHashMap<UUID, Party> parties = new Object2ObjectOpenHashMap<>();
    /**
     * Each member of each party should have exactly one entry here pointing at that party;
     * validateData restores this after loading.
     */
    private final Object2ObjectOpenHashMap<UUID, UUID> playerToParty = new Object2ObjectOpenHashMap<>();

    // Pending invites: player UUID -> party UUID they have a pending invite from
    private final Object2ObjectOpenHashMap<UUID, UUID> playerPendingInviteFrom = new Object2ObjectOpenHashMap<>();

    public PlayerPartyDataComponent(class_269 scoreboard, @Nullable MinecraftServer server) {
        this.scoreboard = scoreboard;
        this.server = server;
    }

    // Party query methods

    @Nullable
    public Party getParty(UUID partyId) {
        return parties.get(partyId);
    }

    @Nullable
    public Party getPlayerParty(UUID playerId) {
        UUID partyId = playerToParty.get(playerId);
        // Returns null both for a player with no party and for an index entry whose party no
        // longer exists.
        return partyId != null ? parties.get(partyId) : null;
    }

    public boolean isInParty(UUID playerId) {
        return playerToParty.containsKey(playerId);
    }

    // Party modification methods

    public Party createParty(UUID leaderId, String partyName) {
        if (isInParty(leaderId)) {
            // Callers must check for null, which means the leader already belongs to a party.
            return null; // Player already in a party
        }

        // The party id is a fresh random UUID; the leader is passed to the Party constructor and
        // indexed here.
        UUID partyId = UUID.randomUUID();
        Party party = new Party(partyId, partyName, leaderId);
        parties.put(partyId, party);
        playerToParty.put(leaderId, partyId);
        return party;
    }

    public boolean disbandParty(UUID partyId) {
        // Members are unindexed only after the party is removed; invites pointing at it stay in
        // the invite map until tickExpireInvites drops them because their party is gone.
        Party party = parties.remove(partyId);
        if (party == null) return false;
        for (UUID memberId : party.getMembers()) {
            playerToParty.remove(memberId);
        }
        return true;
    }

    public boolean addMemberToParty(UUID partyId, UUID playerId) {
        Party party = parties.get(partyId);
        // Fails when the party is unknown, the player is already in any party, or Party.addMember
        // returns false; on success the player's pending invite is cleared even if it came from
        // another party.
        if (party == null || isInParty(playerId)) return false;
        if (party.addMember(playerId)) {
            playerToParty.put(playerId, partyId);
            playerPendingInviteFrom.remove(playerId);
            return true;
        }
        return false;
    }

    public boolean removeMemberFromParty(UUID playerId) {
        // The index entry is removed first, so the call returns true even when its party no longer
        // exists.
        UUID partyId = playerToParty.remove(playerId);
        if (partyId == null) return false;
        Party party = parties.get(partyId);
        if (party != null) {
            party.removeMember(playerId);
            // Removing the last member deletes the party.
            if (party.isEmpty()) {
                parties.remove(partyId);
            }
        }
        return true;
    }

    public boolean transferLeadership(UUID partyId, UUID newLeaderId) {
        Party party = parties.get(partyId);
        // Only a current member can take over as leader.
        if (party != null && party.isMember(newLeaderId)) {
            party.transferLeadership(newLeaderId);
            return true;
        }
        return false;
    }

    // Pending invite methods

    public boolean addPendingInvite(UUID playerId, UUID partyId) {
        Party party = parties.get(partyId);
        if (party == null || isInParty(playerId)) return false;
        // A new invite replaces any earlier entry in this map; the earlier party is not told here.
        if (party.addPendingInvite(playerId, server)) {
            playerPendingInviteFrom.put(playerId, partyId);
            return true;
        }
        return false;
    }

    @Nullable
    public UUID getPendingInvitePartyId(UUID playerId) {
        return playerPendingInviteFrom.get(playerId);
    }

    public boolean removePendingInvite(UUID playerId) {
        // Returns true whenever this map had an entry, even when its party has since been removed.
        UUID partyId = playerPendingInviteFrom.remove(playerId);
        if (partyId != null) {
            Party party = parties.get(partyId);
            if (party != null) party.removePendingInvite(playerId);
            return true;
        }
        return false;
    }

    /**
     * Removes expired invites from all parties.
     */
    public void tickExpireInvites() {
        for (Party party : parties.values()) {
            // Parties expire their own invites first, so the pruning below sees the updated state.
            party.tickExpireInvites(server);
        }
        // Prune stale entries from the secondary map so it stays consistent with the parties
        playerPendingInviteFrom.entrySet().removeIf(e -> {
            Party party = parties.get(e.getValue());
            return party == null || !party.hasPendingInvite(e.getKey(), server);
        });
    }

    // Utility methods

    public Collection<Party> getAllParties() {
        // Read-only live view of the party values.
        return Collections.unmodifiableCollection(parties.values());
    }

    public Set<UUID> getPartyMembers(UUID partyId) {
        Party party = parties.get(partyId);
        // Returns whatever Party.getMembers gives, or an empty set for an unknown party.
        return party != null ? party.getMembers() : Collections.emptySet();
    }

    // Save/Load methods

    @Override
    public void readData(class_11368 valueInput) {
        // Clear existing data
        parties.clear();
        playerToParty.clear();

        // Load from NBT
        Map<UUID, Party> loadedParties = valueInput.method_71426("parties", PARTIES_CODEC).orElse(Map.of());
        // Missing sections load as empty maps, and both saved maps replace the current contents.
        parties.putAll(loadedParties);

        Map<UUID, UUID> loadedPlayerToParty = valueInput.method_71426("player_to_party", PLAYER_TO_PARTY_CODEC).orElse(Map.of());
        playerToParty.putAll(loadedPlayerToParty);

        // Ensure data integrity
        validateData();
    }

    @Override
    public void writeData(class_11372 valueOutput) {
        // Save to NBT. Pending invites are transient, so only membership is persisted.
        valueOutput.method_71468("parties", PARTIES_CODEC, new HashMap<>(parties));
        // The maps are copied into plain HashMaps before encoding.
        valueOutput.method_71468("player_to_party", PLAYER_TO_PARTY_CODEC, new HashMap<>(playerToParty));
    }

    private void validateData() {
        // Clean up any inconsistencies
        playerToParty.entrySet().removeIf(entry -> {
            // Drops index entries whose party is missing or does not list the player.
            Party party = parties.get(entry.getValue());
            return party == null || !party.isMember(entry.getKey());
        });

        // Ensure all players in parties are mapped
        for (Party party : parties.values()) {
            for (UUID memberId : party.getMembers()) {
                // Every listed member is then indexed to its party; for example, a saved entry P
                // to X where only Y lists P is removed above and replaced by P to Y here, and if
                // two parties list P, the one iterated last wins.
                playerToParty.put(memberId, party.getPartyId());
            }
        }
    }
}
