package com.fenrolor.leklai.common.api.entity;

/**
 * Unless overridden, attack and use input is locked during actions, but turning is not.
 */
public interface MouseInputLock {
    /**
     * Whether this entity should have mouse attack/use input locked during actions.
     *
     * @return True if mouse input should be locked during actions
     */
    default boolean shouldLockMouseInputDuringAction() {
        return true;
    }

    default boolean shouldLockMouseTurnDuringAction(){
        return false;
    }
}
