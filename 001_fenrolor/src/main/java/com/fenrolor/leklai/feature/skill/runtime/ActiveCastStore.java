/*
 * Keeps at most one ActiveCast per player UUID in a shared static HashMap. put replaces any
 * earlier cast for that player without closing it, while remove returns the cast so the caller can
 * close it. snapshot gives a separate list that stays stable if the map changes during a loop, and
 * rawMap gives a read-only view of the live map.
 */
package com.fenrolor.leklai.feature.skill.runtime;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jspecify.annotations.Nullable;

/**
 * Per-player registry of in-flight {@link ActiveCast} instances.
 * <p>
 * Entries are added and removed only by explicit calls; nothing is evicted automatically.
 */
public final class ActiveCastStore {

    private static final Map<UUID, ActiveCast> CASTS = new HashMap<>();

    private ActiveCastStore() {}

    public static void put(UUID playerId, ActiveCast cast) {
        CASTS.put(playerId, cast);
    }

    public static @Nullable ActiveCast remove(UUID playerId) {
        return CASTS.remove(playerId);
    }

    public static @Nullable ActiveCast get(UUID playerId) {
        return CASTS.get(playerId);
    }

    public static boolean contains(UUID playerId) {
        return CASTS.containsKey(playerId);
    }

    public static List<Map.Entry<UUID, ActiveCast>> snapshot() {
        return List.copyOf(CASTS.entrySet());
    }

    public static Map<UUID, ActiveCast> rawMap() {
        return Collections.unmodifiableMap(CASTS);
    }
}
