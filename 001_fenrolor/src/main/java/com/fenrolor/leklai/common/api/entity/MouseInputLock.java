/*
 * Defaults for which inputs to block: click and scroll follow the action input flag (true unless
 * overridden), turning follows the separate turn flag (false), and vanilla keybinds default to
 * locked. The recovery click lock defaults to off.
 */
package com.fenrolor.leklai.common.api.entity;

public interface MouseInputLock {
    default boolean shouldLockMouseClick() {
        return shouldLockMouseInputDuringAction();
    }

    default boolean shouldLockMouseScroll() {
        return shouldLockMouseInputDuringAction();
    }

    default boolean shouldLockMouseTurn() {
        return shouldLockMouseTurnDuringAction();
    }

    default boolean shouldLockVanillaKeybinds() {
        return true;
    }


    default boolean shouldLockMouseClickDuringRecovery() {
        return false;
    }


    default boolean shouldLockMouseInputDuringAction() {
        return true;
    }


    default boolean shouldLockMouseTurnDuringAction() {
        return false;
    }
}
