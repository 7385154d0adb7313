/*
 * Movement defaults to locked, and jumping follows that unless overridden.
 */
package com.fenrolor.leklai.common.api.entity;

public interface MovementLock {
    default boolean shouldLockMovement() {
        return true;
    }

    default boolean shouldLockJump() {
        return shouldLockMovement();
    }
}
