/*
 * Turns a loot table's JSON into a flat list of DropEntry values, each holding an item id, a min
 * and max count, and a chance. resolve reads the table file from the server's resources and passes
 * it to parsePools, which walks pools and entries. extractChance, extractCount and
 * parseNumberProvider supply each entry's chance and count range. Unknown shapes fall back to
 * defaults or are skipped rather than throwing.
 */
package com.fenrolor.leklai.common.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenrolor.leklai.common.component.living.ResolvedBonusDrop;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_3518;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public final class LootTableResolver {

    private LootTableResolver() {}

    public static List<ResolvedBonusDrop.DropEntry> resolve(MinecraftServer server, class_5321<class_52> key) {
        class_2960 loc = key.method_29177();
        // Maps a key location such as example:entities/foo to the file
        // example:loot_table/entities/foo.json in the same namespace.
        class_2960 resourceId = class_2960.method_60655(
                loc.method_12836(),
                "loot_table/" + loc.method_12832() + ".json");

        // A missing resource gives an empty list through orElse.
        return server.method_34864().method_14486(resourceId)
                .map(resource -> {
                    try (var reader = new InputStreamReader(resource.method_14482())) {
                        JsonObject json = class_3518.method_15255(reader);
                        return parsePools(json);
                    } catch (Exception e) {
                        // A read or parse error, including malformed JSON, gives the same empty
                        // result as a missing file.
                        return List.<ResolvedBonusDrop.DropEntry>of();
                    }
                })
                .orElse(List.of());
    }

    private static List<ResolvedBonusDrop.DropEntry> parsePools(JsonObject json) {
        List<ResolvedBonusDrop.DropEntry> result = new ArrayList<>();

        if (!json.has("pools")) return result;

        JsonArray pools = json.getAsJsonArray("pools");
        for (JsonElement poolEl : pools) {
            if (!poolEl.isJsonObject()) continue;
            JsonObject pool = poolEl.getAsJsonObject();

            // The pool's chance is worked out once and shared by every entry in that pool.
            float poolChance = extractChance(pool);

            if (!pool.has("entries")) continue;
            JsonArray entries = pool.getAsJsonArray("entries");

            for (JsonElement entryEl : entries) {
                if (!entryEl.isJsonObject()) continue;
                parseEntry(entryEl.getAsJsonObject(), poolChance, result);
            }
        }

        return result;
    }

    /**
     * Only the first random_chance condition counts, with its chance defaulting to 1. Other
     * condition types are skipped, so a pool without one counts as certain.
     */
    private static float extractChance(JsonObject pool) {
        if (!pool.has("conditions")) return 1.0F;

        for (JsonElement condEl : pool.getAsJsonArray("conditions")) {
            if (!condEl.isJsonObject()) continue;
            JsonObject cond = condEl.getAsJsonObject();
            String type = class_3518.method_15253(cond, "condition", "");
            if (type.equals("minecraft:random_chance") || type.equals("random_chance")) {
                return class_3518.method_15277(cond, "chance", 1.0F);
            }
        }

        return 1.0F;
    }

    private static void parseEntry(JsonObject entry, float poolChance, List<ResolvedBonusDrop.DropEntry> result) {
        String type = class_3518.method_15253(entry, "type", "");
        // The count range is read before the type check, so item and tag entries share the same
        // set_count handling.
        int[] count = extractCount(entry);

        if (type.equals("minecraft:item") || type.equals("item")) {
            String name = class_3518.method_15253(entry, "name", "");
            if (name.isEmpty()) return;
            class_2960 itemId = class_2960.method_12829(name);
            if (itemId == null) return;
            // Names not present in the item registry are dropped.
            if (!class_7923.field_41178.method_10223(itemId).isPresent()) return;
            result.add(new ResolvedBonusDrop.DropEntry(itemId, count[0], count[1], poolChance));

        } else if (type.equals("minecraft:tag") || type.equals("tag")) {
            String tagName = class_3518.method_15253(entry, "name", "");
            if (tagName.isEmpty()) return;

            // Accepts both the #namespace:path and namespace:path forms.
            if (tagName.startsWith("#")) tagName = tagName.substring(1);

            class_2960 tagId = class_2960.method_12829(tagName);
            if (tagId == null) return;

            class_6862<class_1792> tagKey = class_6862.method_40092(class_7924.field_41197, tagId);
            // Each item in the tag becomes its own entry with this entry's count range and the
            // pool's chance. An unknown tag adds nothing, and so does any entry type other than
            // item or tag.
            class_7923.field_41178.method_46733(tagKey).ifPresent(tagSet ->
                    tagSet.forEach(holder -> holder.method_40230().ifPresent(key -> {
                        class_2960 itemId = key.method_29177();
                        result.add(new ResolvedBonusDrop.DropEntry(itemId, count[0], count[1], poolChance));
                    })));
        }
    }

    /**
     * Only the first set_count function decides the range; without one the range is {1, 1}.
     */
    private static int[] extractCount(JsonObject entry) {
        if (!entry.has("functions")) return new int[]{1, 1};

        for (JsonElement funcEl : entry.getAsJsonArray("functions")) {
            if (!funcEl.isJsonObject()) continue;
            JsonObject func = funcEl.getAsJsonObject();
            String funcType = class_3518.method_15253(func, "function", "");
            if (funcType.equals("minecraft:set_count") || funcType.equals("set_count")) {
                return parseNumberProvider(func.get("count"));
            }
        }

        return new int[]{1, 1};
    }

    /**
     * Parse a NumberProvider JSON element.
     * @return int[]{min, max}
     */
    private static int[] parseNumberProvider(JsonElement element) {
        // A set_count without a count field falls back to {1, 1}.
        if (element == null) return new int[]{1, 1};

        if (element.isJsonPrimitive()) {
            // The int cast truncates fractions, so 2.7 gives {2, 2}.
            int val = (int) element.getAsFloat();
            return new int[]{val, val};
        }

        if (!element.isJsonObject()) return new int[]{1, 1};
        JsonObject obj = element.getAsJsonObject();
        String type = class_3518.method_15253(obj, "type", "");

        return switch (type) {
            case "minecraft:constant", "constant" -> {
                int val = (int) class_3518.method_15277(obj, "value", 1.0F);
                yield new int[]{val, val};
            }
            case "minecraft:uniform", "uniform" -> {
                int[] minRange = parseNumberProvider(obj.get("min"));
                int[] maxRange = parseNumberProvider(obj.get("max"));
                // Takes the low end of min and the high end of max, so min 1 and max 3 give {1,
                // 3}. Nested providers for either bound are resolved recursively.
                yield new int[]{minRange[0], maxRange[1]};
            }
            case "minecraft:binomial", "binomial" -> {
                int[] nRange = parseNumberProvider(obj.get("n"));
                // The lower bound is 0 and the upper is n's maximum, so n = 3 gives {0, 3}; the
                // probability field is not read.
                yield new int[]{0, nRange[1]};
            }
            case "minecraft:score", "score" -> {
                float scale = class_3518.method_15277(obj, "scale", 1.0F);
                // No score is looked up; the range runs from 0 to the truncated scale, which is 1
                // by default.
                yield new int[]{0, (int) scale};
            }
            // Any other provider type, or an object without a type, counts as exactly one.
            default -> new int[]{1, 1};
        };
    }
}
