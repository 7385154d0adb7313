// Stand-in for Minecraft's AbstractArrow (net.minecraft.world.entity.projectile.arrow.AbstractArrow): an arrow-like projectile carrying the item it gives back when picked up.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    private ItemStack pickupItemStack = ItemStack.EMPTY;
    private double baseDamage = 2.0;
    private boolean critArrow;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected ItemStack getPickupItem() { return pickupItemStack.copy(); }

    public double getBaseDamage() { return baseDamage; }

    /**
     * critArrow is stored but never read here; Minecraft gives a critical arrow random extra
     * damage.
     */
    public void setCritArrow(boolean critArrow) { this.critArrow = critArrow; }

    /** The arrow hurts what it hit by its base damage (no velocity or enchantment scaling), then is gone. */
    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        Entity owner = getOwner();
        DamageSource source = damageSources().arrow(this, owner != null ? owner : this);
        if (target.hurtOrSimulate(source, (float) baseDamage)) {
            discard();
        }
    }

    /** Gives the arrow's item to the player when pickup is allowed. */
    protected boolean tryPickup(Player player) {
        return switch (pickup) {
            case ALLOWED -> player.getInventory().add(getPickupItem());
            case CREATIVE_ONLY -> player.isCreative();
            default -> false;
        };
    }

    public enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY
    }
}
