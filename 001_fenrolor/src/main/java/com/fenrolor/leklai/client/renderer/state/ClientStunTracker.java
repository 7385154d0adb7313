/*
 * Keeps a client-side set of stunned entity ids; set adds or removes one id, isStunned tests
 * membership, and clear empties the whole set.
 */
package com.fenrolor.leklai.client.renderer.state;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ClientStunTracker {
    private static final Set<Integer> STUNNED = new HashSet<>();

    private ClientStunTracker() {}

    public static boolean isStunned(int entityId) {
        return STUNNED.contains(entityId);
    }

    /**
     * Adding an id twice keeps one entry, and removing an absent id does nothing, so repeated
     * updates are harmless.
     */
    public static void set(int entityId, boolean stunned) {
        if (stunned) STUNNED.add(entityId);
        else         STUNNED.remove(entityId);
    }

    public static void clear() {
        STUNNED.clear();
    }
}
