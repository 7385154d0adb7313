/*
 * Gives every projectile an int item-slot value through ProjectileItemSlotHolder. The value starts
 * at -1 and is changed only by setItemSlot.
 */
package com.fenrolor.leklai.mixin.core.classweapon;

import com.fenrolor.leklai.common.util.ProjectileItemSlotHolder;

import net.minecraft.world.entity.projectile.Projectile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(Projectile.class)
public class ProjectileMixin implements ProjectileItemSlotHolder {
    @Unique
    private int allocate = -1;

    @Override
    public int getItemSlot() {
        return allocate;
    }

    @Override
    public void setItemSlot(int slot) {
        this.allocate = slot;
    }
}
