package com.fenrolor.leklai.system.loader;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.system.skill.SkillTimings;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

import org.jetbrains.annotations.Nullable;

/**
 * Centralized registry for derived skill animation data.
 * <p>
 * Scans the player_animations resources on resource reload, parses
 * each .json file, and extracts skill-relevant fields (timings block
 * and skip_windup_ticks) from any animation entry that has a "skill"
 * block.
 * <p>
 * Consumers should query this registry rather than reading JSON directly.
 * This provides a single, consistent interface for skill-related animation data.
 */
public final class SkillAnimDataRegistry implements ResourceManagerReloadListener {
    /**
     * Single shared instance; its cache is filled only by onResourceManagerReload.
     */
    public static final SkillAnimDataRegistry INSTANCE = new SkillAnimDataRegistry();

    // Keyed by both the animation name as written in the JSON ("sword_basic") and the
    // fully-qualified identifier string ("leklai:sword_basic") for fast lookup.
    private final Map<String, SkillAnimData> cache = new ConcurrentHashMap<>();

    private SkillAnimDataRegistry() {
    }

    @Override
    public void onResourceManagerReload(ResourceManager resourceManager) {
        // Built in a separate map, so a file that fails to parse drops only its own entries, and
        // the old cache stays until the whole scan finishes.
        var next = new HashMap<String, SkillAnimData>();
        var scanned = resourceManager.listResources("player_animations", id -> id.getPath().endsWith(".json"));
        scanned.forEach((resourceId, resource) -> {
            try (var reader = resource.openAsReader()) {
                var root = JsonParser.parseReader(reader).getAsJsonObject();
                if (!root.has("animations")) return;

                var animations = root.getAsJsonObject("animations");
                for (var entry : animations.entrySet()) {
                    String animName = entry.getKey();
                    if (!entry.getValue().isJsonObject()) continue;
                    var animObj = entry.getValue().getAsJsonObject();

                    if (!animObj.has("skill")) {
                        // Not a skill-bearing animation; skip.
                        continue;
                    }

                    var data = parseSkillBlock(animName, resourceId.getNamespace(),
                            animObj.getAsJsonObject("skill"));
                    if (data == null) continue;

                    // An animation is stored under both the JSON key and its full identifier. A
                    // later entry with the same key overwrites the earlier one.
                    next.put(animName, data);
                    next.put(data.animationId().toString(), data);
                }
            } catch (IOException | IllegalStateException | JsonParseException e) {
                // Covers malformed JSON and a root that is not an object. The file is skipped and
                // the reload goes on.
                Leklai.LOGGER.error("[SkillAnimData] Failed to parse {}: {}", resourceId, e.getMessage());
            }
        });

        // Each animation can sit under two keys, so count distinct identifiers rather than map
        // entries.
        int count = (int) next.values().stream()
                .map(SkillAnimData::animationId)
                .distinct()
                .count();

        cache.clear();
        cache.putAll(next);
        Leklai.LOGGER.info("[SkillAnimData] Loaded skill data for {} animations from resources", count);
    }

    /**
     * Gets skill animation data by animation name.
     *
     * @param animationName Animation name (e.g., "spear_return")
     * @return Skill animation data, or null if not a skill animation
     */
    @Nullable
    public SkillAnimData get(String animationName) {
        return cache.get(animationName);
    }

    /**
     * Gets skill animation data by animation identifier.
     * Tries fully-qualified ID first, then path-only lookup as a fallback.
     *
     * @param animationId Animation identifier (e.g., "leklai:spear_return")
     * @return Skill animation data, or null if not a skill animation
     */
    @Nullable
    public SkillAnimData get(Identifier animationId) {
        if (animationId == null) return null;
        var byFullId = cache.get(animationId.toString());
        if (byFullId != null) return byFullId;
        // The path fallback matches bare JSON keys and ignores the namespace, so
        // "other:spear_return" can resolve to data stored under the key "spear_return".
        return cache.get(animationId.getPath());
    }

    /**
     * Gets all cached skill animation data.
     */
    public Collection<SkillAnimData> getAll() {
        // Read-only view that follows later reloads. Most entries appear twice, once per key, so
        // deduplicate by animationId when iterating.
        return Collections.unmodifiableCollection(cache.values());
    }

    @Nullable
    private static SkillAnimData parseSkillBlock(String animName, String namespace, JsonObject skill) {
        // Any failure here, such as a wrong value type or a bad identifier, drops only this
        // animation and returns null.
        try {
            SkillTimings timings = null;
            if (skill.has("timings")) {
                var t = skill.getAsJsonObject("timings");
                // A missing phase end falls back to the one before it. Giving only "windup_end":
                // 10 makes the active and total ends 10 as well.
                int windupEnd = t.has("windup_end") ? t.get("windup_end").getAsInt() : 0;
                int activeEnd = t.has("active_end") ? t.get("active_end").getAsInt() : windupEnd;
                int totalEnd = t.has("total_end") ? t.get("total_end").getAsInt() : activeEnd;
                timings = new SkillTimings(windupEnd, activeEnd, activeEnd, totalEnd);
            }

            // Defaults to 0, the same as SkillAnimData.empty.
            int skip = skill.has("skip_windup_ticks") ? skill.get("skip_windup_ticks").getAsInt() : 0;

            // animName may already be fully qualified ("ns:path") or bare ("path"); bare names
            // take the namespace of the resource file they came from.
            Identifier animId = animName.contains(":")
                    ? Identifier.parse(animName)
                    : Identifier.fromNamespaceAndPath(namespace, animName);

            return new SkillAnimData(animId, timings, skip);
        } catch (Exception e) {
            Leklai.LOGGER.error("[SkillAnimData] Failed to parse skill block for '{}': {}", animName, e.getMessage());
            return null;
        }
    }
}
