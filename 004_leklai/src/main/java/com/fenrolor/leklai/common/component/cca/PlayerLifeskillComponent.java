/*
 * Keeps one LifeskillLevelSystem per lifeskill id in the lifeskill registry of the player's world,
 * plus two caches built from each skill's data: bonus drops expanded through LootTableResolver,
 * and a block-id-to-exp map built from tags and explicit entries. initialize brings the skill
 * entries in line with the live registry, rebuilds both caches and then syncs; the XP and level
 * mutators also sync after changing a known skill. writeData and readData persist the id list,
 * each skill's own data under a key prefix derived from its id, and both caches, skipping ids the
 * registry no longer contains. All three maps keep insertion order.
 */
package com.fenrolor.leklai.common.component.cca;

import com.mojang.serialization.Codec;
import com.fenrolor.leklai.common.component.living.LifeskillData;
import com.fenrolor.leklai.common.component.living.ResolvedBonusDrop;
import com.fenrolor.leklai.common.init.ModDynamicRegistries;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.util.LootTableResolver;
import com.fenrolor.leklai.system.lifeskill.LifeskillLevelSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1657;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public final class PlayerLifeskillComponent implements AutoSyncedComponent {
    /**
     * Keys under which writeData stores each section and readData looks it up again; renaming one
     * leaves previously saved data unread.
     */
    private static final String TAG_LIFESKILLS = "Lifeskills";
    private static final String TAG_LIFESKILL_IDS = "LifeskillIds";
    private static final String TAG_RESOLVED_DROPS = "ResolvedDrops";
    private static final String TAG_RESOLVED_EXP_SOURCES = "ResolvedExpSources";

    /** Codec for a string list (persisted id list). */
    private static final Codec<List<String>> STRING_LIST_CODEC = Codec.STRING.listOf();

    /** Codec for resolved drops: skill id string -> list of resolved bonus drops. */
    private static final Codec<Map<String, List<ResolvedBonusDrop>>> RESOLVED_DROPS_CODEC =
            Codec.unboundedMap(Codec.STRING, ResolvedBonusDrop.CODEC.listOf());
    /**
     * The codecs use string keys, so ids are turned into strings with toString on save and parsed
     * back with method_12829 on load.
     */
    private static final Codec<Map<String, Integer>> STRING_INT_MAP_CODEC =
            Codec.unboundedMap(Codec.STRING, Codec.INT);
    private static final Codec<Map<String, Map<String, Integer>>> RESOLVED_EXP_CODEC =
            Codec.unboundedMap(Codec.STRING, STRING_INT_MAP_CODEC);

    /**
     * The player's world (method_73183) supplies the registry access for every lifeskill registry
     * lookup in this component.
     */
    private final class_1657 player;
    /**
     * Insertion order is kept, so writeData saves ids in the order the skills were first added, by
     * readData or initialize.
     */
    private final Map<class_2960, LifeskillLevelSystem> skills = new LinkedHashMap<>();

    /** Resolved bonus drops per skill. Persisted and synced. */
    private final Map<class_2960, List<ResolvedBonusDrop>> resolvedDrops = new LinkedHashMap<>();

    /** Resolved exp sources per skill. Persisted and synced. */
    private final Map<class_2960, Map<class_2960, Integer>> resolvedExpSources = new LinkedHashMap<>();

    public PlayerLifeskillComponent(class_1657 player) {
        this.player = player;
    }

    /** Creates/cleans skill entries from the live registry (server side only). */
    public void initialize() {
        // When method_8608 is true for the player's world, nothing is created, pruned or resolved
        // here.
        if (player.method_73183().method_8608()) return;

        class_2378<LifeskillData> registry = ModDynamicRegistries.lifeskills(player.method_73183().method_30349());
        // Entries whose id has left the registry are pruned first; level systems for ids still
        // present keep their progress, and only missing ids get a fresh LifeskillLevelSystem.
        skills.keySet().removeIf(id -> !registry.method_10250(id));
        resolvedDrops.keySet().removeIf(id -> !registry.method_10250(id));
        resolvedExpSources.keySet().removeIf(id -> !registry.method_10250(id));
        registry.forEach(data -> {
            // A registry entry whose id comes back null is skipped.
            class_2960 id = registry.method_10221(data);
            if (id != null && !skills.containsKey(id)) {
                skills.put(id, new LifeskillLevelSystem(player, data));
            }
        });
        // The caches are rebuilt only after skills is settled, because each resolver clears its
        // own map and then walks skills.
        resolveAllBonusDrops();
        resolveAllExpSources();
        sync();
    }

    /** Adds XP to a specific lifeskill. */
    public void addExperience(class_2960 skillId, long amount) {
        // Unknown ids are ignored without a sync; otherwise the level system applies the amount
        // and the component syncs.
        LifeskillLevelSystem system = skills.get(skillId);
        if (system == null) return;
        system.addExperience(amount);
        sync();
    }

    /** Sets level for a specific lifeskill and resets its experience. */
    public void setLevel(class_2960 skillId, int level) {
        LifeskillLevelSystem system = skills.get(skillId);
        if (system == null) return;
        // Experience is zeroed after the level is set, so setLevel(id, 5) leaves that skill at
        // level 5 with 0 XP whatever it held before.
        system.setLevel(level);
        system.setExperience(0L);
        sync();
    }

    /**
     * These numeric getters return 0, 0L or 0f for an id with no entry instead of failing.
     */
    public int getLevel(class_2960 skillId) {
        LifeskillLevelSystem system = skills.get(skillId);
        return system != null ? system.getLevel() : 0;
    }

    public long getExperience(class_2960 skillId) {
        LifeskillLevelSystem system = skills.get(skillId);
        return system != null ? system.getExperience() : 0L;
    }

    public long getExperienceToNextLevel(class_2960 skillId) {
        LifeskillLevelSystem system = skills.get(skillId);
        return system != null ? system.getExperienceToNextLevel() : 0L;
    }

    public float getExperiencePercentage(class_2960 skillId) {
        LifeskillLevelSystem system = skills.get(skillId);
        return system != null ? system.getExperiencePercentage() : 0f;
    }

    public boolean hasSkill(class_2960 skillId) {
        return skills.containsKey(skillId);
    }

    public Set<class_2960> getAllSkillIds() {
        // Read-only view backed by skills, so it reflects entries added or removed later.
        return Collections.unmodifiableSet(skills.keySet());
    }

    public LifeskillLevelSystem getLevelSystem(class_2960 skillId) {
        // Returns null for an unknown id, unlike the numeric getters.
        return skills.get(skillId);
    }

    public Optional<LifeskillData> getSkillData(class_2960 skillId) {
        // Any exception from the registry lookup becomes Optional.empty, so the resolvers skip
        // that skill instead of failing.
        try {
            class_2378<LifeskillData> registry = ModDynamicRegistries.lifeskills(player.method_73183().method_30349());
            return registry.method_17966(skillId);
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    /** Returns the resolved (loot-table-expanded) bonus drops for a skill. */
    public List<ResolvedBonusDrop> getResolvedDrops(class_2960 skillId) {
        // An empty immutable list is returned when the skill has no cached drops.
        return resolvedDrops.getOrDefault(skillId, List.of());
    }

    /** Returns resolved exp source block->exp map for a skill. */
    public Map<class_2960, Integer> getResolvedExpSources(class_2960 skillId) {
        return resolvedExpSources.getOrDefault(skillId, Map.of());
    }

    /** Resolves expSources/defaultExp for all loaded skills. */
    private void resolveAllExpSources() {
        // The cache starts empty, so a skill with no data or no sources ends with no entry rather
        // than a stale one.
        resolvedExpSources.clear();
        for (var entry : skills.entrySet()) {
            class_2960 skillId = entry.getKey();
            getSkillData(skillId).ifPresent(data -> {
                Map<class_2960, Integer> merged = new LinkedHashMap<>();
                data.expSourceTags().ifPresent(tags -> {
                    for (class_6862<class_2248> tag : tags) {
                        // Every block in each tag is mapped to the skill's defaultExp; putIfAbsent
                        // keeps the first value when a block sits in several tags.
                        for (class_6880<class_2248> blockHolder : class_7923.field_41175.method_40286(tag)) {
                            class_2960 blockId = class_7923.field_41175.method_10221(blockHolder.comp_349());
                            if (blockId != null) {
                                merged.putIfAbsent(blockId, data.defaultExp());
                            }
                        }
                    }
                });
                // For example, if a tag gives block A the defaultExp 5 and expSources maps A to
                // 20, A ends at 20; blocks found only in expSources are added as well.
                data.expSources().ifPresent(merged::putAll); // explicit entries override tag defaults
                // Empty results are not stored, so getResolvedExpSources falls back to an empty
                // map for them.
                if (!merged.isEmpty()) {
                    resolvedExpSources.put(skillId, merged);
                }
            });
        }
    }

    /** Resolves bonus drops for all loaded skills against the loot table registry. */
    private void resolveAllBonusDrops() {
        resolvedDrops.clear();
        MinecraftServer server = player.method_73183().method_8503();
        // Loot tables are resolved through the server; when method_8503 yields null, the cache
        // stays empty after the clear above.
        if (server == null) return;
        for (var entry : skills.entrySet()) {
            class_2960 skillId = entry.getKey();
            getSkillData(skillId).ifPresent(data -> {
                data.bonusDrops().ifPresent(drops -> {
                    List<ResolvedBonusDrop> resolved = new ArrayList<>();
                    for (var drop : drops) {
                        // Each bonus drop becomes one ResolvedBonusDrop holding the drop's
                        // minLevel and the entries resolved from its loot table, in bonusDrops
                        // order.
                        List<ResolvedBonusDrop.DropEntry> items = LootTableResolver.resolve(server, drop.lootTable());
                        resolved.add(new ResolvedBonusDrop(drop.minLevel(), items));
                    }
                    // A skill whose bonusDrops is present but empty still gets an empty list
                    // entry.
                    resolvedDrops.put(skillId, resolved);
                });
            });
        }
    }

    @Override
    public void writeData(class_11372 output) {
        // Save the skill ID list so we can restore + rebuild skill entries on next load
        var ids = skills.keySet().stream()
                .filter(this::isSkillInRegistry)
                .map(class_2960::toString)
                .toList();
        // readData iterates this list to find each skill's prefixed keys, so a skill missing from
        // it is not reloaded even if its keys were written.
        output.method_71468(TAG_LIFESKILL_IDS, STRING_LIST_CODEC, ids);

        // Save each skill via a named sub-output (prefixed with id to avoid key collision)
        class_11372 skillsOutput = output.method_71461(TAG_LIFESKILLS);
        for (var entry : skills.entrySet()) {
            if (!isSkillInRegistry(entry.getKey())) continue;
            // Replace ':' in the id with '_' to build the key prefix
            String prefix = entry.getKey().toString().replace(':', '_') + "_";
            entry.getValue().writeLifeskillData(skillsOutput, prefix);
        }

        // Persist resolved drops
        Map<String, List<ResolvedBonusDrop>> dropsMap = new LinkedHashMap<>();
        resolvedDrops.forEach((id, drops) -> {
            if (isSkillInRegistry(id)) dropsMap.put(id.toString(), drops);
        });
        output.method_71468(TAG_RESOLVED_DROPS, RESOLVED_DROPS_CODEC, dropsMap);

        // Persist resolved exp sources
        Map<String, Map<String, Integer>> expMap = new LinkedHashMap<>();
        resolvedExpSources.forEach((id, sources) -> {
            if (!isSkillInRegistry(id)) return;
            Map<String, Integer> strMap = new LinkedHashMap<>();
            // Inner block ids are converted to strings as well, because the nested codec also uses
            // string keys.
            sources.forEach((itemId, exp) -> strMap.put(itemId.toString(), exp));
            expMap.put(id.toString(), strMap);
        });
        output.method_71468(TAG_RESOLVED_EXP_SOURCES, RESOLVED_EXP_CODEC, expMap);
    }

    /**
     * When the registry lookup throws, this returns true, so writeData keeps the entries instead
     * of dropping ones it cannot check.
     */
    private boolean isSkillInRegistry(class_2960 id) {
        try {
            return ModDynamicRegistries.lifeskills(player.method_73183().method_30349())
                    .method_10250(id);
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public void readData(class_11368 input) {
        // Read available skill IDs from NBT
        List<String> ids = input.method_71426(TAG_LIFESKILL_IDS, STRING_LIST_CODEC).orElse(List.of());

        // Look up the live registry; null if it is not available.
        class_2378<LifeskillData> registry;
        try {
            registry = ModDynamicRegistries.lifeskills(player.method_73183().method_30349());
        } catch (Exception e) {
            // A failed lookup leaves registry null: then no skill is rebuilt from the id list,
            // while cached drops and exp sources are restored without filtering.
            registry = null;
        }
        // Copied into an effectively final local so the lambdas below can use it.
        class_2378<LifeskillData> reg = registry;

        // Skills are restored only when the Lifeskills section exists; with no saved id list the
        // loop has nothing to read.
        input.method_71420(TAG_LIFESKILLS).ifPresent(skillsInput -> {
            for (String idStr : ids) {
                class_2960 id = class_2960.method_12829(idStr);
                if (id == null) continue;

                // Ids missing from the live registry are skipped, so progress saved for a removed
                // skill is gone after the next save.
                Optional<LifeskillData> data = reg != null ? reg.method_17966(id) : Optional.<LifeskillData>empty();
                if (data.isEmpty()) continue;

                // Get or create the level system for the live LifeskillData.
                LifeskillLevelSystem system = skills.get(id);
                // An existing level system is reused and overwritten in place; otherwise a new one
                // is built from the live LifeskillData.
                if (system == null) {
                    system = new LifeskillLevelSystem(player, data.get());
                    skills.put(id, system);
                }
                // The prefix is rebuilt from the raw saved string the same way writeData built it,
                // so the two must stay in step.
                String prefix = idStr.replace(':', '_') + "_";
                system.readLifeskillData(skillsInput, prefix);
            }
        });

        // Restore resolved drops
        input.method_71426(TAG_RESOLVED_DROPS, RESOLVED_DROPS_CODEC).ifPresent(map -> {
            // The cache is cleared only when the section is present; with no saved drops the
            // current cache stays as it is.
            resolvedDrops.clear();
            map.forEach((idStr, drops) -> {
                class_2960 id = class_2960.method_12829(idStr);
                if (id != null && (reg == null || reg.method_10250(id))) {
                    resolvedDrops.put(id, drops);
                }
            });
        });

        // Restore resolved exp sources
        input.method_71426(TAG_RESOLVED_EXP_SOURCES, RESOLVED_EXP_CODEC).ifPresent(map -> {
            resolvedExpSources.clear();
            map.forEach((skillIdStr, sources) -> {
                class_2960 skillId = class_2960.method_12829(skillIdStr);
                if (skillId == null || (reg != null && !reg.method_10250(skillId))) return;

                Map<class_2960, Integer> parsed = new LinkedHashMap<>();
                sources.forEach((itemIdStr, exp) -> {
                    class_2960 itemId = class_2960.method_12829(itemIdStr);
                    // A block id that fails to parse is dropped on its own while the rest of that
                    // skill's map is kept; unlike the resolver, an empty result is still stored.
                    if (itemId != null) {
                        parsed.put(itemId, exp);
                    }
                });
                resolvedExpSources.put(skillId, parsed);
            });
        });
    }

    /**
     * Called after initialize and after each XP or level change to a known skill.
     */
    public void sync() {
        LeklaiEntityComponents.PLAYER_LIFESKILL.sync(player);
    }
}
