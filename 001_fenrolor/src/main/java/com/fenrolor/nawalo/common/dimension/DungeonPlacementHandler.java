package com.fenrolor.nawalo.common.dimension;

import com.fenrolor.nawalo.common.Nawalo;
import com.fenrolor.nawalo.common.component.PlayerDungeonComponent;
import com.fenrolor.nawalo.common.component.living.DungeonData;
import com.fenrolor.nawalo.common.component.living.DungeonObjective;
import com.fenrolor.nawalo.common.data.DungeonEntry;
import com.fenrolor.nawalo.common.init.cca.NawaloEntityComponents;
import com.fenrolor.nawalo.common.init.cca.NawaloScoreboardComponents;
import com.fenrolor.nawalo.common.network.client.DungeonCreatingPayloadS2C;
import com.fenrolor.nawalo.common.network.client.DungeonObjectiveUpdatePayloadS2C;
import com.fenrolor.nawalo.common.network.client.DungeonPendingClearPayloadS2C;
import com.fenrolor.nawalo.common.network.client.DungeonPendingPayloadS2C;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.structure.pools.JigsawPlacement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Centralizes all dungeon instance placement, generation, entry/exit, cleanup, and decay.
 *
 * <p>Generation is deferred: the trigger moment and the actual block-placement moment are
 * decoupled by a fixed delay so the server main thread never freezes on a burst of
 * JigsawPlacement work. While pending, the 17x17 chunk grid is force-loaded. After generation
 * completes the eligible players are invited to join. After the last player leaves, chunk
 * clearing runs as a gradual queue (a few chunks per server tick) to prevent any single-tick spike.</p>
 *
 * <p>Force-loaded chunks are unforced immediately after generation so the server is not
 * permanently burdened; block clearing runs on subsequent ticks.</p>
 */
public final class DungeonPlacementHandler {
    private DungeonPlacementHandler() {}

    private static final int INSTANCE_SPACING = 2048;
    private static final int SPAWN_Y = 64;

    // ── Generation timing ────────────────────────────────────────────────────────
    /** Ticks between trigger and the first block – gives chunk-force a head-start. */
    private static final int GEN_DELAY_TICKS = 50;   // ~2.5 seconds

    /**
     * How long players have to accept a dungeon invite after generation completes.
     * 1800 ticks = 90 seconds.
     */
    private static final int JOIN_TIMEOUT_TICKS = 1800;

    // ── Slot pool ────────────────────────────────────────────────────────────────
    private static final ConcurrentLinkedQueue<Integer> FREE_SLOT_POOL = new ConcurrentLinkedQueue<>();
    private static final AtomicInteger NEXT_SLOT_INDEX = new AtomicInteger(0);

    // ── Decay ────────────────────────────────────────────────────────────────────
    private static final Queue<DecayTask> DECAY_QUEUE = new ConcurrentLinkedQueue<>();
    private static final int CHUNKS_PER_TICK_NORMAL = 2;
    private static final int CHUNKS_PER_TICK_PRESSURE = 8;

    // ── Active instance tracking ──────────────────────────────────────────────────
    private static final Map<UUID, Integer> PLAYER_INSTANCE = new ConcurrentHashMap<>();
    private static final Map<Integer, Identifier> INSTANCE_DUNGEON = new ConcurrentHashMap<>();
    private static final Map<Integer, BlockPos> INSTANCE_ORIGIN = new ConcurrentHashMap<>();

    // ── Deferred generation queue ─────────────────────────────────────────────────
    private static final List<PendingGen> PENDING_GENERATION = new ArrayList<>();

    // ── Join queue: instances waiting for acceptances ────────────────────────────
    /** Keyed by instanceId. Populated by createPending; removed on expiry, time limit, or cleanup. */
    private static final Map<Integer, JoinableInstance> JOIN_QUEUE = new LinkedHashMap<>();

    // ── Per-instance dungeon objective state ─────────────────────────────────────
    private static final Map<Integer, DungeonInstanceState> INSTANCE_STATE = new ConcurrentHashMap<>();

    // ── Startup ──────────────────────────────────────────────────────────────────

    /**
     * Restores the persisted slot counter.
     * Prevents new dungeons from reusing slots that have data from a previous run.
     */
    public static void loadPersistedSlotCounter(MinecraftServer server) {
        var slots = NawaloScoreboardComponents.DUNGEON_SLOTS.get(server.getScoreboard());
        NEXT_SLOT_INDEX.set(slots.nextSlotIndex());
    }
    public static void reconcileOnJoin(ServerPlayer player) {
        PlayerDungeonComponent comp = NawaloEntityComponents.PLAYER_DUNGEON.get(player);
        if (!comp.isInDungeon()) return;
        // PLAYER_INSTANCE is held only in memory. After a restart it is empty while the persisted
        // component still says in-dungeon, and that mismatch is what triggers the return.
        if (PLAYER_INSTANCE.containsKey(player.getUUID())) return; // still tracked in a live instance
        Nawalo.LOGGER.info("[DungeonPlacement] Player {} was stranded by a restart — returning to origin",
                player.getScoreboardName());
        exit(player);
    }

    // ── Public API ───────────────────────────────────────────────────────────────

    /**
     * Queue a dungeon instance to generate. No duplicate checking — every trigger is a
     * fresh instance. The instance sits in {@link #JOIN_QUEUE} until it expires unjoined,
     * its time limit runs out, or all eligible players go offline before generation.
     */
    public static void createPending(MinecraftServer server, Set<UUID> eligibleUuids,Identifier dungeonId, DungeonData data) {
        ServerLevel dungeonWorld = server.getLevel(Nawalo.DUNGEON_WORLD);
        if (dungeonWorld == null) {
            Nawalo.LOGGER.error("[DungeonPlacement] Dungeon world not found!");
            return;
        }

        // Assign world slot — reuse a freed slot to keep the map compact
        Integer freed = FREE_SLOT_POOL.poll();
        int instanceId;
        if (freed != null) {
            instanceId = freed;
        } else {
            instanceId = NEXT_SLOT_INDEX.getAndIncrement();
            var slots = NawaloScoreboardComponents.DUNGEON_SLOTS.get(server.getScoreboard());
            // The counter is persisted on every fresh allocation so that a restart resumes past
            // every slot handed out so far. Otherwise a slot whose blocks were never decayed could
            // be reused.
            slots.raiseNextSlotIndex(NEXT_SLOT_INDEX.get());
        }
        // The instance origin is derived from the slot. For example, slot 3 gives (6144, 64, 0).
        // Instances sit 2048 blocks apart along X, well beyond the 272-block-wide chunk grid each
        // one uses.
        BlockPos origin = new BlockPos(instanceId * INSTANCE_SPACING, SPAWN_Y, 0);
        INSTANCE_DUNGEON.put(instanceId, dungeonId);
        INSTANCE_ORIGIN.put(instanceId, origin);

        // Force-load the instance's chunks now — generation is deferred
        forceChunks(dungeonWorld, origin, true);

        // Track as a joinable instance; it becomes ready once generation completes
        JOIN_QUEUE.put(instanceId, new JoinableInstance(instanceId, dungeonId, data, eligibleUuids));

        // Queue the actual block placement for later
        PENDING_GENERATION.add(new PendingGen(instanceId, origin, dungeonId, data));

        // Initialise objective/phase tracking for this instance
        if (!data.objectives().isEmpty()) {
            INSTANCE_STATE.put(instanceId, new DungeonInstanceState(data));
        }

        // ── "Creating" notification — shown on dungeon trigger ──────────────────
        DungeonCreatingPayloadS2C creating = new DungeonCreatingPayloadS2C(dungeonId.toString());
        for (UUID uuid : eligibleUuids) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player != null) ServerPlayNetworking.send(player, creating);
        }

        Nawalo.LOGGER.info("[DungeonPlacement] Queued instance {} for '{}'", instanceId, dungeonId);
    }

    /**
     * Called when a player accepts the dungeon invite.
     * Validates eligibility, enters them if the instance is ready and not expired.
     */
    public static void joinPending(ServerPlayer player, int instanceId) {

        JoinableInstance pending = JOIN_QUEUE.get(instanceId);
        if (pending == null || !pending.isReady()) return;

        if (!pending.eligibleUuids.contains(player.getUUID())) return;
        if (pending.joinedUuids.contains(player.getUUID())) return;

        var comp = NawaloEntityComponents.PLAYER_DUNGEON.get(player);
        if (comp.isInDungeon()) return;
        if (!comp.isCooldownExpired(pending.dungeonId, player.level().getGameTime())) return;
        if (pending.isJoinExpired(player.level().getGameTime())) return;

        // Clear the pending invite HUD on the player's client
        ServerPlayNetworking.send(player, new DungeonPendingClearPayloadS2C());

        // Teleport into the dungeon
        ServerLevel dungeonWorld = player.level().getServer().getLevel(Nawalo.DUNGEON_WORLD);
        if (dungeonWorld == null) return;

        // The mapping is recorded before teleporting, so objective broadcasts and last-player
        // checks include this player as soon as they arrive.
        PLAYER_INSTANCE.put(player.getUUID(), pending.instanceId);
        comp.enterDungeon(pending.dungeonId, player.blockPosition(),
                player.level().dimension().identifier());
        comp.setDungeonSpawnPos(pending.spawnPos);
        teleport(player, dungeonWorld, Vec3.atBottomCenterOf(pending.spawnPos),
                player.getYRot(), player.getXRot());
        pending.joinedUuids.add(player.getUUID());

        // Start the global dungeon timer on first join
        if (pending.dungeonStartTick < 0) {
            pending.dungeonStartTick = player.level().getGameTime();
        }

        // Send current objective state to the joining player immediately
        DungeonInstanceState state = INSTANCE_STATE.get(pending.instanceId);
        if (state != null && !state.isComplete()) {
            DungeonObjective obj = state.currentObjective();
            if (obj != null) {
                ServerPlayNetworking.send(player, new DungeonObjectiveUpdatePayloadS2C(
                        obj.label(), state.phaseProgress(), obj.count(), false));
            }
        }
    }

    /**
     * Takes the player out of the dungeon and back to where they entered. When the last
     * player of an instance leaves, the instance is torn down and queued for decay.
     */
    public static void exit(ServerPlayer player) {
        var comp = NawaloEntityComponents.PLAYER_DUNGEON.get(player);
        if (!comp.isInDungeon()) return;

        BlockPos returnPos = comp.getPortalReturnPos();
        Identifier originWorldId = comp.getOriginWorld();

        // Capture dungeonId before exitDungeon() — needed for per-dungeon cooldown.
        Identifier dungeonId = comp.getDungeonId();
        int cooldown = 0;
        if (dungeonId != null) {
            DungeonData data = DungeonEntry.get(dungeonId);
            if (data != null) cooldown = data.cooldownTicks();
        }
        comp.exitDungeon(player.level().getGameTime(), cooldown);
        ServerPlayNetworking.send(player, new DungeonPendingClearPayloadS2C()); // clear the dungeon HUD on the player's client

        MinecraftServer server = player.level().getServer();
        Integer instanceId = PLAYER_INSTANCE.remove(player.getUUID());

        // Last player out — tear down the instance. Block clearing is deferred to
        // tickDecay() to avoid a single-tick spike on exit.
        if (instanceId != null && !PLAYER_INSTANCE.containsValue(instanceId)) {
            INSTANCE_DUNGEON.remove(instanceId);
            INSTANCE_STATE.remove(instanceId);
            BlockPos origin = INSTANCE_ORIGIN.remove(instanceId);
            JOIN_QUEUE.remove(instanceId);

            if (origin != null) {
                // One immediate sweep — kill non-player entities before teleporting.
                ServerLevel dungeonWorld = server.getLevel(Nawalo.DUNGEON_WORLD);
                // Entities are discarded now while the chunks are still loaded. Block clearing
                // happens later, when nothing would be present to sweep.
                if (dungeonWorld != null) clearDungeonEntities(dungeonWorld, origin);

                // Queue gradual 16x16x16 section block clearing — spread across ticks.
                DECAY_QUEUE.add(new DecayTask(instanceId, origin));
            }
        }

        if (returnPos != null && originWorldId != null) {
            ServerLevel target = resolveWorld(server, originWorldId);
            // If the origin dimension no longer exists, the player is sent to the overworld at the
            // same coordinates.
            if (target == null) target = server.overworld();
            teleport(player, target, Vec3.atBottomCenterOf(returnPos),
                    player.getYRot(), player.getXRot());
        } else {
            // With no recorded return point, the player is sent to their respawn location instead.
            player.teleport(TeleportTransition.missingRespawnBlock(player,
                    TeleportTransition.DO_NOTHING));
        }
    }

    /**
     * Called after respawn so the spawn point can be fixed up.
     *
     * <ul>
     *   <li>If the component says to exit on respawn → exit()</li>
     *   <li>Otherwise → respawn at the dungeon spawn room</li>
     * </ul>
     */
    public static void handleRespawn(ServerPlayer player) {
        var comp = NawaloEntityComponents.PLAYER_DUNGEON.get(player);
        if (!comp.isInDungeon()) return;

        if (comp.shouldExitOnRespawn()) {
            exit(player);
        } else {
            BlockPos spawnPos = comp.getDungeonSpawnPos();
            if (spawnPos != null) {
                ServerLevel dungeonWorld = player.level().getServer().getLevel(Nawalo.DUNGEON_WORLD);
                if (dungeonWorld != null) {
                    teleport(player, dungeonWorld, Vec3.atBottomCenterOf(spawnPos),
                            player.getYRot(), player.getXRot());
                }
            }
        }
    }

    /** Call every server tick. Processes generation queue, join queue, and decay queue. */
    public static void tickAll(MinecraftServer server) {
        // Order matters. A generation that completes this tick is seen as ready by the join queue
        // in the same tick, and decay runs last on whatever teardowns were just queued.
        tickGeneration(server);
        tickJoinQueue(server);
        tickDecay(server);
    }

    // ── Generation tick ──────────────────────────────────────────────────────────

    private static void tickGeneration(MinecraftServer server) {
        if (PENDING_GENERATION.isEmpty()) return;

        Iterator<PendingGen> iter = PENDING_GENERATION.iterator();
        while (iter.hasNext()) {
            PendingGen entry = iter.next();

            JoinableInstance joinable = JOIN_QUEUE.get(entry.instanceId);
            if (joinable == null) {
                iter.remove();
                cleanupInstance(server, entry.instanceId, entry.instanceOrigin);
                continue;
            }

            // A pending instance is cancelled only before generation. Once it is ready, going
            // offline no longer cancels it, and the join window governs instead.
            boolean anyOnline = joinable.eligibleUuids.stream()
                    .anyMatch(uuid -> server.getPlayerList().getPlayer(uuid) != null);
            if (!anyOnline) {
                iter.remove();
                JOIN_QUEUE.remove(entry.instanceId);
                cleanupInstance(server, entry.instanceId, entry.instanceOrigin);
                broadcastClear(server, joinable);
                Nawalo.LOGGER.info("[DungeonPlacement] Cancelled instance {} — all eligible offline",
                        entry.instanceId);
                continue;
            }

            // The counter is decremented once per tick, so placement happens GEN_DELAY_TICKS (50)
            // ticks after the trigger unless the instance is cancelled first.
            if (--entry.ticksRemaining <= 0) {
                iter.remove();
                executeGen(server, entry);
            }
        }
    }

    // ── Join queue tick ──────────────────────────────────────────────────────────

    private static void tickJoinQueue(MinecraftServer server) {
        if (JOIN_QUEUE.isEmpty()) return;
        long tick = server.overworld().getGameTime();
        List<Integer> toDestroy = new ArrayList<>();

        // Iterate over a copy — exit() may remove entries from JOIN_QUEUE
        for (JoinableInstance pending : new ArrayList<>(JOIN_QUEUE.values())) {
            if (!pending.isReady()) continue;

            // 90s join window — nobody showed up, tear it down
            if (!pending.hasAnyoneJoined() && pending.isJoinExpired(tick)) {
                toDestroy.add(pending.instanceId);
                continue;
            }

            // Global dungeon time limit — force-exit all remaining players
            if (pending.hasAnyoneJoined() && pending.dungeonStartTick >= 0
                    && pending.data.durationTicks().isPresent()
                    && tick - pending.dungeonStartTick >= pending.data.durationTicks().get()) {
                // This iterates a copy because exit() changes state for this instance. Offline
                // players are unmapped only if they still map to this slot. Their component still
                // says they are in a dungeon, so reconcileOnJoin sends them back when they next
                // log in.
                for (UUID uuid : new HashSet<>(pending.joinedUuids)) {
                    ServerPlayer p = server.getPlayerList().getPlayer(uuid);
                    if (p != null) exit(p);
                    else PLAYER_INSTANCE.remove(uuid, pending.instanceId);
                }
                // If every joined player was online, exit() on the last of them already removed
                // INSTANCE_ORIGIN and queued decay, so this is null and nothing is cleaned twice.
                // If an offline player still held a mapping when the last online one left, no
                // teardown happened in exit(), and it happens here instead.
                BlockPos leftOrigin = INSTANCE_ORIGIN.get(pending.instanceId);
                if (leftOrigin != null) cleanupInstance(server, pending.instanceId, leftOrigin);
                broadcastClear(server, pending); // exit() already took the instance out of JOIN_QUEUE, so destroyJoinable won't
                toDestroy.add(pending.instanceId);
            }
        }

        for (int id : toDestroy) destroyJoinable(server, id);
    }

    private static void destroyJoinable(MinecraftServer server, int instanceId) {
        JoinableInstance pending = JOIN_QUEUE.remove(instanceId);
        if (pending == null) return;
        broadcastClear(server, pending);
        // Instances that someone joined were already torn down by exit() or the time-limit branch,
        // so only unjoined ones are cleaned here.
        if (!pending.hasAnyoneJoined()) {
            BlockPos origin = INSTANCE_ORIGIN.get(instanceId);
            if (origin != null) cleanupInstance(server, instanceId, origin);
        }
        Nawalo.LOGGER.info("[DungeonPlacement] Destroyed instance {}", instanceId);
    }

    private static void broadcastClear(MinecraftServer server, JoinableInstance pending) {
        DungeonPendingClearPayloadS2C clear = new DungeonPendingClearPayloadS2C();
        for (UUID uuid : pending.eligibleUuids) {
            ServerPlayer p = server.getPlayerList().getPlayer(uuid);
            if (p != null) ServerPlayNetworking.send(p, clear);
        }
    }

    // ── Generation execution ────────────────────────────────────────────────────

    private static void executeGen(MinecraftServer server, PendingGen entry) {
        ServerLevel dungeonWorld = server.getLevel(Nawalo.DUNGEON_WORLD);
        if (dungeonWorld == null) {
            cleanupInstance(server, entry.instanceId, entry.instanceOrigin);
            JOIN_QUEUE.remove(entry.instanceId);
            return;
        }

        BlockPos spawnPos = generateInstance(dungeonWorld, entry.instanceOrigin, entry.dungeonId, entry.data);
        // Forcing is released as soon as blocks are placed. After this, the instance's chunks stay
        // loaded only while something else keeps them loaded, such as players inside.
        releaseChunkForcing(server, entry.instanceOrigin);

        // Set deadline — starts the 90s join window from the moment placement completes
        JoinableInstance joinable = JOIN_QUEUE.get(entry.instanceId);
        // This is guarded in case the instance was dropped from JOIN_QUEUE after the generation
        // check. The placed blocks are then queued for decay.
        if (joinable == null) { cleanupInstance(server, entry.instanceId, entry.instanceOrigin); return; }

        long serverTick = server.overworld().getGameTime();
        joinable.spawnPos = spawnPos;
        // The deadline is JOIN_TIMEOUT_TICKS after placement, not after the trigger. The current
        // tick is sent along so the client can count down the difference.
        joinable.joinDeadlineTick = serverTick + JOIN_TIMEOUT_TICKS;

        // Broadcast pending payload so the client HUD can count down
        DungeonPendingPayloadS2C payload = new DungeonPendingPayloadS2C(
                joinable.instanceId, joinable.dungeonId.toString(),
                joinable.joinDeadlineTick, serverTick);
        for (UUID uuid : joinable.eligibleUuids) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player != null) ServerPlayNetworking.send(player, payload);
        }

        Nawalo.LOGGER.info("[DungeonPlacement] Instance {} ready — {} players eligible",
                entry.instanceId, joinable.eligibleUuids.size());
    }

    // ── Tick decay — called from tickAll ────────────────────────────────────────

    private static void tickDecay(MinecraftServer server) {
        DecayTask task = DECAY_QUEUE.peek();
        if (task == null) return;

        ServerLevel world = server.getLevel(Nawalo.DUNGEON_WORLD);
        if (world == null) return;

        // This switches to the faster rate when more than 80% of the max heap is in use. A full
        // 289-chunk task takes 145 ticks at 2 chunks per tick and 37 ticks at 8.
        int limit = isHeapUnderPressure() ? CHUNKS_PER_TICK_PRESSURE : CHUNKS_PER_TICK_NORMAL;
        for (int i = 0; i < limit; i++) {
            // Only the head task is worked on, so instances decay one at a time in the order they
            // were queued.
            ChunkPos cp = task.pending.poll();
            // An exhausted task is dropped here and its slot becomes reusable. The remaining
            // budget for this tick is not carried over to the next task.
            if (cp == null) {
                DECAY_QUEUE.poll();
                FREE_SLOT_POOL.offer(task.instanceId);
                Nawalo.LOGGER.info("[DungeonPlacement] Slot {} decay complete, returned to pool", task.instanceId);
                break;
            }
            clearChunkBlocks(world, cp);
        }
    }

    /**
     * Sets every non-air block in the chunk to air.
     *
     * <p>Each {@code LevelChunkSection} is checked for emptiness first. Empty sections are
     * skipped entirely, avoiding any block-state read or write for regions that are
     * already air. Non-empty sections have only their non-air blocks set to AIR.</p>
     */
    private static void clearChunkBlocks(ServerLevel world, ChunkPos cp) {
        // getMinBlockX() >> 4 is the chunk's own X coordinate. Forcing was released earlier, so
        // this call may have to load the chunk synchronously.
        LevelChunk chunk = world.getChunk(cp.getMinBlockX() >> 4, cp.getMinBlockZ() >> 4);
        LevelChunkSection[] sections = chunk.getSections();

        int minY = world.getMinY();
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        BlockState air = Blocks.AIR.defaultBlockState();

        for (int si = 0; si < sections.length; si++) {
            // Section is already entirely air — nothing to clear.
            if (sections[si].hasOnlyAir()) continue;

            // This converts a section index to its lowest block Y. For example, with minY = -64,
            // section 2 starts at y = -32.
            int baseY = minY + si * 16;
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 16; y++) {
                    for (int z = 0; z < 16; z++) {
                        mutable.set(cp.getMinBlockX() + x, baseY + y, cp.getMinBlockZ() + z);
                        if (!world.getBlockState(mutable).isAir()) {
                            // Flag 0 skips neighbour updates and client notification. Clearing
                            // block by block therefore cannot cascade into physics updates or
                            // packet floods for an area nobody occupies.
                            world.setBlock(mutable, air, 0);
                        }
                    }
                }
            }
        }
    }

    private static boolean isHeapUnderPressure() {
        Runtime rt = Runtime.getRuntime();
        long used = rt.totalMemory() - rt.freeMemory();
        return used > rt.maxMemory() * 0.8;
    }

    // ── Instance lookup ──────────────────────────────────────────────────────────

    /**
     * Returns the dungeon ID for the instance containing the given position, or null
     * if the position is not within an active dungeon instance.
     */
    @Nullable
    public static Identifier getDungeonIdForPosition(BlockPos pos) {
        // Maps a block X back to its slot by rounding to the nearest multiple of INSTANCE_SPACING.
        // For example, x = 5000 gives 5000 / 2048 ≈ 2.44, so slot 2, whose origin is at x = 4096.
        // Any X from 3072 up to 5119 resolves to slot 2, and a negative X near zero resolves to
        // slot 0. The result is null once the slot's INSTANCE_DUNGEON entry has been removed.
        int instanceId = Math.round(pos.getX() / (float) INSTANCE_SPACING);
        return INSTANCE_DUNGEON.get(instanceId);
    }

    // ── Objective / phase API ────────────────────────────────────────────────────

    /**
     * Called when a spawner inside a dungeon instance is cleared. Counts towards a
     * DESTROY_SPAWNERS objective.
     *
     * @param detectedPlayers players the spawner detected
     */
    public static void onSpawnerCleared(ServerLevel level, net.minecraft.core.BlockPos pos,
                                         Set<UUID> detectedPlayers) {
        int instanceId = Math.round(pos.getX() / (float) INSTANCE_SPACING);
        DungeonInstanceState state = INSTANCE_STATE.get(instanceId);
        if (state == null) return;

        Nawalo.LOGGER.info("[DungeonPlacement] Instance {} — spawner cleared ({} players credited)",
                instanceId, getInstancePlayers(instanceId).size());

        // This must be evaluated before recordSpawnerCleared(). Recording can advance the phase
        // and change currentObjective(), which would hide whether this event counted towards the
        // phase that was active.
        boolean counted = !state.isComplete()
                && state.currentObjective() != null
                && state.currentObjective().type() == DungeonObjective.Type.DESTROY_SPAWNERS;

        // A true result is treated as a phase advance. Otherwise, progress is broadcast only if
        // this spawner counted towards the active phase.
        if (state.recordSpawnerCleared()) {
            onPhaseAdvanced(level.getServer(), instanceId, state);
        } else if (counted) {
            // Objective not yet complete — still broadcast updated progress
            broadcastObjectiveUpdate(level.getServer(), instanceId, state);
        }
    }

    /**
     * Records a mob kill inside a dungeon instance. Counts towards a KILL_QUOTA
     * objective and advances the phase once the quota is reached.
     *
     * @param server  the server
     * @param mobPos  world position of the killed mob — used to resolve the instance
     */
    public static void onMobKilled(MinecraftServer server, net.minecraft.core.BlockPos mobPos) {
        int instanceId = Math.round(mobPos.getX() / (float) INSTANCE_SPACING);
        DungeonInstanceState state = INSTANCE_STATE.get(instanceId);
        if (state == null) return;

        // This is captured before recordKill() for the same reason: once the phase advances,
        // currentObjective() no longer describes the phase this kill counted towards.
        boolean counted = !state.isComplete()
                && state.currentObjective() != null
                && state.currentObjective().type() == DungeonObjective.Type.KILL_QUOTA;

        if (state.recordKill()) {
            // Phase quota reached — advance phase and notify all instance players
            onPhaseAdvanced(server, instanceId, state);
        } else if (counted) {
            // Phase not yet complete — still broadcast updated kill count
            broadcastObjectiveUpdate(server, instanceId, state);
        }
    }

    /** Broadcasts a phase-advancement to all players in the instance and logs it. */
    private static void onPhaseAdvanced(MinecraftServer server, int instanceId, DungeonInstanceState state) {
        broadcastObjectiveUpdate(server, instanceId, state);

        if (state.isComplete()) {
            Nawalo.LOGGER.info("[DungeonPlacement] Instance {} — ALL OBJECTIVES COMPLETE", instanceId);
        } else {
            DungeonObjective next = state.currentObjective();
            Nawalo.LOGGER.info("[DungeonPlacement] Instance {} — Phase {} started: {} ({}x {})",
                    instanceId, state.currentPhase(),
                    next != null ? next.label() : "?",
                    next != null ? next.count() : 0,
                    next != null ? next.type() : "?");
        }
    }

    /** Sends the current phase state to every player in the given instance. */
    private static void broadcastObjectiveUpdate(MinecraftServer server, int instanceId,
                                                  DungeonInstanceState state) {
        DungeonObjective obj = state.currentObjective();
        // currentObjective() may be null once there is no current objective.
        // Fall back to "Complete" so the HUD still shows something meaningful.
        String label = obj != null ? obj.label() : "Complete";
        int progress = state.phaseProgress();
        int target = obj != null ? obj.count() : 0;
        boolean complete = state.isComplete();
        DungeonObjectiveUpdatePayloadS2C payload = new DungeonObjectiveUpdatePayloadS2C(
                label, progress, target, complete);
        for (UUID uuid : getInstancePlayers(instanceId)) {
            ServerPlayer p = server.getPlayerList().getPlayer(uuid);
            if (p != null) ServerPlayNetworking.send(p, payload);
        }
    }

    /** Returns the UUIDs of all players currently mapped to the given instance. */
    private static Set<UUID> getInstancePlayers(int instanceId) {
        Set<UUID> result = new HashSet<>();
        for (Map.Entry<UUID, Integer> e : PLAYER_INSTANCE.entrySet()) {
            if (e.getValue().equals(instanceId)) result.add(e.getKey());
        }
        return result;
    }

    // ── Generation ───────────────────────────────────────────────────────────────

    private static BlockPos generateInstance(ServerLevel world, BlockPos origin,
                                              Identifier dungeonId, DungeonData data) {
        ResourceKey<StructureTemplatePool> poolKey =
                ResourceKey.create(Registries.TEMPLATE_POOL, data.structurePool());

        Optional<Registry<StructureTemplatePool>> registryOpt =
                world.registryAccess().lookup(Registries.TEMPLATE_POOL);

        if (registryOpt.isEmpty()) {
            Nawalo.LOGGER.error("[DungeonPlacement] TEMPLATE_POOL registry not found — fallback");
            placeFloor(world, origin);
            return origin;
        }

        Optional<Holder.Reference<StructureTemplatePool>> holderOpt =
                registryOpt.get().get(poolKey);

        if (holderOpt.isEmpty()) {
            Nawalo.LOGGER.error("[DungeonPlacement] Pool '{}' not found — fallback", data.structurePool());
            placeFloor(world, origin);
            return origin;
        }

        // The structure starts from the pool's "nawalo:spawn" jigsaw with a depth limit of 30 and
        // jigsaw blocks not kept. A false result falls back to the stone box.
        boolean placed = JigsawPlacement.generateJigsaw(
                world,
                holderOpt.get(),
                Identifier.parse("nawalo:spawn"),
                30,
                origin,
                false
        );

        if (!placed) {
            Nawalo.LOGGER.error("[DungeonPlacement] Jigsaw failed for '{}' — fallback", dungeonId);
            placeFloor(world, origin);
        }

        // The spawn point is always the origin, whether the jigsaw, the fallback box or both were
        // placed.
        return origin;
    }

    private static void placeFloor(ServerLevel world, BlockPos origin) {
        // The fallback is a 31x31 stone-brick room. The floor is at origin Y - 1, the ceiling at
        // origin Y + 6, and the walls are at |x| or |z| = 15.
        int w = 15, h = 6;
        int ox = origin.getX(), oy = origin.getY(), oz = origin.getZ();

        for (int x = -w; x <= w; x++)
            for (int z = -w; z <= w; z++)
                for (int y = -1; y <= h; y++) {
                    if (y == -1 || y == h || Math.abs(x) == w || Math.abs(z) == w) {
                        world.setBlock(new BlockPos(ox + x, oy + y, oz + z),
                                Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }

        // Torches go at x offsets -13, -8, -3, 2, 7 and 12, two blocks up on the inner faces of
        // the north and south walls.
        for (int x = -w + 2; x <= w - 2; x += 5) {
            world.setBlock(new BlockPos(ox + x, oy + 2, oz - w + 1),
                    Blocks.WALL_TORCH.defaultBlockState().setValue(WallTorchBlock.FACING, Direction.SOUTH), Block.UPDATE_ALL);
            world.setBlock(new BlockPos(ox + x, oy + 2, oz + w - 1),
                    Blocks.WALL_TORCH.defaultBlockState().setValue(WallTorchBlock.FACING, Direction.NORTH), Block.UPDATE_ALL);
        }
    }

    // ── Chunk forcing ────────────────────────────────────────────────────────────

    private static void forceChunks(ServerLevel world, BlockPos origin, boolean force) {
        int cx = origin.getX() >> 4, cz = origin.getZ() >> 4;
        for (int dx = -8; dx <= 8; dx++)
            for (int dz = -8; dz <= 8; dz++)
                world.getChunkSource().updateChunkForced(new ChunkPos(cx + dx, cz + dz), force);
    }

    private static void releaseChunkForcing(MinecraftServer server, BlockPos origin) {
        ServerLevel dungeonWorld = server.getLevel(Nawalo.DUNGEON_WORLD);
        if (dungeonWorld != null) forceChunks(dungeonWorld, origin, false);
    }

    /**
     * This does not touch JOIN_QUEUE; callers remove or keep that entry themselves. The slot
     * returns to the free pool only after the queued decay finishes.
     */
    private static void cleanupInstance(MinecraftServer server, int instanceId, BlockPos origin) {
        INSTANCE_DUNGEON.remove(instanceId);
        INSTANCE_ORIGIN.remove(instanceId);
        INSTANCE_STATE.remove(instanceId);

        ServerLevel dungeonWorld = server.getLevel(Nawalo.DUNGEON_WORLD);
        if (dungeonWorld != null) clearDungeonEntities(dungeonWorld, origin);
        releaseChunkForcing(server, origin);
        DECAY_QUEUE.add(new DecayTask(instanceId, origin));
    }

    /** Kill all non-player entities in the 17×17 chunk area. */
    private static void clearDungeonEntities(ServerLevel world, BlockPos origin) {
        int cx = origin.getX() >> 4, cz = origin.getZ() >> 4;
        // Chunks cx - 8 through cx + 8 are inclusive, hence the +9 upper bound in block
        // coordinates. The box covers the dimension's full height.
        AABB box = new AABB(
                (cx - 8) * 16.0, world.getMinY(), (cz - 8) * 16.0,
                (cx + 9) * 16.0, world.getMinY() + world.getHeight(), (cz + 9) * 16.0
        );
        // Discarding removes entities without death handling, so nothing drops. Players are
        // excluded and are handled by exit().
        world.getEntities((Entity) null, box, e -> !(e instanceof ServerPlayer))
                .forEach(Entity::discard);
    }

    // ── Teleport helper ──────────────────────────────────────────────────────────

    private static void teleport(ServerPlayer player, ServerLevel target, Vec3 pos, float yRot, float xRot) {
        // Velocity is zeroed so no momentum carries across the teleport.
        player.teleport(new TeleportTransition(target, pos, Vec3.ZERO, yRot, xRot,
                TeleportTransition.DO_NOTHING));
    }

    @Nullable
    private static ServerLevel resolveWorld(MinecraftServer server, Identifier worldId) {
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().identifier().equals(worldId)) return level;
        }
        return null;
    }

    // ── Inner types ──────────────────────────────────────────────────────────────

    private static final class PendingGen {
        final int instanceId;
        final BlockPos instanceOrigin;
        final Identifier dungeonId;
        final DungeonData data;
        /**
         * This counts down in tickGeneration; reaching 0 or below triggers placement.
         */
        int ticksRemaining = GEN_DELAY_TICKS;

        PendingGen(int id, BlockPos origin, Identifier dungeonId, DungeonData data) {
            this.instanceId = id;
            this.instanceOrigin = origin;
            this.dungeonId = dungeonId;
            this.data = data;
        }
    }

    /**
     * An instance waiting for player acceptances. It becomes ready once generation
     * finishes and stays tracked while players are inside for the overall time limit.
     */
    static final class JoinableInstance {
        final int instanceId;
        final Identifier dungeonId;
        final DungeonData data;
        /**
         * The caller's set is stored as given and not copied.
         */
        final Set<UUID> eligibleUuids;
        final Set<UUID> joinedUuids = new HashSet<>();

        @Nullable BlockPos spawnPos;        // set when generation finishes
        /**
         * A value of -1 means not yet generated. isJoinExpired() is always false until the
         * deadline is set.
         */
        long joinDeadlineTick = -1L;        // set when generation finishes (90s window)
        /**
         * A value of -1 means nobody has joined yet, so the time-limit check stays off.
         */
        long dungeonStartTick = -1L;        // set on first player join (overall time limit)

        JoinableInstance(int id, Identifier dungeonId, DungeonData data, Set<UUID> eligibleUuids) {
            this.instanceId = id;
            this.dungeonId = dungeonId;
            this.data = data;
            this.eligibleUuids = eligibleUuids;
        }

        /**
         * spawnPos is set only by executeGen, so ready means blocks have been placed.
         */
        boolean isReady() { return spawnPos != null; }

        boolean hasAnyoneJoined() { return !joinedUuids.isEmpty(); }

        boolean isJoinExpired(long tick) {
            return joinDeadlineTick >= 0 && tick >= joinDeadlineTick;
        }
    }

    private static final class DecayTask {
        final int instanceId;
        final Queue<ChunkPos> pending;

        DecayTask(int instanceId, BlockPos origin) {
            this.instanceId = instanceId;
            // This covers the same 17x17 grid as forceChunks, which is 289 chunks per decay task.
            this.pending = new ConcurrentLinkedQueue<>();
            int cx = origin.getX() >> 4, cz = origin.getZ() >> 4;
            for (int dx = -8; dx <= 8; dx++)
                for (int dz = -8; dz <= 8; dz++)
                    pending.add(new ChunkPos(cx + dx, cz + dz));
        }
    }
}
