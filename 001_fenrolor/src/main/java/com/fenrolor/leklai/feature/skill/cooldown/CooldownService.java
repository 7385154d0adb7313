/*
 * Tracks skill cooldowns per player on the server and sends each change to that player's client.
 * LOOKUP holds the one current entry for each player and skill. QUEUE orders entries by expiration
 * tick so processExpired can stop at the first one still in the future. An entry that is replaced
 * or removed stays in the queue but is marked invalid, and it is skipped when it is polled. Each
 * clear is sent with an end tick at or before the server's tick, which the client treats as
 * removal.
 */
package com.fenrolor.leklai.feature.skill.cooldown;

import com.fenrolor.leklai.common.network.client.SendCooldownPayloadS2C;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class CooldownService {

    /**
     * This can hold more entries than LOOKUP, because invalid entries leave only when they reach
     * the head of the queue.
     */
    private static final PriorityQueue<CooldownEntry> QUEUE =
            new PriorityQueue<>(Comparator.comparingLong(CooldownEntry::expirationTick));
    private static final Map<CooldownKey, CooldownEntry> LOOKUP = new HashMap<>();

    private CooldownService() {}

    public static void set(ServerPlayer player, Identifier skillId, int cooldownTicks, long currentTick) {
        UUID playerId = player.getUUID();
        long expirationTick = currentTick + cooldownTicks;
        CooldownKey key = new CooldownKey(playerId, skillId);

        // The old entry is invalidated so that, when it expires in the queue, processExpired skips
        // it and does not remove the new entry from LOOKUP. Example: a cooldown set at tick 100
        // for 40 ticks and reset at 120 stays queued until 140, and it is then discarded.
        CooldownEntry old = LOOKUP.remove(key);
        if (old != null) old.markInvalid();

        CooldownEntry entry = new CooldownEntry(playerId, skillId, expirationTick);
        LOOKUP.put(key, entry);
        QUEUE.offer(entry);

        sendToClient(player, skillId, expirationTick);
    }

    public static boolean isOnCooldown(ServerPlayer player, Identifier skillId) {
        long currentTick = player.level().getServer().getTickCount();
        CooldownKey key = new CooldownKey(player.getUUID(), skillId);
        CooldownEntry entry = LOOKUP.get(key);

        if (entry == null) return false;
        // This also catches a cooldown whose tick has passed before processExpired has run.
        // Sending the current tick as the end tells the client to drop it.
        if (currentTick >= entry.expirationTick()) {
            LOOKUP.remove(key);
            entry.markInvalid();
            sendToClient(player, skillId, currentTick);
            return false;
        }

        return true;
    }

    public static void reset(ServerPlayer player, Identifier skillId) {
        CooldownKey key = new CooldownKey(player.getUUID(), skillId);
        CooldownEntry entry = LOOKUP.remove(key);
        if (entry != null) {
            entry.markInvalid();
            // An end tick of 0 lies at or before the server's tick, so the client removes the
            // cooldown.
            sendToClient(player, skillId, 0);
        }
    }

    public static void resetAll(ServerPlayer player) {
        UUID playerId = player.getUUID();
        List<Identifier> cleared = new ArrayList<>();

        // Skill ids are gathered first and sent after removeIf finishes, so no packets go out
        // while the map is being iterated.
        LOOKUP.entrySet().removeIf(e -> {
            if (e.getKey().playerId().equals(playerId)) {
                e.getValue().markInvalid();
                cleared.add(e.getKey().skillId());
                return true;
            }
            return false;
        });

        for (Identifier skillId : cleared) {
            sendToClient(player, skillId, 0);
        }
    }

    /**
     * Unlike resetAll, this needs only the UUID and sends nothing, so it works when no player
     * object is available.
     */
    public static void removeForPlayer(UUID playerId) {
        LOOKUP.entrySet().removeIf(e -> {
            if (e.getKey().playerId().equals(playerId)) {
                e.getValue().markInvalid();
                return true;
            }
            return false;
        });
    }

    /**
     * Entries expiring at or before currentTick are drained in order. A valid entry is removed
     * from LOOKUP, and the clear is sent only if the player is online.
     */
    public static void processExpired(MinecraftServer server, long currentTick) {
        while (!QUEUE.isEmpty()) {
            CooldownEntry entry = QUEUE.peek();
            if (entry == null || entry.expirationTick() > currentTick) break;

            QUEUE.poll();
            if (!entry.isValid()) continue;

            LOOKUP.remove(new CooldownKey(entry.playerId(), entry.skillId()));

            ServerPlayer player = server.getPlayerList().getPlayer(entry.playerId());
            if (player != null) {
                sendToClient(player, entry.skillId(), currentTick);
            }
        }
    }

    /**
     * Resends each valid, unexpired cooldown of this player with its stored end tick, so the
     * client can rebuild its map from scratch.
     */
    public static void syncToClient(ServerPlayer player) {
        UUID playerId = player.getUUID();
        long currentTick = player.level().getServer().getTickCount();

        for (var e : LOOKUP.entrySet()) {
            CooldownKey key = e.getKey();
            CooldownEntry cooldown = e.getValue();
            if (key.playerId().equals(playerId) && cooldown.isValid() && currentTick < cooldown.expirationTick()) {
                sendToClient(player, key.skillId(), cooldown.expirationTick());
            }
        }
    }

    private static void sendToClient(ServerPlayer player, Identifier skillId, long expirationTick) {
        MinecraftServer server = player.level().getServer();
        // The server's current tick is sent with the end tick, and the client uses their
        // difference rather than the absolute end.
        SendCooldownPayloadS2C.send(player, skillId, server.getTickCount(), expirationTick);
    }

    public static int activeCooldownCount() {
        return LOOKUP.size();
    }

    /**
     * This count includes invalidated entries that are still waiting in the queue.
     */
    public static int queueSize() {
        return QUEUE.size();
    }

    private record CooldownKey(UUID playerId, Identifier skillId) {}

    private static final class CooldownEntry {
        private final UUID playerId;
        private final Identifier skillId;
        private final long expirationTick;
        private volatile boolean valid = true;

        CooldownEntry(UUID playerId, Identifier skillId, long expirationTick) {
            this.playerId = playerId;
            this.skillId = skillId;
            this.expirationTick = expirationTick;
        }

        UUID playerId() {
            return playerId;
        }
        Identifier skillId() {
            return skillId;
        }
        long expirationTick() {
            return expirationTick;
        }
        boolean isValid() {
            return valid;
        }
        void markInvalid() {
            valid = false;
        }
    }
}
