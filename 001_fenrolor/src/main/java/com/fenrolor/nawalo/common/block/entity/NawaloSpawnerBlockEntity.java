/*
 * Runs a wave-based mob spawner whose server tick drives a four-state machine (waiting for
 * players, active, cooldown, depleted) kept in fields and mirrored into the block's SPAWNER_STATE
 * property, which is what the client tick reads to spin and emit particles and sounds. While
 * waiting it looks for one player in range and in line of sight; while active it spawns mobs up to
 * limits that scale with the number of detected players, dropping dead or strayed mobs from
 * tracking. Each finished wave leads either to a cooldown that returns to waiting, or, once
 * maxWaves is reached, to a short self-destruct countdown that removes the block and reports the
 * detected players. Config and runtime state persist through saveAdditional and loadAdditional,
 * with the UUID sets stored as comma-joined strings, and configure resets the runtime state.
 */
package com.fenrolor.nawalo.common.block.entity;

import com.fenrolor.leklai.common.util.ParticleHandler;
import com.fenrolor.nawalo.common.Nawalo;
import com.fenrolor.nawalo.common.block.NawaloSpawnerBlock;
import com.fenrolor.nawalo.common.component.living.NawaloMobData;
import com.fenrolor.nawalo.common.data.NawaloMobEntry;
import com.fenrolor.nawalo.common.dimension.DungeonPlacementHandler;
import com.fenrolor.nawalo.common.init.NawaloBlocks;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * Block entity storing all spawner runtime state.
 * Static tick methods handle server-side logic and client-side particles.
 */
public class NawaloSpawnerBlockEntity extends BlockEntity {

    /**
     * Squared distance of 47 blocks beyond which a spawned mob stops counting toward the wave; it
     * is kept squared so it compares directly with distanceToSqr without a square root.
     */
    private static final double MAX_TRACK_DIST_SQ = 47.0 * 47.0;

    // ── Runtime state ------------------------------------------------------------

    private final Set<UUID> detectedPlayers = new LinkedHashSet<>();
    /**
     * Both sets keep insertion order when joined for saving. detectedPlayers holds the players who
     * started or joined the current wave and drives the per-player scaling; currentMobs holds the
     * spawned mobs that still count against the concurrent limit.
     */
    private final Set<UUID> currentMobs     = new LinkedHashSet<>();

    // Client-only — not serialized
    public double spin  = 0;
    /**
     * oSpin keeps the previous tick's spin so the two values can be interpolated between ticks;
     * spin only ever grows, at a rate set by the block state.
     */
    public double oSpin = 0;

    // ── Config -----------------------------------------------------------------
    private @Nullable Identifier mobId           = null;
    /**
     * Resolved from the mob data in configure and sent to clients; trySpawnMob does not read it
     * and looks the type up again from mobId.
     */
    private @Nullable Identifier entityTypeId     = null;
    /**
     * The simultaneous and total counts are floats so per-player increments can be fractional; the
     * sum is floored each tick, e.g. 3 + 0.5 * 3 extra players = 4.5 gives 4 mobs at once.
     */
    private float  simultaneousMobs              = 3;
    private float  simultaneousMobsAddedPerPlayer = 0.5f;
    private float  totalMobsPerWave               = 6;
    private float  totalMobsAddedPerPlayer        = 2;
    /**
     * 40 ticks is two seconds at 20 ticks per second.
     */
    private int    ticksBetweenSpawn              = 40;
    /**
     * Half-width of the square around the spawner in which findFloor picks a column; 6 gives x and
     * z offsets from -6 to 6.
     */
    private int    spawnRadius                    = 6;
    private int    playerRange                    = 14;
    private int    cooldownTicks                  = 1200;  // 60 seconds
    /**
     * Zero or less means unlimited waves, because finishWave only depletes the spawner when this
     * is positive.
     */
    private int    maxWaves                       = 1;

    // ── State machine -----------------------------------------------------------
    private SpawnerState spawnerState      = SpawnerState.WAITING_FOR_PLAYERS;
    /**
     * Absolute game time, not a countdown, so it stays correct across save and load.
     */
    private long         cooldownEndsAt    = 0;
    /**
     * Absolute game time before which no spawn is tried; pushed forward both by a spawn and by the
     * death of a tracked mob.
     */
    private long         nextMobSpawnsAt   = 0;
    /**
     * Counts spawns in the current wave only; reset to 0 when a wave starts.
     */
    private int          totalMobsSpawned  = 0;
    private int          wavesCompleted    = 0;
    /**
     * Ticks left before removal while DEPLETED; counted down by tickSelfDestruct.
     */
    private int          selfDestructTimer = 0;

    // ── Constructor -------------------------------------------------------------

    public NawaloSpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(NawaloBlocks.SPAWNER_ENTITY_TYPE, pos, state);
    }

    // ── Server tick -------------------------------------------------------------

    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  NawaloSpawnerBlockEntity be) {
        // Handle self-destruct countdown after all waves complete
        if (be.spawnerState == SpawnerState.DEPLETED) {
            // DEPLETED is handled before the cast and the throttle so the countdown runs on every
            // tick.
            tickSelfDestruct(level, pos, be);
            return;
        }

        // Assumes serverTick is only ever ticked on the server, where the level is a ServerLevel.
        ServerLevel serverLevel = (ServerLevel) level;
        long now = level.getGameTime();
        // True once every 20 ticks; adding the packed position shifts the phase per spawner so
        // nearby spawners do not all scan for players on the same tick.
        boolean everySecond = ((pos.asLong() + now) % 20L) == 0L;

        switch (be.spawnerState) {
            case WAITING_FOR_PLAYERS -> {
                if (!everySecond) return;          // ← throttle to 1/sec
                // Only a player with line of sight starts a wave; the spawn count is reset and
                // nextMobSpawnsAt set to now so the first mob may spawn on the next active tick.
                if (detectFirstPlayer(serverLevel, pos, be)) {
                    be.spawnerState      = SpawnerState.ACTIVE;
                    be.totalMobsSpawned  = 0;
                    be.nextMobSpawnsAt   = now;
                    be.setChanged();
                    syncBlockState(level, pos, SpawnerState.ACTIVE);
                    NawaloSpawnerBlock.playWaveStartSound(level, pos);
                    level.levelEvent(3013, pos, 1);
                    // Shows the wave being started; an unlimited spawner prints ∞ instead of a
                    // total.
                    Nawalo.LOGGER.info("[NawaloSpawner] Wave {}/{} started at {}",
                            be.wavesCompleted + 1, be.maxWaves > 0 ? be.maxWaves : "∞", pos);
                }
            }

            case ACTIVE -> {
                // Pruning runs before the counts below so slots freed by dead or strayed mobs can
                // be refilled on the same tick.
                untrackMobs(serverLevel, pos, be, now);

                if (everySecond) {
                    // Later players are added once a second and, unlike the first, need no line of
                    // sight.
                    detectAdditionalPlayers(serverLevel, pos, be);
                }

                // The first detected player is the baseline, so only extra players scale the wave.
                // With 3 players and default config: extra = 2, concurrent = floor(3 + 1) = 4,
                // total = floor(6 + 4) = 10.
                int  extraPlayers     = Math.max(0, be.detectedPlayers.size() - 1);
                int  targetSimultaneous = (int) Math.floor(be.simultaneousMobs
                        + be.simultaneousMobsAddedPerPlayer * extraPlayers);
                int  targetTotal        = (int) Math.floor(be.totalMobsPerWave
                        + be.totalMobsAddedPerPlayer * extraPlayers);
                // Measured before this tick's spawn; because the targets are recomputed every
                // tick, a player joining mid-wave can raise the total and let spawning resume.
                boolean allSpawned      = be.totalMobsSpawned >= targetTotal;

                if (!allSpawned && be.currentMobs.size() < targetSimultaneous
                        && now >= be.nextMobSpawnsAt) {
                    trySpawnMob(serverLevel, pos, be, now);
                }

                // The wave ends only when the quota is spawned and no tracked mob remains; mobs
                // that strayed past MAX_TRACK_DIST_SQ were already dropped and do not hold it
                // open.
                if (allSpawned && be.currentMobs.isEmpty()) {
                    finishWave(be, now, level, pos);
                    // finishWave has already chosen COOLDOWN or DEPLETED, so the block property is
                    // synced to whichever it set.
                    syncBlockState(level, pos, be.spawnerState);
                    NawaloSpawnerBlock.playWaveEndSound(level, pos);
                }
            }

            case COOLDOWN -> {
                // Clearing detectedPlayers makes the next wave need a fresh sighted player and
                // restarts per-player scaling from one.
                if (now >= be.cooldownEndsAt) {
                    be.spawnerState = SpawnerState.WAITING_FOR_PLAYERS;
                    be.detectedPlayers.clear();
                    be.setChanged();
                    syncBlockState(level, pos, SpawnerState.WAITING_FOR_PLAYERS);
                }
            }

            default -> {}
        }
    }

    // ── Client tick -------------------------------------------------------------

    public static void clientTick(Level level, BlockPos pos, BlockState state,
                                  NawaloSpawnerBlockEntity be) {
        // The client reads the block-state property, not the field, because the spawner state is
        // not part of the update tag.
        SpawnerState clientState = state.getValue(NawaloSpawnerBlock.SPAWNER_STATE);
        be.oSpin = be.spin;
        // Spin grows by 10 per tick while waiting, 50 while active and not at all in cooldown or
        // depleted.
        be.spin  += switch (clientState) {
            case WAITING_FOR_PLAYERS -> 10.0;
            case ACTIVE              -> 50.0;
            default                  -> 0.0;
        };

        if (clientState == SpawnerState.DEPLETED) return;

        RandomSource rand = level.getRandom();
        switch (clientState) {
            case WAITING_FOR_PLAYERS -> {
                // A 1 in 5 chance per tick gives about four flame particles a second while idle.
                if (rand.nextInt(5) == 0) {
                    Vec3 v = particlePos(pos, rand);
                    level.addParticle(ParticleTypes.SMALL_FLAME, v.x, v.y, v.z, 0, 0, 0);
                }
                // Ambient sound at 1 in 100 ticks, with volume between 0.75 and 1.0 and pitch
                // between 0.5 and 1.5.
                if (rand.nextInt(100) == 0) {
                    level.playLocalSound(pos, SoundEvents.TRIAL_SPAWNER_AMBIENT,
                            SoundSource.BLOCKS, 0.75f + rand.nextFloat() * 0.25f,
                            0.5f + rand.nextFloat(), false);
                }
            }
            // While active, smoke and flame appear on every tick and the ambient sound plays five
            // times as often as when idle.
            case ACTIVE -> {
                Vec3 v = particlePos(pos, rand);
                level.addParticle(ParticleTypes.SMOKE, v.x, v.y, v.z, 0, 0, 0);
                level.addParticle(ParticleTypes.FLAME, v.x, v.y, v.z, 0, 0, 0);
                if (rand.nextInt(20) == 0) {
                    level.playLocalSound(pos, SoundEvents.TRIAL_SPAWNER_AMBIENT,
                            SoundSource.BLOCKS, 0.75f + rand.nextFloat() * 0.25f,
                            0.5f + rand.nextFloat(), false);
                }
            }
            case COOLDOWN -> {
                if (rand.nextInt(4) == 0) {
                    Vec3 v = particlePos(pos, rand);
                    level.addParticle(ParticleTypes.SMOKE, v.x, v.y, v.z, 0, 0, 0);
                }
                if (rand.nextInt(4) == 0) {
                    // This second smoke particle comes from a random point on the block's top face
                    // rather than near its center.
                    level.addParticle(ParticleTypes.SMOKE,
                            pos.getX() + rand.nextDouble(), pos.getY() + 1,
                            pos.getZ() + rand.nextDouble(), 0, 0, 0);
                }
            }
            default -> {}
        }
    }

    /**
     * Picks a point within 0.25 of the block center on each axis: nextDouble() = 0 gives +0.5 -
     * 0.25 = 0.25 into the block, 1 gives 0.75.
     */
    private static Vec3 particlePos(BlockPos pos, RandomSource rand) {
        return new Vec3(
                pos.getX() + 0.5 + (rand.nextDouble() - 0.5) * 0.5,
                pos.getY() + 0.5 + (rand.nextDouble() - 0.5) * 0.5,
                pos.getZ() + 0.5 + (rand.nextDouble() - 0.5) * 0.5
        );
    }

    // ── Player detection --------------------------------------------------------

    /** Returns true if this call found a player that wasn't previously tracked. */
    private static boolean detectFirstPlayer(ServerLevel level, BlockPos pos,
                                             NawaloSpawnerBlockEntity be) {
        Vec3   center = Vec3.atCenterOf(pos);
        // The cast comes before the multiply so the square is taken in double and cannot overflow
        // int.
        double rangeSq = (double) be.playerRange * be.playerRange;
        // Returns on the first player who is valid, untracked, in range and in sight, so at most
        // one player is added per call.
        for (Player p : level.players()) {
            if (!isValidPlayer(p) || be.detectedPlayers.contains(p.getUUID())) continue;
            if (p.distanceToSqr(center) > rangeSq) continue;
            if (!playerHasLineOfSight(level, center, pos, p)) continue;
            be.detectedPlayers.add(p.getUUID());
            return true;
        }
        return false;
    }

    /**
     * Adds every valid untracked player in range in one pass, with no line-of-sight test, and
     * reports nothing back.
     */
    private static void detectAdditionalPlayers(ServerLevel level, BlockPos pos,
                                                NawaloSpawnerBlockEntity be) {
        Vec3   center = Vec3.atCenterOf(pos);
        double rangeSq = (double) be.playerRange * be.playerRange;
        for (Player p : level.players()) {
            if (!isValidPlayer(p) || be.detectedPlayers.contains(p.getUUID())) continue;
            if (p.distanceToSqr(center) <= rangeSq) {
                be.detectedPlayers.add(p.getUUID());
            }
        }
    }

    /**
     * Spectators and creative players neither start nor scale waves.
     */
    private static boolean isValidPlayer(Player p) {
        return !p.isSpectator() && !p.isCreative();
    }

    private static boolean playerHasLineOfSight(ServerLevel level, Vec3 from,
                                                BlockPos spawnerPos, Player player) {
        ClipContext ctx = new ClipContext(
                player.getEyePosition(), from, // from the eye: a ray out of the spawner hits the spawner first
                ClipContext.Block.VISUAL, ClipContext.Fluid.NONE,
                CollisionContext.empty()
        );
        BlockHitResult hit = level.clip(ctx);
        // Visual shapes are tested and fluids ignored, so water does not block the view; the
        // player sees the spawner if the ray hits nothing or the first block it hits is the
        // spawner itself.
        return hit.getType() == HitResult.Type.MISS
                || hit.getBlockPos().equals(spawnerPos);
    }

    // ── Mob tracking ------------------------------------------------------------

    private static void untrackMobs(ServerLevel level, BlockPos pos,
                                    NawaloSpawnerBlockEntity be, long now) {
        Vec3 center = Vec3.atCenterOf(pos);
        // Missing or dead mobs push nextMobSpawnsAt out by ticksBetweenSpawn so a replacement
        // waits; mobs that are alive but beyond 47 blocks are dropped with no delay, freeing their
        // slot at once. setChanged is called so the shrunken set gets saved.
        be.currentMobs.removeIf(uuid -> {
            Entity e = level.getEntity(uuid);
            if (e == null || !e.isAlive()) {
                be.nextMobSpawnsAt = now + be.ticksBetweenSpawn;
                be.setChanged();
                return true;
            }
            if (e.distanceToSqr(center) > MAX_TRACK_DIST_SQ) {
                be.setChanged();
                return true;
            }
            return false;
        });
    }

    // ── Mob spawning ------------------------------------------------------------

    private static void trySpawnMob(ServerLevel level, BlockPos pos,
                                    NawaloSpawnerBlockEntity be, long now) {
        // Without a configured mob nothing is spawned, and nextMobSpawnsAt is left as it is.
        if (be.mobId == null) return;
        // The mob entry gives the entity type id, which must then resolve in the built-in entity
        // registry; either failure logs a warning and spawns nothing.
        NawaloMobData mobData = NawaloMobEntry.get(be.mobId);
        if (mobData == null) {
            Nawalo.LOGGER.warn("[NawaloSpawner] Unknown mob ID '{}' at {}", be.mobId, pos);
            return;
        }
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE
                .getOptional(mobData.entityType()).orElse(null);
        if (type == null) {
            Nawalo.LOGGER.warn("[NawaloSpawner] Unknown entity type '{}' at {}",
                    mobData.entityType(), pos);
            return;
        }

        RandomSource rand = level.getRandom();
        // Tries up to 10 random spots per call; if every attempt fails, nextMobSpawnsAt is
        // unchanged and the next tick tries again.
        for (int attempt = 0; attempt < 10; attempt++) {
            BlockPos spawnPos = findFloor(level, pos, be.spawnRadius, rand);
            if (spawnPos == null) continue;
            if (!spawnHasLineOfSight(level, pos, spawnPos)) continue;

            Entity entity = type.create(level, EntitySpawnReason.STRUCTURE);
            // Entity types that do not create a Mob are skipped for that attempt.
            if (!(entity instanceof Mob mob)) continue;

            // Centres the mob on the floor block with a random yaw and zero pitch; positioning
            // comes first because the collision check below uses the bounding box at this
            // position.
            mob.snapTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5,
                    rand.nextFloat() * 360, 0);
            if (!level.noCollision(mob, mob.getBoundingBox())) continue;

            // finalizeSpawn gets the local difficulty at the spawn spot and no group data.
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos),
                    EntitySpawnReason.STRUCTURE, null);
            // Persistence keeps the mob from despawning by distance, so it stays tracked until it
            // dies or strays.
            mob.setPersistenceRequired();
            level.addFreshEntity(mob);

            // Only a successful spawn is tracked and counted, and it restarts the spawn delay.
            be.currentMobs.add(mob.getUUID());
            be.totalMobsSpawned++;
            be.nextMobSpawnsAt = now + be.ticksBetweenSpawn;
            be.setChanged();
            level.levelEvent(3012, pos, 0);
            return;
        }
    }

    /**
     * Tests a single random column per call, scanning from 2 above to 5 below the spawner and
     * returning the first spot with a solid block below and air at feet and head height, or null
     * if none of those 8 heights fit. The radius must be at least 0 so the nextInt bound stays
     * positive; configure clamps it to at least 1.
     */
    private static @Nullable BlockPos findFloor(ServerLevel level, BlockPos origin, int radius,
                                                RandomSource rand) {
        int dx = rand.nextInt(radius * 2 + 1) - radius;
        int dz = rand.nextInt(radius * 2 + 1) - radius;
        for (int dy = 2; dy >= -5; dy--) {
            BlockPos check = origin.offset(dx, dy, dz);
            if (level.getBlockState(check.below()).isSolid()
                    && level.getBlockState(check).isAir()
                    && level.getBlockState(check.above()).isAir()) {
                return check.immutable();
            }
        }
        return null;
    }

    private static boolean spawnHasLineOfSight(ServerLevel level, BlockPos spawnerPos, BlockPos spawnPos) {
        // Casts from the centre of the spawn spot to the spawner centre and accepts a miss or a
        // first hit on either end block, so mobs do not appear behind walls.
        ClipContext ctx = new ClipContext(
                Vec3.atCenterOf(spawnPos), Vec3.atCenterOf(spawnerPos),
                ClipContext.Block.VISUAL, ClipContext.Fluid.NONE,
                CollisionContext.empty()
        );
        BlockHitResult hit = level.clip(ctx);
        return hit.getType() == HitResult.Type.MISS
                || hit.getBlockPos().equals(spawnerPos)
                || hit.getBlockPos().equals(spawnPos);
    }

    private static void finishWave(NawaloSpawnerBlockEntity be, long now,
                                   Level level, BlockPos pos) {
        // With maxWaves = 3, waves 1 and 2 lead to cooldown and wave 3 to DEPLETED; with maxWaves
        // = 0 every wave leads to cooldown.
        be.wavesCompleted++;
        if (be.maxWaves > 0 && be.wavesCompleted >= be.maxWaves) {
            // All waves done — enter self-destruct state
            be.spawnerState      = SpawnerState.DEPLETED;
            be.selfDestructTimer = 25;  // 1.25 seconds before removal
            if (level instanceof ServerLevel sl) {
                Vec3 center = Vec3.atCenterOf(pos);
                List<Integer> depletedGrad = List.of(0xAA00FF, 0xFF6600, 0xFFDD00);
                ParticleHandler.sendCubeSparkBurst(sl, center, 40, 1.4f, 0.35f, depletedGrad);
                // A null player broadcasts the sound to everyone nearby.
                level.playSound(null, pos, SoundEvents.TRIAL_SPAWNER_AMBIENT,
                        SoundSource.BLOCKS, 1.5f, 0.6f + level.getRandom().nextFloat() * 0.2f);
            }
            Nawalo.LOGGER.info("[NawaloSpawner] All {} waves done — self-destruct in 25 ticks", be.maxWaves);
        } else {
            // More waves remaining — cooldown before next wave
            be.spawnerState   = SpawnerState.COOLDOWN;
            // The cooldown end is stored as an absolute game time, checked in the COOLDOWN case of
            // serverTick.
            be.cooldownEndsAt = now + be.cooldownTicks;
            Nawalo.LOGGER.info("[NawaloSpawner] Wave {} done — cooldown for {} ticks",
                    be.wavesCompleted, be.cooldownTicks);
        }
        // Only marks the entity dirty; serverTick syncs the block property right after this
        // returns.
        be.setChanged();
    }

    private static void tickSelfDestruct(Level level, BlockPos pos, NawaloSpawnerBlockEntity be) {
        // A depleted spawner whose timer is already 0 does nothing.
        if (be.selfDestructTimer <= 0) return;
        be.selfDestructTimer--;
        be.setChanged();
        if (be.selfDestructTimer == 0) {
            // The block is removed before the effects and the callback; be stays readable because
            // the caller still holds the reference, so detectedPlayers can still be passed on.
            level.removeBlock(pos, false);
            if (level instanceof ServerLevel sl) {
                Vec3 center = Vec3.atCenterOf(pos);
                List<Integer> killGrad = List.of(0xAA00FF, 0xFF6600, 0xFFDD00, 0xFFFFFF);
                ParticleHandler.sendCubeSparkBurst(sl, center, 80, 2.5f, 0.6f, killGrad);
                sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                        center.x, center.y, center.z, 1, 0, 0, 0, 0);
            }
            // Hands the clear event and the set of players who took part to the dungeon placement
            // code.
            DungeonPlacementHandler.onSpawnerCleared(
                    (ServerLevel) level, pos, be.detectedPlayers);
        }
    }

    private static void syncBlockState(Level level, BlockPos pos, SpawnerState newState) {
        BlockState bs = level.getBlockState(pos);
        // The property check skips the write if the block at pos is no longer a spawner;
        // UPDATE_ALL sends the new state to clients, which is what drives clientTick.
        if (bs.hasProperty(NawaloSpawnerBlock.SPAWNER_STATE)) {
            level.setBlock(pos,
                    bs.setValue(NawaloSpawnerBlock.SPAWNER_STATE, newState), Block.UPDATE_ALL);
        }
    }

    // ── UUID set serialization --------------------------------------------------

    private static void parseUUIDs(String s, Set<UUID> target) {
        // An empty string, as loaded when the key was never saved, adds nothing.
        if (s.isEmpty()) return;
        for (String part : s.split(",")) {
            // Malformed entries are skipped one by one and duplicates collapse in the set, so one
            // bad UUID does not lose the rest.
            try { target.add(UUID.fromString(part.trim())); }
            catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * Inverse of parseUUIDs: UUID strings joined by commas, and an empty set gives an empty
     * string.
     */
    private static String joinUUIDs(Set<UUID> uuids) {
        return uuids.stream().map(UUID::toString).collect(Collectors.joining(","));
    }

    // ── Serialization -----------------------------------------------------------

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);

        // A missing key or an id that cannot be parsed leaves the field null, the same as
        // unconfigured.
        String mobStr = input.getStringOr("mob_id", "");
        mobId = mobStr.isEmpty() ? null : Identifier.tryParse(mobStr);
        String etStr = input.getStringOr("entity_type_id", "");
        entityTypeId = etStr.isEmpty() ? null : Identifier.tryParse(etStr);

        // These defaults match the field initializers, so data saved without a key loads as a
        // fresh spawner would.
        simultaneousMobs              = input.getFloatOr("simultaneous_mobs", 3);
        simultaneousMobsAddedPerPlayer = input.getFloatOr("simultaneous_mobs_per_player", 0.5f);
        totalMobsPerWave              = input.getFloatOr("total_mobs_per_wave", 6);
        totalMobsAddedPerPlayer       = input.getFloatOr("total_mobs_per_player", 2);
        ticksBetweenSpawn             = input.getIntOr("ticks_between_spawn", 40);
        spawnRadius                   = input.getIntOr("spawn_radius", 6);
        playerRange                   = input.getIntOr("player_range", 14);
        cooldownTicks                 = input.getIntOr("cooldown_ticks", 1200);
        maxWaves                      = input.getIntOr("max_waves", 1);

        // Unknown or missing state strings fall back to waiting for players.
        spawnerState      = SpawnerState.fromString(input.getStringOr("state", "waiting_for_players"));
        cooldownEndsAt    = input.getLongOr("cooldown_ends_at", 0);
        nextMobSpawnsAt   = input.getLongOr("next_mob_spawns_at", 0);
        totalMobsSpawned  = input.getIntOr("total_mobs_spawned", 0);
        wavesCompleted    = input.getIntOr("waves_completed", 0);
        selfDestructTimer = input.getIntOr("self_destruct_timer", 0);

        // The sets are cleared before parsing because loading can run on an entity that already
        // holds data.
        detectedPlayers.clear();
        parseUUIDs(input.getStringOr("detected_players", ""), detectedPlayers);
        currentMobs.clear();
        parseUUIDs(input.getStringOr("current_mobs", ""), currentMobs);

        // Once in a world, loading pushes the new data to clients.
        if (level != null) markUpdated();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);

        // Null ids are omitted and read back as the empty default, which load turns into null
        // again.
        if (mobId != null)        output.putString("mob_id", mobId.toString());
        if (entityTypeId != null) output.putString("entity_type_id", entityTypeId.toString());

        output.putFloat("simultaneous_mobs", simultaneousMobs);
        output.putFloat("simultaneous_mobs_per_player", simultaneousMobsAddedPerPlayer);
        output.putFloat("total_mobs_per_wave", totalMobsPerWave);
        output.putFloat("total_mobs_per_player", totalMobsAddedPerPlayer);
        output.putInt("ticks_between_spawn", ticksBetweenSpawn);
        output.putInt("spawn_radius", spawnRadius);
        output.putInt("player_range", playerRange);
        output.putInt("cooldown_ticks", cooldownTicks);
        output.putInt("max_waves", maxWaves);

        // Lowercased enum names match the serialized names and the cases in fromString.
        output.putString("state", spawnerState.name().toLowerCase());
        output.putLong("cooldown_ends_at", cooldownEndsAt);
        output.putLong("next_mob_spawns_at", nextMobSpawnsAt);
        output.putInt("total_mobs_spawned", totalMobsSpawned);
        output.putInt("waves_completed", wavesCompleted);
        output.putInt("self_destruct_timer", selfDestructTimer);

        // Empty sets are not written; loading then reads an empty string and adds nothing.
        if (!detectedPlayers.isEmpty()) output.putString("detected_players", joinUUIDs(detectedPlayers));
        if (!currentMobs.isEmpty())     output.putString("current_mobs", joinUUIDs(currentMobs));
    }

    // ── Configuration helper ----------------------------------------------------

    public void configure(@Nullable Identifier mobId, float simultaneousMobs,
                          float totalMobsPerWave, int spawnRadius, int maxWaves,
                          int cooldownTicks, int ticksBetweenSpawn) {
        // Counts, radius and spawn delay are clamped to at least 1, while waves and cooldown may
        // be 0, meaning unlimited waves and no cooldown. The per-player increments and player
        // range are not set here and keep their current values.
        this.mobId            = mobId;
        this.simultaneousMobs = Math.max(1, simultaneousMobs);
        this.totalMobsPerWave = Math.max(1, totalMobsPerWave);
        this.spawnRadius      = Math.max(1, spawnRadius);
        this.maxWaves         = Math.max(0, maxWaves);
        this.cooldownTicks    = Math.max(0, cooldownTicks);
        this.ticksBetweenSpawn= Math.max(1, ticksBetweenSpawn);

        // entityTypeId is null when there is no mob id or the id has no entry.
        NawaloMobData data = mobId != null ? NawaloMobEntry.get(mobId) : null;
        this.entityTypeId = data != null ? data.entityType() : null;

        // Runtime state is reset before the block property and the update are sent, so clients see
        // a fresh waiting spawner.
        resetRuntime();
        if (level != null) syncBlockState(level, worldPosition, SpawnerState.WAITING_FOR_PLAYERS);
        markUpdated();
    }

    private void resetRuntime() {
        spawnerState     = SpawnerState.WAITING_FOR_PLAYERS;
        detectedPlayers.clear();
        currentMobs.clear();
        cooldownEndsAt   = 0;
        nextMobSpawnsAt  = 0;
        totalMobsSpawned = 0;
        wavesCompleted   = 0;
    }

    // ── Networking --------------------------------------------------------------

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // Clients receive the compound built by getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Sends only a subset of config plus wavesCompleted; runtime state, player and mob sets stay
     * on the server, and the client gets the state from the block property.
     */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        if (mobId != null)        tag.putString("mob_id", mobId.toString());
        if (entityTypeId != null) tag.putString("entity_type_id", entityTypeId.toString());
        tag.putInt("spawn_radius", spawnRadius);
        tag.putInt("player_range", playerRange);
        tag.putInt("ticks_between_spawn", ticksBetweenSpawn);
        tag.putInt("cooldown_ticks", cooldownTicks);
        tag.putInt("max_waves", maxWaves);
        tag.putInt("waves_completed", wavesCompleted);
        tag.putFloat("simultaneous_mobs", simultaneousMobs);
        return tag;
    }

    /**
     * Passing the same block state as old and new still triggers a block update, which sends the
     * update packet to clients.
     */
    public void markUpdated() {
        setChanged();
        if (level != null)
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    // ── Accessors ---------------------------------------------------------------

    public @Nullable Identifier   getMobId()         { return mobId; }
    public @Nullable Identifier   getEntityTypeId()  { return entityTypeId; }
    /**
     * Prefers the block property, the only state a client has, and falls back to the field if the
     * block lacks it.
     */
    public SpawnerState           getSpawnerState()  {
        BlockState bs = getBlockState();
        if (bs.hasProperty(NawaloSpawnerBlock.SPAWNER_STATE))
            return bs.getValue(NawaloSpawnerBlock.SPAWNER_STATE);
        return spawnerState;
    }
    public int                    getWavesCompleted() { return wavesCompleted; }
    public int                    getMaxWaves()       { return maxWaves; }
    public boolean                isDepleted()        { return getSpawnerState() == SpawnerState.DEPLETED; }

    /**
     * Truncates the float base total, e.g. 6.9 gives 6, ignoring the per-player increase.
     */
    public int  getCount()                  { return (int) totalMobsPerWave; }
    public int  getRadius()                 { return spawnRadius; }
    public int  getPlayerRange()            { return playerRange; }
    public int  getSpawnDelay()             { return ticksBetweenSpawn; }
    public int  getCooldownTicks()          { return cooldownTicks; }

    // ── Inner enum --------------------------------------------------------------

    public enum SpawnerState implements StringRepresentable {
        /**
         * Each constant carries its serialized name and a light value returned by lightLevel.
         */
        WAITING_FOR_PLAYERS("waiting_for_players", 4),
        ACTIVE("active", 8),
        COOLDOWN("cooldown", 0),
        DEPLETED("depleted", 0);

        private final String serialized;
        private final int light;

        SpawnerState(String serialized, int light) {
            this.serialized = serialized;
            this.light = light;
        }

        /**
         * Matches case-insensitively; any unrecognised string gives WAITING_FOR_PLAYERS.
         */
        static SpawnerState fromString(String s) {
            return switch (s.toLowerCase()) {
                case "active"   -> ACTIVE;
                case "cooldown" -> COOLDOWN;
                case "depleted" -> DEPLETED;
                default         -> WAITING_FOR_PLAYERS;
            };
        }

        /**
         * StringRepresentable exposes the lowercase serialized name, the same text that
         * saveAdditional writes for the state.
         */
        @Override
        public @NonNull String getSerializedName() { return serialized; }

        public int lightLevel() { return light; }
    }
}
