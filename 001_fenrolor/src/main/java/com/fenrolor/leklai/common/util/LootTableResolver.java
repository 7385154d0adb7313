/*
 * Reads a loot table's raw JSON from the server's resource manager and flattens it into drop
 * entries, each holding an item id, a minimum and maximum count, and a chance. The path goes from
 * resource lookup through a walk of the pools to each pool's entries. Every entry takes its pool's
 * chance, and its count range comes from a recursive reading of number providers. Nothing is
 * cached; each call reads the file again.
 */
package com.fenrolor.leklai.common.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenrolor.leklai.common.component.living.ResolvedBonusDrop;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Parses a loot table JSON file and extracts baseline drops for use in
 * {@link ResolvedBonusDrop}.
 *
 * <p>Uses only the JSON resource ({@code ResourceManager#getResource} +
 * {@link GsonHelper}).
 *
 * <p>Supports {@code minecraft:item} and {@code minecraft:tag} entries plus
 * {@code random_chance} conditions. {@code sequence}, {@code alternatives}, and
 * {@code group} containers are not expanded.
 */
public final class LootTableResolver {

    private LootTableResolver() {}

    /**
     * Returns an empty list when the table is missing or unreadable.
     * Reads directly from the server's merged {@code ResourceManager}.
     * For each entry, the chance is the value of the pool's first
     * {@code random_chance} condition (1.0 when absent).
     */
    public static List<ResolvedBonusDrop.DropEntry> resolve(MinecraftServer server, ResourceKey<LootTable> key) {
        Identifier loc = key.identifier();
        // A key such as minecraft:entities/zombie maps to
        // minecraft:loot_table/entities/zombie.json.
        Identifier resourceId = Identifier.fromNamespaceAndPath(
                loc.getNamespace(), "loot_table/" + loc.getPath() + ".json");

        return server.getResourceManager().getResource(resourceId)
                .map(resource -> {
                    // The reader uses the platform default charset, since none is passed.
                    try (InputStreamReader reader = new InputStreamReader(resource.open())) {
                        JsonObject json = GsonHelper.parse(reader);
                        return parsePools(json);
                    } catch (Exception e) {
                        // Any exception, such as malformed JSON or a pools field that is not an
                        // array, discards the whole table, including entries already collected.
                        return List.<ResolvedBonusDrop.DropEntry>of();
                    }
                })
                .orElse(List.of());
    }

    private static List<ResolvedBonusDrop.DropEntry> parsePools(JsonObject json) {
        List<ResolvedBonusDrop.DropEntry> result = new ArrayList<>();

        // A table without pools yields an empty list.
        if (!json.has("pools")) return result;

        JsonArray pools = json.getAsJsonArray("pools");
        for (JsonElement poolEl : pools) {
            if (!poolEl.isJsonObject()) continue;
            JsonObject pool = poolEl.getAsJsonObject();

            // Extract random_chance from conditions
            float poolChance = extractChance(pool);

            if (!pool.has("entries")) continue;
            JsonArray entries = pool.getAsJsonArray("entries");

            for (JsonElement entryEl : entries) {
                if (!entryEl.isJsonObject()) continue;
                // Every entry shares the pool-level chance; conditions placed on the entry itself
                // are not read.
                parseEntry(entryEl.getAsJsonObject(), poolChance, result);
            }
        }
        return result;
    }

    private static float extractChance(JsonObject pool) {
        // A pool with no conditions array always counts as dropping.
        if (!pool.has("conditions")) return 1.0f;

        for (JsonElement condEl : pool.getAsJsonArray("conditions")) {
            if (!condEl.isJsonObject()) continue;
            JsonObject cond = condEl.getAsJsonObject();
            String type = GsonHelper.getAsString(cond, "condition", "");
            // Only the first random_chance condition counts. Other condition types are ignored,
            // and both the namespaced and the bare type name are accepted.
            if (type.equals("minecraft:random_chance") || type.equals("random_chance")) {
                // A random_chance without a chance field counts as 1.0.
                return GsonHelper.getAsFloat(cond, "chance", 1.0f);
            }
        }
        return 1.0f;
    }

    private static void parseEntry(JsonObject entry, float poolChance,
                                   List<ResolvedBonusDrop.DropEntry> result) {
        String type = GsonHelper.getAsString(entry, "type", "");

        // Computed before the type check, so it is read even for entry types that are then
        // ignored.
        int[] count = extractCount(entry);

        if (type.equals("minecraft:item") || type.equals("item")) {
            String name = GsonHelper.getAsString(entry, "name", "");
            if (name.isEmpty()) return;
            Identifier itemId = Identifier.tryParse(name);
            if (itemId == null) return;
            // Ids that are not in the item registry are skipped without any log.
            if (BuiltInRegistries.ITEM.get(itemId).isPresent()) {
                result.add(new ResolvedBonusDrop.DropEntry(itemId, count[0], count[1], poolChance));
            }

        } else if (type.equals("minecraft:tag") || type.equals("tag")) {
            String tagName = GsonHelper.getAsString(entry, "name", "");
            if (tagName.isEmpty()) return;
            // Accepts both the #namespace:path and the namespace:path forms.
            if (tagName.startsWith("#")) tagName = tagName.substring(1);
            Identifier tagId = Identifier.tryParse(tagName);
            if (tagId == null) return;
            TagKey<Item> tagKey = TagKey.create(Registries.ITEM, tagId);
            // Expands the tag into one row per item, each with the same count range and chance. A
            // tag the registry does not know adds nothing, and holders without a key are skipped.
            BuiltInRegistries.ITEM.get(tagKey).ifPresent(tag ->
                    tag.forEach(holder -> holder.unwrapKey().ifPresent(k ->
                            result.add(new ResolvedBonusDrop.DropEntry(k.identifier(), count[0], count[1], poolChance)))));
        }
    }

    /** Returns {min, max} from a set_count function, or {1, 1} if not present. */
    private static int[] extractCount(JsonObject entry) {
        if (!entry.has("functions")) return new int[]{1, 1};
        for (JsonElement funcEl : entry.getAsJsonArray("functions")) {
            if (!funcEl.isJsonObject()) continue;
            JsonObject func = funcEl.getAsJsonObject();
            String funcType = GsonHelper.getAsString(func, "function", "");
            if (funcType.equals("minecraft:set_count") || funcType.equals("set_count")) {
                // The first set_count function decides the count; any later set_count function and
                // other count-changing functions are not applied.
                return parseNumberProvider(func.get("count"));
            }
        }
        return new int[]{1, 1};
    }

    /**
     * Parses a {@code NumberProviders} JSON value.
     * Returns {min, max} as ints.
     */
    private static int[] parseNumberProvider(JsonElement element) {
        // Missing fields, for example a uniform without max, default to {1, 1}.
        if (element == null) return new int[]{1, 1};

        if (element.isJsonPrimitive()) {
            // Fractional values are truncated, so 2.7 gives {2, 2}.
            int val = (int) element.getAsFloat();
            return new int[]{val, val};
        }

        if (!element.isJsonObject()) return new int[]{1, 1};

        JsonObject obj = element.getAsJsonObject();
        String type = GsonHelper.getAsString(obj, "type", "");

        return switch (type) {
            case "minecraft:constant", "constant" -> {
                int val = (int) GsonHelper.getAsFloat(obj, "value", 1f);
                yield new int[]{val, val};
            }
            case "minecraft:uniform", "uniform" -> {
                int[] minRange = parseNumberProvider(obj.get("min"));
                int[] maxRange = parseNumberProvider(obj.get("max"));
                // Takes the low end of min and the high end of max, so min 1 and max 3 give {1,
                // 3}. Nested providers combine the same way.
                yield new int[]{minRange[0], maxRange[1]};
            }
            case "minecraft:binomial", "binomial" -> {
                int[] nRange = parseNumberProvider(obj.get("n"));
                // Binomial yields between 0 and n successes, so n = 5 gives {0, 5}.
                yield new int[]{0, nRange[1]};
            }
            case "minecraft:score", "score" -> {
                // Score depends on game state; approximate the range as 0 to scale.
                float scale = GsonHelper.getAsFloat(obj, "scale", 1f);
                // A scale of 2.5 gives {0, 2}.
                yield new int[]{0, (int) scale};
            }
            // Unknown provider types, including objects with no type field, count as exactly one
            // item.
            default -> new int[]{1, 1};
        };
    }
}
