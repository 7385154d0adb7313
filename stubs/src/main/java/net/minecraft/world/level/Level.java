// Stand-in for Minecraft's Level (net.minecraft.world.level.Level): keeps its entities (found by id, UUID and box), blocks and block entities, time, weather and random; no physics, lighting or rendering.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.Scoreboard;

public abstract class Level implements BlockGetter, LevelHeightAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, net.minecraft.resources.Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, net.minecraft.resources.Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, net.minecraft.resources.Identifier.withDefaultNamespace("the_end"));
    public static final int TICKS_PER_DAY = 24000;

    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final boolean isClientSide;
    protected final RandomSource random = RandomSource.create();
    protected final LevelData levelData;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntityTicker<?>> tickers = new LinkedHashMap<>();
    private final Scoreboard scoreboard = new Scoreboard();
    private DamageSources damageSources;
    private final int minY;
    private final int height;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this(dimension, registryAccess, isClientSide, -64, 384);
    }

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide, int minY, int height) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
        this.levelData = new LevelData();
        this.minY = minY;
        this.height = height;
    }

    // ---- identity ----

    public ResourceKey<Level> dimension() { return dimension; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public boolean isClientSide() { return isClientSide; }

    /** Whether {@code entity} may change the block at {@code pos}: here, any block within the build height (the host has no spawn protection). */
    public boolean mayInteract(Entity entity, BlockPos pos) { return !isOutsideBuildHeight(pos.getY()); }
    public RandomSource getRandom() { return random; }
    public LevelData getLevelData() { return levelData; }

    /** The server running this level; null unless it is a server level. */
    public MinecraftServer getServer() { return null; }

    public Scoreboard getScoreboard() { return scoreboard; }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess);
        return damageSources;
    }

    @Override
    public int getMinY() { return minY; }

    @Override
    public int getHeight() { return height; }

    // ---- time and weather ----

    public long getGameTime() { return levelData.getGameTime(); }
    public long getDayTime() { return levelData.getDayTime(); }
    public long getDefaultClockTime() { return levelData.getDayTime(); }

    /** Advances game time and day time by one tick. */
    protected void tickTime() {
        levelData.setGameTime(levelData.getGameTime() + 1);
        levelData.setDayTime(levelData.getDayTime() + 1);
    }

    /** Night (time of day 13000-23000) or a thunderstorm. */
    public boolean isDarkOutside() {
        long t = Math.floorMod(getDayTime(), TICKS_PER_DAY);
        return (t >= 13000 && t < 23000) || isThundering();
    }

    public boolean isRaining() { return levelData.isRaining(); }
    public boolean isThundering() { return levelData.isThundering(); }
    /**
     * Only the rain flag and canSeeSky are checked in this stub; Minecraft also requires the biome
     * to have rain at that position and checks the heightmap.
     */
    public boolean isRainingAt(BlockPos pos) { return isRaining() && canSeeSky(pos); }

    public Difficulty getDifficulty() { return levelData.getDifficulty(); }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Inhabited time and moon brightness are fixed at zero in this stub; Minecraft takes them
        // from the chunk and the moon phase.
        return new DifficultyInstance(getDifficulty(), getDayTime(), 0L, 0.0F);
    }

    /** No block with collision above the position up to the top of the level. */
    public boolean canSeeSky(BlockPos pos) {
        // Scans every stored block and counts any non-air one above, whether or not it has
        // collision; Minecraft decides this from the sky light level.
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.getX() == pos.getX() && p.getZ() == pos.getZ() && p.getY() > pos.getY() && !e.getValue().isAir()) return false;
        }
        return true;
    }

    public BlockPos getRespawnPosition() { return levelData.getSpawnPos(); }

    // ---- entities ----

    /** Adds an entity to this level; returns false if it was already here. */
    public boolean addFreshEntity(Entity entity) {
        if (entities.containsKey(entity.getId())) return false;
        if (entity.level() != this) entity.setLevel(this);
        entities.put(entity.getId(), entity);
        return true;
    }

    /** Forgets an entity (it was removed or moved to another level). */
    public void removeEntityFromWorld(Entity entity) {
        entities.remove(entity.getId(), entity);
    }

    public Entity getEntity(int id) {
        Entity e = entities.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : entities.values()) {
            if (!e.isRemoved() && e.getUUID().equals(uuid)) return e;
        }
        return null;
    }

    public Player getPlayerByUUID(UUID uuid) {
        return getEntity(uuid) instanceof Player p ? p : null;
    }

    /** The entities of this level still in it. */
    public Collection<Entity> getAllEntities() {
        return entities.values().stream().filter(e -> !e.isRemoved()).toList();
    }

    public List<? extends Player> players() {
        List<Player> list = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e instanceof Player p && !p.isRemoved()) list.add(p);
        }
        return list;
    }

    /** Entities other than {@code except} whose box intersects {@code area} and that pass the filter. */
    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities.values())) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(area) && filter.test(e)) list.add(e);
        }
        return list;
    }

    public List<Entity> getEntities(Entity except, AABB area) {
        return getEntities(except, area, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> list = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities.values())) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(area)) {
                T t = type.cast(e);
                if (filter.test(t)) list.add(t);
            }
        }
        return list;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, e -> true);
    }

    /** Ticks every entity in the level and every ticking block entity. */
    protected void tickEntities() {
        // Every entity and every stored ticker runs, with no chunk or distance check; Minecraft
        // ticks only those in ticking chunks.
        for (Entity e : new ArrayList<>(entities.values())) {
            if (!e.isRemoved()) e.tick();
        }
        tickBlockEntities();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        for (Map.Entry<BlockPos, BlockEntityTicker<?>> e : new ArrayList<>(tickers.entrySet())) {
            BlockEntity be = blockEntities.get(e.getKey());
            if (be != null && !be.isRemoved()) {
                ((BlockEntityTicker) e.getValue()).tick(this, e.getKey(), getBlockState(e.getKey()), be);
            }
        }
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        // Positions outside the build height also give plain air in this stub; Minecraft returns
        // void air for them.
        return s != null ? s : Blocks.AIR.defaultBlockState();
    }

    @Override
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /** Sets the block; a block with a block entity gets a new one (kept while the block type stays). */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored, no neighbours are updated, positions outside the build height are
        // stored and the result is always true; Minecraft returns false for those positions.
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (state.isAir()) blocks.remove(key); else blocks.put(key, state);
        if (old.getBlock() != state.getBlock()) {
            BlockEntity oldBe = blockEntities.remove(key);
            if (oldBe != null) oldBe.setRemoved();
            tickers.remove(key);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity be = entityBlock.newBlockEntity(key, state);
                if (be != null) {
                    setBlockEntity(be);
                }
            }
        } else {
            BlockEntity be = blockEntities.get(key);
            if (be != null) be.setBlockState(state);
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        // Always leaves air and ignores movedByPiston; Minecraft puts back the block of the fluid
        // there, so a waterlogged block turns into water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setBlockEntity(BlockEntity be) {
        BlockPos key = be.getBlockPos().immutable();
        be.setLevel(this);
        blockEntities.put(key, be);
        BlockState state = getBlockState(key);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntityTicker<?> ticker = entityBlock.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType) be.getType());
            if (ticker != null) tickers.put(key, ticker); else tickers.remove(key);
        }
    }

    /** Block entities within the given chunk column. */
    public Map<BlockPos, BlockEntity> getBlockEntitiesInChunk(int chunkX, int chunkZ) {
        Map<BlockPos, BlockEntity> map = new LinkedHashMap<>();
        blockEntities.forEach((p, be) -> {
            if ((p.getX() >> 4) == chunkX && (p.getZ() >> 4) == chunkZ) map.put(p, be);
        });
        return map;
    }

    /** Whether any non-air block lies in the 16-high section at the given chunk and section index. */
    public boolean hasBlocksInSection(int chunkX, int sectionY, int chunkZ) {
        for (BlockPos p : blocks.keySet()) {
            if ((p.getX() >> 4) == chunkX && (p.getZ() >> 4) == chunkZ && (p.getY() >> 4) == sectionY) return true;
        }
        return false;
    }

    /**
     * Builds a new LevelChunk object on every call; Minecraft returns the chunk it has loaded.
     */
    public LevelChunk getChunk(int chunkX, int chunkZ) { return new LevelChunk(this, new ChunkPos(chunkX, chunkZ)); }

    /** Block changed: clients would be told; nothing to send in the stand-in. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) { }

    /** No block with a collision shape intersects the box. */
    public boolean noCollision(Entity entity, AABB box) {
        int x0 = (int) Math.floor(box.minX), y0 = (int) Math.floor(box.minY), z0 = (int) Math.floor(box.minZ);
        int x1 = (int) Math.ceil(box.maxX), y1 = (int) Math.ceil(box.maxY), z1 = (int) Math.ceil(box.maxZ);
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                for (int z = z0; z < z1; z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(p).getCollisionShape(this, p);
                    // Only block shapes count, each by its bounds box; Minecraft also checks
                    // entity collision shapes, the world border and the exact parts of each shape.
                    if (!shape.isEmpty() && shape.bounds().move(p).intersects(box)) return false;
                }
            }
        }
        return true;
    }

    public boolean noCollision(AABB box) { return noCollision(null, box); }

    // ---- ray casts ----

    public BlockHitResult clipIncludingBorder(ClipContext context) { return clip(context); }

    // ---- effects with no state (rendering, sound) ----

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) { }

    /**
     * Particles, sounds and level events are dropped by these empty bodies; Minecraft's server
     * level sends them to nearby players.
     */
    public void addParticle(ParticleOptions particle, boolean overrideLimiter, boolean alwaysShow, double x, double y, double z, double dx, double dy, double dz) { }

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { }

    public void playSound(Entity except, BlockPos pos, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) { }

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { }

    public void playSound(Entity except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) { }

    public void playSound(Entity except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) { }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) { }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) { }

    public void levelEvent(int type, BlockPos pos, int data) { }

    public void levelEvent(Entity source, int type, BlockPos pos, int data) { }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.identifier() + "]";
    }
}
