// Stand-in for Minecraft's ProjectileWeaponItem (net.minecraft.world.item.ProjectileWeaponItem): an item that shoots projectiles (bows and crossbows).
package net.minecraft.world.item;

public abstract class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Properties properties) {
        super(properties);
    }
}
