package com.fenrolor.leklai.common.api.entity;

/**
 * Interface for entities that can lock their movement during actions.
 */
public interface MovementLock {
    /**
     * Whether this entity should have movement locked during actions.
     *
     * @return True if movement should be locked during actions
     */
    default boolean shouldLockMovement() {
        // Implementers override this with false so the entity can keep moving during actions.
        return true; // Default: lock movement during actions
    }
}
