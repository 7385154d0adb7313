/*
 * Rebuilds the table of dungeon definitions from JSON data files on each resource reload. It lists
 * every .json under nawalo/dungeon in all namespaces and decodes each with DungeonData.CODEC. Each
 * result is keyed by an id derived from its path, and the finished map replaces DungeonEntry's
 * contents in one call. A file that fails to read or parse is logged and left out, without
 * stopping the others.
 */
package com.fenrolor.nawalo.common.reloadlistener;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.fenrolor.nawalo.common.Nawalo;
import com.fenrolor.nawalo.common.component.living.DungeonData;
import com.fenrolor.nawalo.common.data.DungeonEntry;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public final class DungeonReloadListener implements ResourceManagerReloadListener {

    /**
     * Singleton instance; the private constructor keeps it the only one.
     */
    public static final DungeonReloadListener INSTANCE = new DungeonReloadListener();

    private static final String DIRECTORY = "nawalo/dungeon";

    private DungeonReloadListener() {}

    private static Identifier dungeonIdFromPath(Identifier resourceId) {
        // e.g. "nawalo:nawalo/dungeon/runa_dead_gr.json"  →  "nawalo:runa_dead_gr"
        String path = resourceId.getPath();
        // The prefix cut is 14 plus 1 for the slash, and the suffix cut is 5 for ".json". The
        // source namespace is dropped, so identical paths in two namespaces share one key and the
        // later put overwrites the earlier.
        return Nawalo.id(path.substring(DIRECTORY.length() + 1, path.length() - 5)); // strip dir + ".json"
    }

    // ResourceManagerReloadListener

    @Override
    public void onResourceManagerReload(ResourceManager manager) {
        // A fresh map per reload means entries from the previous load never survive. LinkedHashMap
        // keeps the listing order.
        Map<Identifier, DungeonData> next = new LinkedHashMap<>();

        manager.listResources(DIRECTORY, path -> path.getPath().endsWith(".json"))
                .forEach((resourceId, resource) -> {
                    try (Reader reader = resource.openAsReader()) {
                        JsonElement json = JsonParser.parseReader(reader);
                        // resultOrPartial logs any error but still stores a partial result if the
                        // codec produced one.
                        DungeonData.CODEC.parse(JsonOps.INSTANCE, json)
                                .resultOrPartial(err -> Nawalo.LOGGER.error("[DungeonLoader] Failed to parse {}: {}", resourceId, err))
                                .ifPresent(data -> next.put(dungeonIdFromPath(resourceId), data));
                    } catch (Exception e) {
                        Nawalo.LOGGER.error("[DungeonLoader] Error reading {}: {}", resourceId, e.getMessage());
                    }
                });

        // The map is published only after every file has been processed, and the logged count
        // covers successful entries only.
        DungeonEntry.reload(next);
        Nawalo.LOGGER.info("[DungeonLoader] Loaded {} dungeon(s)", next.size());
    }
}
