// Stand-in for Minecraft's Entity (net.minecraft.world.entity.Entity): keeps id, UUID, type, level, position, rotation, motion, tags, name and synched data; no physics.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo;
    public double yo;
    public double zo;
    private AABB bb;
    private boolean onGround;
    private final Set<String> tags = new HashSet<>();
    private Component customName;
    private boolean customNameVisible;
    private RemovalReason removalReason;
    private boolean noGravity;
    private boolean invisible;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private boolean swimming;
    private boolean inWater;
    private int remainingFireTicks;
    private Pose pose = Pose.STANDING;
    private Entity vehicle;
    private final java.util.List<Entity> passengers = new java.util.ArrayList<>();

    public int tickCount;
    public boolean hurtMarked;
    public boolean needsSync;
    public boolean noPhysics;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public float fallDistance;
    protected PortalProcessor portalProcess;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.setPos(0.0, 0.0, 0.0);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    // ---- identity ----

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public String getStringUUID() { return uuid.toString(); }

    public Level level() { return level; }

    /** Moves the entity into another level (the stand-in's part of a teleport). */
    public void setLevel(Level level) { this.level = level; }

    public RandomSource getRandom() { return random; }

    public DamageSources damageSources() { return level.damageSources(); }

    // ---- tags ----

    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }

    // ---- names ----

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    protected Component getTypeName() {
        return type.getDescription();
    }

    public Component getDisplayName() { return getName(); }
    public String getScoreboardName() { return getStringUUID(); }
    public Component getCustomName() { return customName; }
    public void setCustomName(Component name) { this.customName = name; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }
    public boolean isCustomNameVisible() { return customNameVisible; }

    /** Messages to an entity go nowhere; players keep them. */
    public void sendSystemMessage(Component message) {
    }

    // ---- position ----

    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public Vec3 position() { return position; }

    public BlockPos blockPosition() { return BlockPos.containing(position); }
    public int getBlockX() { return (int) Math.floor(position.x); }
    public int getBlockY() { return (int) Math.floor(position.y); }
    public int getBlockZ() { return (int) Math.floor(position.z); }

    public BlockPos getOnPos() { return BlockPos.containing(position.x, position.y - 0.2, position.z); }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = makeBoundingBox();
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        this.xo = x;
        this.yo = y;
        this.zo = z;
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    public void snapTo(Vec3 pos) { snapTo(pos.x, pos.y, pos.z, yRot, xRot); }

    /**
     * Moves on any level and leaves passengers behind; Minecraft's version acts only on a server
     * level and moves passengers along.
     */
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    /** Moves to the transition's level and place; returns this entity. */
    public Entity teleport(TeleportTransition transition) {
        // Moves this same object into the new level; for non-player entities Minecraft makes a
        // copy there, removes the original as a dimension change and returns the copy.
        if (transition.newLevel() != null && transition.newLevel() != level) {
            level.removeEntityFromWorld(this);
            this.level = transition.newLevel();
            transition.newLevel().addFreshEntity(this);
        }
        snapTo(transition.position().x, transition.position().y, transition.position().z, transition.yRot(), transition.xRot());
        this.deltaMovement = transition.deltaMovement();
        if (transition.postTeleportTransition() != null) {
            transition.postTeleportTransition().onTransition(this);
        }
        return this;
    }

    public double getEyeY() { return position.y + getEyeHeight(); }
    public float getEyeHeight() { return getDimensions(pose).eyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(position.x, getEyeY(), position.z); }

    public Vec3 getEyePosition(float partialTick) {
        double x = xo + (position.x - xo) * partialTick;
        double y = yo + (position.y - yo) * partialTick + getEyeHeight();
        double z = zo + (position.z - zo) * partialTick;
        return new Vec3(x, y, z);
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (position.x - xo) * partialTick, yo + (position.y - yo) * partialTick, zo + (position.z - zo) * partialTick);
    }

    public double getX(double scale) { return position.x + getBbWidth() * scale; }
    public double getY(double scale) { return position.y + getBbHeight() * scale; }
    public double getZ(double scale) { return position.z + getBbWidth() * scale; }

    // ---- size ----

    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }
    public float getBbWidth() { return getDimensions(pose).width(); }
    public float getBbHeight() { return getDimensions(pose).height(); }

    protected AABB makeBoundingBox() {
        double hw = getBbWidth() / 2.0;
        return new AABB(position.x - hw, position.y, position.z - hw, position.x + hw, position.y + getBbHeight(), position.z + hw);
    }

    public AABB getBoundingBox() {
        if (bb == null) bb = makeBoundingBox();
        return bb;
    }

    public void setBoundingBox(AABB bb) { this.bb = bb; }

    public float getScale() { return 1.0F; }

    // ---- rotation ----

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public float getYHeadRot() { return 0.0F; }
    public void setYHeadRot(float rot) { }
    public void setYBodyRot(float rot) { }
    public float getVisualRotationYInDegrees() { return yRot; }

    public Vec3 getLookAngle() { return calculateViewVector(xRot, yRot); }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        return Vec3.directionFromRotation(xRot, yRot);
    }

    // ---- motion ----

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { this.deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }
    public void addDeltaMovement(Vec3 v) { this.deltaMovement = deltaMovement.add(v); }
    public void push(double x, double y, double z) { addDeltaMovement(new Vec3(x, y, z)); this.needsSync = true; }
    public void push(Vec3 v) { push(v.x, v.y, v.z); }

    /** Moves by the given delta (no collision in the stand-in). */
    public void move(MoverType type, Vec3 delta) { setPos(position.add(delta)); }

    /**
     * Nothing here sets this flag, so it stays false; Minecraft sets it from collisions in move.
     */
    public boolean onGround() { return onGround; }

    public boolean isNoGravity() { return noGravity; }
    protected double getDefaultGravity() { return 0.0; }
    public final double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }

    protected void applyGravity() {
        double g = getGravity();
        if (g != 0.0) setDeltaMovement(deltaMovement.add(0.0, -g, 0.0));
    }

    /** Block effects along a path: none in the stand-in. */
    protected void applyEffectsFromBlocks(Vec3 from, Vec3 to) { }

    // ---- distances ----

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 pos) { return position.distanceToSqr(pos); }
    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }

    // ---- life ----

    public void tick() {
        // Tick bookkeeping sits here and baseTick is empty; in Minecraft tick calls baseTick,
        // which also handles water, lava and portals, and fire deals damage rather than only
        // counting down.
        this.xo = position.x;
        this.yo = position.y;
        this.zo = position.z;
        this.yRotO = yRot;
        this.xRotO = xRot;
        this.tickCount++;
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    public void baseTick() { }

    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void setRemoved(RemovalReason reason) {
        if (this.removalReason == null) this.removalReason = reason;
        if (level != null) level.removeEntityFromWorld(this);
    }

    public void discard() { remove(RemovalReason.DISCARDED); }

    public void kill(ServerLevel level) { remove(RemovalReason.KILLED); }

    /** Damage on a plain entity does nothing; living entities override. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    /** Hurts on the server; on a client level it only reports whether the entity could be hurt. */
    public final boolean hurtOrSimulate(DamageSource source, float amount) {
        if (level instanceof ServerLevel serverLevel) return hurtServer(serverLevel, source, amount);
        return !isInvulnerable();
    }

    public boolean isInvulnerable() { return false; }

    public boolean isAttackable() { return true; }
    public boolean isPickable() { return false; }
    public boolean isSpectator() { return false; }
    public boolean canBeHitByProjectile() { return isAlive() && isPickable(); }

    // ---- flags ----

    public boolean isOnFire() { return remainingFireTicks > 0; }
    public void clearFire() { remainingFireTicks = 0; }
    public void igniteForSeconds(float seconds) { remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20)); }

    public boolean isInWater() { return inWater; }
    public boolean isInWaterOrRain() { return isInWater() || (level != null && level.isRainingAt(blockPosition())); }

    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    /**
     * Both flags have no setter here and stay false; Minecraft reports crouching from the
     * CROUCHING pose and sprinting from synched data.
     */
    public boolean isCrouching() { return shiftKeyDown; }
    public boolean isSprinting() { return sprinting; }

    public Pose getPose() { return pose; }
    public void setPose(Pose pose) { this.pose = pose; }

    // ---- riding ----

    public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }

    public boolean startRiding(Entity vehicle) {
        // Refuses while already riding; Minecraft dismounts the old vehicle first and also checks
        // that the new one accepts passengers.
        if (vehicle == this || this.vehicle != null) return false;
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    // ---- rendering hints ----

    public static double getViewScale() { return viewScale; }
    private static double viewScale = 1.0;

    public boolean shouldRenderAtSqrDistance(double distance) {
        double size = getBoundingBox().getSize();
        if (Double.isNaN(size)) size = 1.0;
        size *= 64.0 * viewScale;
        return distance < size * size;
    }

    // ---- portals ----

    public void handlePortal() { }

    protected MovementEmission getMovementEmission() { return MovementEmission.ALL; }

    // ---- saving ----

    protected void readAdditionalSaveData(ValueInput input) { }
    protected void addAdditionalSaveData(ValueOutput output) { }

    public void load(ValueInput input) {
        // Reads only the UUID, as a string; Minecraft's load also restores position, motion,
        // rotation and fire, and saves the UUID as an int array.
        String id = input.getStringOr("UUID", "");
        if (!id.isEmpty()) this.uuid = UUID.fromString(id);
        readAdditionalSaveData(input);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getName().getString() + "/" + id + ", " + position + "]";
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }
    }

    public enum MovementEmission {
        NONE,
        SOUNDS,
        EVENTS,
        ALL
    }
}
