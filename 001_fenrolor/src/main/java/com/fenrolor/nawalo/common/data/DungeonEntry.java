/*
 * Holds the loaded dungeon definitions in one static map keyed by identifier. reload swaps in an
 * unmodifiable copy of the given map, and get, contains, ids and all read whichever map was last
 * installed, so they see an empty registry until reload runs.
 */
package com.fenrolor.nawalo.common.data;

import com.fenrolor.nawalo.common.component.living.DungeonData;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class DungeonEntry {

    private static Map<Identifier, DungeonData> DUNGEONS = Collections.emptyMap();

    private DungeonEntry() {}

    public static void reload(Map<Identifier, DungeonData> data) {
        // Copying into a LinkedHashMap keeps the argument's iteration order and detaches this
        // registry from later changes to the argument.
        DUNGEONS = Collections.unmodifiableMap(new LinkedHashMap<>(data));
    }

    @Nullable
    public static DungeonData get(Identifier id) {
        return DUNGEONS.get(id);
    }

    public static boolean contains(Identifier id) {
        return DUNGEONS.containsKey(id);
    }

    public static Set<Identifier> ids() {
        return DUNGEONS.keySet();
    }

    public static Map<Identifier, DungeonData> all() {
        return DUNGEONS;
    }
}
