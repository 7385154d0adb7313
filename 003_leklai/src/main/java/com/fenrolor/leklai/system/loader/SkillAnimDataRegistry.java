package com.fenrolor.leklai.system.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.system.skill.SkillTimings;

import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_4013;

import org.jetbrains.annotations.Nullable;

/**
 * Singleton: loads skill animation data from the "player_animations" JSON resources.
 *
 * Each file has an "animations" block whose keys are animation names.
 * Entries that have a nested "skill" object are registered.
 *
 * <p>A "skill" key is the sufficient condition to enter the registry. The presence of a
 * timings block inside it adds the full {@link SkillTimings} record; absence is still valid.
 * Consumers check {@link SkillAnimData#hasTimings()} before acting on timing-based phase logic.
 *
 * <p>Two lookup paths:
 * <ul>
 *   <li>{@link #get(String)} — by JSON animation name or full Identifier string</li>
 *   <li>{@link #get(class_2960)} — by animation Identifier</li>
 * </ul>
 */
public final class SkillAnimDataRegistry implements class_4013 {

    /**
     * The constructor is private, so this is the only instance and all lookups share one cache.
     */
    public static final SkillAnimDataRegistry INSTANCE = new SkillAnimDataRegistry();

    // Keyed by both JSON animation name AND Identifier.toString() for fast dual lookup.
    private final Map<String, SkillAnimData> cache = new ConcurrentHashMap<>();

    private SkillAnimDataRegistry() {}

    @Override
    public void method_14491(class_3300 manager) {
        // Entries are collected in a local map, so the live cache is untouched while files are
        // read.
        Map<String, SkillAnimData> next = new HashMap<>();

        manager.method_14488("player_animations", id -> id.method_12832().endsWith(".json"))
                .forEach((resourceId, resource) -> {
                    try (Reader reader = resource.method_43039()) {
                        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                        // Files without an "animations" key are skipped silently.
                        if (!root.has("animations")) return;

                        JsonObject animations = root.getAsJsonObject("animations");
                        for (Map.Entry<String, JsonElement> entry : animations.entrySet()) {
                            String animName = entry.getKey();
                            // Non-object values are skipped, not treated as errors.
                            if (!entry.getValue().isJsonObject()) continue;

                            JsonObject animObj = entry.getValue().getAsJsonObject();
                            if (!animObj.has("skill")) continue; // not a skill animation

                            SkillAnimData data = parseSkillBlock(animName, resourceId.method_12836(), animObj.getAsJsonObject("skill"));
                            if (data == null) continue;

                            // Register by short name and full Identifier string for dual lookup.
                            next.put(animName, data);
                            // Names with a colon produce the same string for both keys, so one
                            // slot is written twice. A later entry with an equal key replaces the
                            // earlier one.
                            next.put(data.animationId().toString(), data);
                        }
                    } catch (IOException | IllegalStateException e) {
                        // An error stops the rest of that file but not the other files.
                        Leklai.LOGGER.error("[SkillAnimData] Failed to parse {}: {}", resourceId, e.getMessage());
                    }
                });

        // Each entry sits under up to two keys, so distinct ids are counted. "slash" in namespace
        // x is stored as "slash" and "x:slash" but counts once.
        int entryCount = (int) next.values().stream().map(SkillAnimData::animationId).distinct().count();
        // The cache is replaced in full on each reload, so entries from removed files do not
        // survive.
        cache.clear();
        cache.putAll(next);
        Leklai.LOGGER.info("[SkillAnimData] Loaded skill data for {} animations from resources", entryCount);
    }

    /**
     * Look up skill animation data by JSON animation name or Identifier string.
     *
     * @return data, or null if not registered
     */
    @Nullable
    public SkillAnimData get(String animationName) {
        return cache.get(animationName);
    }

    /**
     * Look up skill animation data by animation Identifier.
     * Falls back to the path-only key if the full Identifier string misses.
     *
     * @return data, or null if not registered or the id is null
     */
    @Nullable
    public SkillAnimData get(class_2960 animationId) {
        if (animationId == null) return null;
        // The full id is tried first. The path fallback matches short-name keys whatever their
        // namespace, so equal paths from two namespaces resolve to one entry.
        SkillAnimData data = cache.get(animationId.toString());
        if (data != null) return data;
        // Also try by path only (no namespace prefix)
        return cache.get(animationId.method_12832());
    }

    /**
     * @return all cached values; an entry appears once per key it is registered under
     */
    public Collection<SkillAnimData> getAll() {
        // A view over the live values, so one animation can appear twice.
        return Collections.unmodifiableCollection(cache.values());
    }

    // ---- Parsing helpers ----

    @Nullable
    private static SkillAnimData parseSkillBlock(String animName, String namespace, JsonObject skill) {
        try {
            SkillTimings timings = null;
            if (skill.has("timings")) {
                JsonObject t = skill.getAsJsonObject("timings");
                int windupEnd  = t.has("windup_end")  ? t.get("windup_end").getAsInt()  : 0;
                // Missing ends chain to the previous one: with only windup_end 10 the result is
                // (10, 10, 10, 10).
                int activeEnd  = t.has("active_end")  ? t.get("active_end").getAsInt()  : windupEnd;
                int totalEnd   = t.has("total_end")   ? t.get("total_end").getAsInt()   : activeEnd;
                // activeEnd fills both the second and third arguments.
                timings = new SkillTimings(windupEnd, activeEnd, activeEnd, totalEnd);
            }
            int skip = skill.has("skip_windup_ticks") ? skill.get("skip_windup_ticks").getAsInt() : 0;

            // Names containing a colon are parsed as full ids; others take the file's namespace.
            class_2960 animId = animName.contains(":")
                    ? class_2960.method_60654(animName)
                    : class_2960.method_60655(namespace, animName);

            return new SkillAnimData(animId, timings, skip);
        } catch (Exception e) {
            Leklai.LOGGER.error("[SkillAnimData] Failed to parse skill block for '{}': {}", animName, e.getMessage());
            return null;
        }
    }

}
