/*
 * Says where an ordered registration goes relative to an existing entry, which is found by its
 * key. The new entries go directly after that entry or directly before it.
 */
package com.fenrolor.leklai.client.screen.registry;

public final class PlayerInfoOrder {
    final String anchorKey;
    final boolean after;

    private PlayerInfoOrder(String anchorKey, boolean after) {
        this.anchorKey = anchorKey;
        this.after = after;
    }

    public static PlayerInfoOrder after(String translationKey) {
        return new PlayerInfoOrder(translationKey, true);
    }

    public static PlayerInfoOrder before(String translationKey) {
        return new PlayerInfoOrder(translationKey, false);
    }
}
