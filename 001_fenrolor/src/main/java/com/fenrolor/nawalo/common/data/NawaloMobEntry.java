/*
 * Holds the loaded mob definitions in one static map keyed by identifier; reload replaces it with
 * an unmodifiable copy of the given data, and the readers return nothing until then.
 */
package com.fenrolor.nawalo.common.data;

import com.fenrolor.nawalo.common.component.living.NawaloMobData;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class NawaloMobEntry {

    private static Map<Identifier, NawaloMobData> MOBS = Collections.emptyMap();

    private NawaloMobEntry() {}

    public static void reload(Map<Identifier, NawaloMobData> data) {
        // The LinkedHashMap copy keeps the caller's order and isolates the registry from the
        // caller's map.
        MOBS = Collections.unmodifiableMap(new LinkedHashMap<>(data));
    }

    @Nullable
    public static NawaloMobData get(Identifier id) {
        return MOBS.get(id);
    }

    public static Set<Identifier> ids() {
        return MOBS.keySet();
    }

    public static Map<Identifier, NawaloMobData> all() {
        return MOBS;
    }
}
