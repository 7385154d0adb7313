package com.fenrolor.leklai.common.util;

/**
 * Implemented on projectiles (by mixin): the inventory slot of the item the projectile was thrown from,
 * -1 when unknown.
 */
public interface ProjectileItemSlotHolder {
    /**
     * Callers must check for -1 before using this as an inventory index.
     */
    int getItemSlot();

    void setItemSlot(int slot);
}
