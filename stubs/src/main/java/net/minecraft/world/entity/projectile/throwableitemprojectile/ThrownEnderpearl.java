// Stand-in for Minecraft's ThrownEnderpearl (net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl): a thrown ender pearl.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class ThrownEnderpearl extends Projectile {
    public ThrownEnderpearl(EntityType<? extends ThrownEnderpearl> type, Level level) {
        super(type, level);
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        // Unlike Minecraft, the owner is not teleported; the pearl just vanishes.
        discard();
    }
}
