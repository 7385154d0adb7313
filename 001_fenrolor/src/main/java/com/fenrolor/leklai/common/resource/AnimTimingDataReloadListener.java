/*
 * Scans every .json resource under the timing-set directory of the merged resource manager on each
 * reload, decodes each one through the SetEntry codec and folds its animation map into one map
 * keyed by identifier. A file that fails to read, parse or decode is logged and skipped, so one
 * bad file does not stop the others from loading. The finished map goes to AnimTimingData in a
 * single replaceAll call after the scan.
 */
package com.fenrolor.leklai.common.resource;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.animation.AnimTimingData;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/**
 * Loads per-skill animation timings from data packs:
 * {@code data/&lt;namespace&gt;/leklai/skill_animation_timing_sets/**}{@code /*.json}.
 * Each file is one {@link AnimTimingData.SetEntry} object. Multiple sets are
 * merged into {@link AnimTimingData}; later loads overwrite earlier ids.
 */
public final class AnimTimingDataReloadListener implements ResourceManagerReloadListener {
    public static final AnimTimingDataReloadListener INSTANCE = new AnimTimingDataReloadListener();

    private static final String DIRECTORY = "leklai/skill_animation_timing_sets";

    private AnimTimingDataReloadListener() {}

    @Override
    public void onResourceManagerReload(ResourceManager resourceManager) {
        // Built fresh on each reload, so nothing from a previous reload is carried into the merged
        // map.
        Map<Identifier, AnimTimingData.Entry> merged = new HashMap<>();

        resourceManager.listResources(DIRECTORY, path -> path.getPath().endsWith(".json"))
            .forEach((resourceId, resource) -> {
            try (Reader reader = resource.openAsReader()) {
                JsonElement json = JsonParser.parseReader(reader);
                // getOrThrow turns a codec decode error into an IllegalStateException, which is
                // why that type is in the catch below.
                AnimTimingData.SetEntry set = AnimTimingData.SetEntry.CODEC
                    .parse(JsonOps.INSTANCE, json)
                    .getOrThrow();
                merged.putAll(set.animations());
            } catch (IOException | IllegalStateException | JsonParseException e) {
                Leklai.LOGGER.error("[AnimTimingData] Failed to parse {}: {}", resourceId, e.getMessage());
            }
        });

        // Runs even when no file loaded, so an empty map is still passed on.
        AnimTimingData.replaceAll(merged);
        Leklai.LOGGER.info("[AnimTimingData] Indexed {} animation timing entries", merged.size());
    }
}
