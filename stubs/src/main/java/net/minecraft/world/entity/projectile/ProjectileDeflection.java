// Stand-in for Minecraft's ProjectileDeflection (net.minecraft.world.entity.projectile.ProjectileDeflection): how a projectile bounces off what it hit.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface ProjectileDeflection {
    ProjectileDeflection NONE = (projectile, entity, random) -> { };

    void deflect(Projectile projectile, Entity entity, net.minecraft.util.RandomSource random);
}
