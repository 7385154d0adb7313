/*
 * Base for skill projectiles that move by ray-casting each tick, hit the first entity or block on
 * their path, and expire after a subclass-defined number of ticks. tick runs the lifetime check,
 * then water drag, then movement and collision through tickMovement, then air drag and optional
 * gravity. Damage data is set through configure and exposed by getters, while the critical flag is
 * synced through entity data and saved with the tick count.
 */
package com.fenrolor.leklai.common.entity;

import com.fenrolor.leklai.feature.damage.DamageComponent;
import com.fenrolor.leklai.feature.skill.damage.DamageSpec;

import java.util.List;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public abstract class AbstractSkillProjectile extends Projectile {
    /**
     * Synced to clients so both sides see the critical state; registered with a false default in
     * defineSynchedData.
     */
    private static final EntityDataAccessor<Boolean> DATA_CRIT;

    static {
        DATA_CRIT = SynchedEntityData.defineId(AbstractSkillProjectile.class, EntityDataSerializers.BOOLEAN);
    }

    /**
     * Ticks lived, incremented once per tick and persisted, so expiry carries across reloads.
     */
    private int life;

    private DamageSpec damageSpec = DamageSpec.none();
    private float baseDamage = 0;

    protected AbstractSkillProjectile(EntityType<? extends AbstractSkillProjectile> entityType, Level level) {
        super(entityType, level);
    }

    protected AbstractSkillProjectile(EntityType<? extends AbstractSkillProjectile> entityType, LivingEntity owner, Level level) {
        this(entityType, level);
        this.setOwner(owner);
        this.setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_CRIT, false);
    }

    @Override
    public void tick() {
        super.tick();

        if (isInWaterOrRain()) {
            this.clearFire();
        }

        // Expiry is checked only on the server and before any movement, so an expired projectile
        // does not move on its last tick.
        life++;

        if (!this.level().isClientSide() && life >= getMaxLifetime()) {
            onLifetimeExpired();
            return;
        }

        Vec3 velocity = this.getDeltaMovement();

        // Water drag is applied before moving: a speed of 1.0 becomes 0.6 for this tick's step.
        if (this.isInWater()) {
            this.setDeltaMovement(velocity.scale(getWaterInertia()));
            velocity = this.getDeltaMovement();
        }

        // Near-zero velocities skip the ray casts entirely.
        if (velocity.lengthSqr() > 1.0E-7) {
            tickMovement(velocity);
        }

        // Air drag applies after moving and only outside water, so the two factors never stack;
        // 1.0 becomes 0.99 for the next tick.
        if (!this.isInWater()) {
            this.setDeltaMovement(this.getDeltaMovement().scale(getInertia()));
        }

        // Because isNoGravity is fixed to true here, this runs only in subclasses that override
        // it.
        if (!this.isNoGravity()) {
            this.applyGravity();
        }
    }

    private void tickMovement(Vec3 velocity) {
        var startPos = this.position();
        this.updateRotation();
        // The block ray cast runs first so the entity search below stops at the block hit, which
        // keeps entities behind a wall out of reach.
        var blockHit = this.level().clipIncludingBorder(
                new ClipContext(startPos, startPos.add(velocity), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)
        );
        var entityHit = this.findHitEntity(startPos, blockHit.getLocation());
        // An entity hit takes precedence over the block hit; portal handling happens only when no
        // entity was hit.
        if (entityHit != null) {
            var hitLoc = entityHit.getLocation();
            this.setPos(hitLoc);
            this.applyEffectsFromBlocks(startPos, hitLoc);
            // Block effects along the path can remove the projectile, so the hit is skipped once
            // it is no longer alive; needsSync pushes the new position to clients.
            if (this.isAlive()) {
                this.hitTargetOrDeflectSelf(entityHit);
                this.needsSync = true;
            }
        } else {
            var hitLoc = blockHit.getLocation();
            this.setPos(hitLoc);
            this.applyEffectsFromBlocks(startPos, hitLoc);
            if (this.portalProcess != null && this.portalProcess.isInsidePortalThisTick()) {
                this.handlePortal();
            }
            if (blockHit.getType() != HitResult.Type.MISS && this.isAlive()) {
                this.hitTargetOrDeflectSelf(blockHit);
                this.needsSync = true;
            }
        }
    }

    protected @Nullable EntityHitResult findHitEntity(Vec3 start, Vec3 end) {

        // The search box covers this tick's full motion, grown by one block on every side.
        return ProjectileUtil.getEntityHitResult(
                this.level(), this, start, end,
                this.getBoundingBox().expandTowards(this.getDeltaMovement()).inflate(1.0),
                this::canHitEntity
        );
    }

    @Override
    protected boolean canHitEntity(@NonNull Entity entity) {
        // Player-versus-player hits are blocked when the owner cannot harm the target, before the
        // usual projectile checks run.
        if (entity instanceof Player target && this.getOwner() instanceof Player owner) {
            if (!owner.canHarmPlayer(target)) {
                return false;
            }
        }
        return super.canHitEntity(entity);
    }

    public boolean isCritical() {
        return this.entityData.get(DATA_CRIT);
    }

    public void setCritical(boolean crit) {
        this.entityData.set(DATA_CRIT, crit);
    }

    public List<DamageComponent> getDamageComponents() {
        return damageSpec.getDamageComponents();
    }

    public DamageSpec getDamageSpec() {
        return damageSpec;
    }

    public float getBaseDamage() {
        return baseDamage;
    }

    /**
     * Until this is called, the projectile carries DamageSpec.none() and zero base damage.
     */
    public void configure(DamageSpec spec, float baseDamage) {
        this.damageSpec = spec;
        this.baseDamage = baseDamage;
    }

    protected abstract int getMaxLifetime();

    protected void onLifetimeExpired() {
        this.discard();
    }

    public int getLife() {
        return life;
    }

    protected float getWaterInertia() {
        return 0.6F;
    }

    protected float getInertia() {
        return 0.99F;
    }

    protected double getDefaultGravity() {
        return 0.05;
    }

    @Override
    public boolean isNoGravity() {
        return true;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    protected @NonNull MovementEmission getMovementEmission() {
        return MovementEmission.NONE;
    }

    @Override
    protected boolean shouldBounceOnWorldBorder() {
        return true;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The distance argument is squared; a bounding-box size of 0.25 gives 2.5, times 64 at
        // view scale 1 gives 160 blocks, so it renders while distance is below 25600.
        double size = this.getBoundingBox().getSize() * 10.0;
        if (Double.isNaN(size)) {
            size = 1.0;
        }
        size *= 64.0 * this.getViewScale();
        return distance < size * size;
    }

    @Override
    protected void addAdditionalSaveData(@NonNull ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Life is narrowed to a short on save.
        output.putShort("life", (short) life);
        output.putBoolean("crit", isCritical());
    }

    @Override
    protected void readAdditionalSaveData(@NonNull ValueInput input) {
        super.readAdditionalSaveData(input);
        // Missing values load as zero life and not critical.
        life = input.getShortOr("life", (short) 0);
        setCritical(input.getBooleanOr("crit", false));
    }
}
