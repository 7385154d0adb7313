/*
 * Rebuilds the mob definition table from JSON files found under nawalo/mob in every namespace on
 * each resource reload. Each file is decoded with NawaloMobData.CODEC and keyed by an id taken
 * from its path inside the directory. The collected map is then handed to NawaloMobEntry in a
 * single reload call. Files that cannot be read or decoded are logged and skipped.
 */
package com.fenrolor.nawalo.common.reloadlistener;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.fenrolor.nawalo.common.Nawalo;
import com.fenrolor.nawalo.common.component.living.NawaloMobData;
import com.fenrolor.nawalo.common.data.NawaloMobEntry;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/**
 * Scans {@code data/<namespace>/nawalo/mob/**\/*.json} and populates
 * {@link NawaloMobEntry}
 */
public final class NawaloMobReloadListener implements ResourceManagerReloadListener {

    /**
     * Singleton; the constructor is private so this is the only instance.
     */
    public static final NawaloMobReloadListener INSTANCE = new NawaloMobReloadListener();

    private static final String DIRECTORY = "nawalo/mob";

    private NawaloMobReloadListener() {
    }

    // Derives the mob ID from the JSON resource path.
    private static Identifier mobIdFromPath(Identifier resourceId) {
        // Path looks like:  nawalo/mob/subdir/my_mob.json
        // We want:          mod_id:subdir/my_mob
        String path = resourceId.getPath();
        // strip directory prefix and .json suffix
        String stripped = path.substring((DIRECTORY.length() + 1),
                path.length() - 5);
        // "nawalo/mob/subdir/my_mob.json" has the first 11 characters (10 for the directory plus
        // the slash) and the last 5 removed, leaving "subdir/my_mob". The resource's own namespace
        // plays no part in the key.
        return Nawalo.id(stripped);
    }

    @Override
    public void onResourceManagerReload(ResourceManager manager) {
        // Built from scratch each time, so mobs removed from data packs disappear; insertion order
        // follows the listing.
        Map<Identifier, NawaloMobData> next = new LinkedHashMap<>();

        manager.listResources(DIRECTORY, path -> path.getPath().endsWith(".json"))
                .forEach((resourceId, resource) -> {
                    // The try-with-resources block closes the reader even when parsing throws.
                    try (Reader reader = resource.openAsReader()) {
                        JsonElement json = JsonParser.parseReader(reader);
                        // A partial codec result is logged and still stored. Duplicate keys keep
                        // the last value put.
                        NawaloMobData.CODEC.parse(JsonOps.INSTANCE, json)
                                .resultOrPartial(err -> Nawalo.LOGGER.error("[NawaloMobLoader] Failed to parse {}: {}", resourceId, err))
                                .ifPresent(data -> next.put(mobIdFromPath(resourceId), data));
                    } catch (Exception e) {
                        // Any read or JSON syntax error skips only this file.
                        Nawalo.LOGGER.error("[NawaloMobLoader] Error reading {}: {}", resourceId, e.getMessage());
                    }
                });

        // Readers of NawaloMobEntry, such as the spawner configuration check, see the new set only
        // after this call.
        NawaloMobEntry.reload(next);
        Nawalo.LOGGER.info("[NawaloMobLoader] Loaded {} mob definition(s)", next.size());
    }
}
