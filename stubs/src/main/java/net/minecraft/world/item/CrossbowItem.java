// Stand-in for Minecraft's CrossbowItem (net.minecraft.world.item.CrossbowItem): a crossbow.
package net.minecraft.world.item;

public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Properties properties) {
        super(properties);
    }
}
