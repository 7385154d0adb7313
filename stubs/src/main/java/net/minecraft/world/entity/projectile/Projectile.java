// Stand-in for Minecraft's Projectile (net.minecraft.world.entity.projectile.Projectile): an entity with an owner that can hit entities and blocks.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public abstract class Projectile extends Entity {
    private Entity owner;
    private UUID ownerUUID;
    private boolean leftOwner;
    private boolean hasBeenShot;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
        this.ownerUUID = owner == null ? null : owner.getUUID();
    }

    public Entity getOwner() {
        if (owner == null && ownerUUID != null && level() != null) owner = level().getEntity(ownerUUID);
        return owner;
    }

    /** The item that fired this projectile, or empty. */
    public ItemStack getWeaponItem() { return ItemStack.EMPTY; }

    @Override
    public void tick() {
        // Unlike Minecraft, which on each tick checks whether the projectile has cleared its
        // owner's box, this stub never sets leftOwner, so only loaded save data lets it hit its
        // owner.
        if (!hasBeenShot) hasBeenShot = true;
        super.tick();
    }

    /** Points the projectile along its motion. */
    protected void updateRotation() {
        var v = getDeltaMovement();
        double horizontal = v.horizontalDistance();
        // Minecraft eases pitch and yaw from their previous values; here they jump straight to the
        // motion's angles.
        setXRot((float) Math.toDegrees(Math.atan2(v.y, horizontal)));
        setYRot((float) Math.toDegrees(Math.atan2(v.x, v.z)));
    }

    protected boolean canHitEntity(Entity target) {
        if (!target.canBeHitByProjectile()) return false;
        Entity o = getOwner();
        return o == null || leftOwner || !o.equals(target);
    }

    /** Handles a hit; returns the deflection (none in the stand-in). */
    protected ProjectileDeflection hitTargetOrDeflectSelf(HitResult hit) {
        onHit(hit);
        return ProjectileDeflection.NONE;
    }

    protected void onHit(HitResult hit) {
        if (hit instanceof EntityHitResult e) onHitEntity(e);
        else if (hit instanceof BlockHitResult b && hit.getType() != HitResult.Type.MISS) onHitBlock(b);
    }

    protected void onHitEntity(EntityHitResult hit) { }

    /** Whether the projectile bounces off the world border instead of passing it (no border in the stand-in). */
    protected boolean shouldBounceOnWorldBorder() { return false; }

    protected void onHitBlock(BlockHitResult hit) { }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        // Inaccuracy is ignored here; Minecraft adds random spread scaled by it.
        var dir = new net.minecraft.world.phys.Vec3(x, y, z).normalize().scale(velocity);
        setDeltaMovement(dir);
        updateRotation();
    }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        // Roll and the shooter's own motion are ignored here, unlike Minecraft.
        var dir = net.minecraft.world.phys.Vec3.directionFromRotation(xRot, yRot);
        shoot(dir.x, dir.y, dir.z, velocity, inaccuracy);
    }

    /** Makes a projectile with the factory, aims it along the shooter's rotation and adds it to the level. */
    public static <T extends Projectile> T spawnProjectileFromRotation(ProjectileFactory<T> factory, net.minecraft.server.level.ServerLevel level,
                                                                       ItemStack stack, LivingEntity shooter, float yOffset, float velocity, float inaccuracy) {
        T projectile = factory.create(level, shooter, stack);
        projectile.shootFromRotation(shooter, shooter.getXRot(), shooter.getYRot(), yOffset, velocity, inaccuracy);
        level.addFreshEntity(projectile);
        return projectile;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        if (ownerUUID != null) output.putString("Owner", ownerUUID.toString());
        output.putBoolean("LeftOwner", leftOwner);
        output.putBoolean("HasBeenShot", hasBeenShot);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        String o = input.getStringOr("Owner", "");
        this.ownerUUID = o.isEmpty() ? null : UUID.fromString(o);
        this.owner = null;
        this.leftOwner = input.getBooleanOr("LeftOwner", false);
        this.hasBeenShot = input.getBooleanOr("HasBeenShot", false);
    }

    @FunctionalInterface
    public interface ProjectileFactory<T extends Projectile> {
        T create(net.minecraft.server.level.ServerLevel level, LivingEntity shooter, ItemStack stack);
    }
}
