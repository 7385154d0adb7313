/*
 * Tracks every party along with two indexes: one from a player to their party and one from a
 * player to the party that invited them. Each Party holds its own members and invites, and the
 * methods here update the matching index whenever a party is created, joined, left, disbanded or
 * sends an invite. Only the parties and the player-to-party index are persisted. The invite index
 * is not saved, so after construction it starts empty, and readData leaves its contents in place.
 * After loading, validateData rebuilds the player index from each party's own membership.
 */
package com.fenrolor.leklai.common.component.cca;

import com.mojang.serialization.Codec;
import com.fenrolor.leklai.feature.party.Party;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.scores.Scoreboard;

import org.jspecify.annotations.Nullable;
import org.ladysnake.cca.api.v8.component.CardinalComponent;

public final class PlayerPartyDataComponent implements CardinalComponent {
    private static final Codec<Map<UUID, Party>> PARTIES_CODEC =
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, Party.CODEC);

    private static final Codec<Map<UUID, UUID>> PLAYER_TO_PARTY_CODEC =
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, UUIDUtil.CODEC);

    private final MinecraftServer server;
    private final Object2ObjectOpenHashMap<UUID, Party> parties;
    private final Object2ObjectOpenHashMap<UUID, UUID> playerToParty;
    /**
     * Holds one party per invited player, and it is never written to storage.
     */
    private final Object2ObjectOpenHashMap<UUID, UUID> playerPendingInviteFrom;

    public PlayerPartyDataComponent(Scoreboard _scoreboard, @Nullable MinecraftServer server) {
        this.parties = new Object2ObjectOpenHashMap<>();
        this.playerToParty = new Object2ObjectOpenHashMap<>();
        this.playerPendingInviteFrom = new Object2ObjectOpenHashMap<>();
        this.server = server;
    }

    public @Nullable Party getParty(UUID partyId) {
        return parties.get(partyId);
    }

    public @Nullable Party getPlayerParty(UUID playerId) {
        var partyId = playerToParty.get(playerId);
        return partyId != null ? parties.get(partyId) : null;
    }

    public boolean isInParty(UUID playerId) {
        return playerToParty.containsKey(playerId);
    }

    /**
     * Returns null when the leader already belongs to a party; otherwise it picks a random id and
     * maps the leader to it.
     */
    public Party createParty(UUID leaderId, String partyName) {
        if (isInParty(leaderId)) {
            return null;
        }
        var partyId = UUID.randomUUID();
        var party = new Party(partyId, partyName, leaderId);
        parties.put(partyId, party);
        playerToParty.put(leaderId, partyId);
        return party;
    }

    public boolean disbandParty(UUID partyId) {
        var party = parties.remove(partyId);
        if (party == null) return false;

        // Invite index entries that point at this party stay until tickExpireInvites drops them
        // because the party is gone.
        for (var memberId : party.getMembers()) {
            playerToParty.remove(memberId);
        }
        return true;
    }

    public boolean addMemberToParty(UUID partyId, UUID playerId) {
        var party = parties.get(partyId);
        if (party == null || isInParty(playerId)) return false;

        // When Party.addMember returns false, both indexes stay unchanged; on success, the
        // player's pending invite entry is cleared.
        if (party.addMember(playerId)) {
            playerToParty.put(playerId, partyId);
            playerPendingInviteFrom.remove(playerId);
            return true;
        }
        return false;
    }

    public boolean removeMemberFromParty(UUID playerId) {
        var partyId = playerToParty.remove(playerId);
        if (partyId == null) return false;

        var party = parties.get(partyId);
        if (party != null) {
            party.removeMember(playerId);
            // Once its last member leaves, the party itself is removed; leadership is not
            // reassigned here.
            if (party.isEmpty()) {
                parties.remove(partyId);
            }
        }
        return true;
    }

    public boolean transferLeadership(UUID partyId, UUID newLeaderId) {
        var party = parties.get(partyId);
        if (party != null && party.isMember(newLeaderId)) {
            party.transferLeadership(newLeaderId);
            return true;
        }
        return false;
    }

    public boolean addPendingInvite(UUID playerId, UUID partyId) {
        var party = parties.get(partyId);
        if (party == null || isInParty(playerId)) return false;

        // Since the index maps each player to one party, a newer invite replaces the older entry
        // here, while the older party keeps its own invite record.
        if (party.addPendingInvite(playerId, server)) {
            playerPendingInviteFrom.put(playerId, partyId);
            return true;
        }
        return false;
    }

    public @Nullable UUID getPendingInvitePartyId(UUID playerId) {
        return playerPendingInviteFrom.get(playerId);
    }

    public boolean removePendingInvite(UUID playerId) {
        var partyId = playerPendingInviteFrom.remove(playerId);
        if (partyId != null) {
            var party = parties.get(partyId);
            if (party != null) party.removePendingInvite(playerId);
            return true;
        }
        return false;
    }

    public void tickExpireInvites() {
        // Each party expires its own invites first; the index then drops entries whose party has
        // vanished or no longer lists the invite, which keeps the two in step.
        for (var party : parties.values()) {
            party.tickExpireInvites(server);
        }
        playerPendingInviteFrom.entrySet().removeIf(entry -> {
            var p = parties.get(entry.getValue());
            return p == null || !p.hasPendingInvite(entry.getKey(), server);
        });
    }

    public Collection<Party> getAllParties() {
        return Collections.unmodifiableCollection(parties.values());
    }

    public Set<UUID> getPartyMembers(UUID partyId) {
        var party = parties.get(partyId);
        return party != null ? party.getMembers() : Collections.emptySet();
    }

    @Override
    public void readData(ValueInput input) {
        // Pending invites are neither cleared nor loaded here.
        parties.clear();
        playerToParty.clear();

        var loadedParties = input.read("parties", PARTIES_CODEC);
        loadedParties.ifPresent(parties::putAll);

        var loadedPlayerToParty = input.read("player_to_party", PLAYER_TO_PARTY_CODEC);
        loadedPlayerToParty.ifPresent(playerToParty::putAll);

        validateData();
    }

    @Override
    public void writeData(ValueOutput output) {
        // Both maps are copied into plain HashMaps before being stored.
        output.store("parties", PARTIES_CODEC, new HashMap<>(parties));
        output.store("player_to_party", PLAYER_TO_PARTY_CODEC, new HashMap<>(playerToParty));
    }

    private void validateData() {
        // First pass: drop mappings whose party is missing or does not list the player. Second
        // pass: map every listed member, so a party's own membership wins. A player listed in two
        // parties ends up mapped to whichever party iterates last.
        playerToParty.entrySet().removeIf(entry -> {
            var p = parties.get(entry.getValue());
            return p == null || !p.isMember(entry.getKey());
        });
        for (var party : parties.values()) {
            for (var memberId : party.getMembers()) {
                playerToParty.put(memberId, party.getPartyId());
            }
        }
    }
}
