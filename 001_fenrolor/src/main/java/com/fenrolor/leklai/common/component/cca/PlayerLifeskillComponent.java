/*
 * Keeps one player's per-skill level state plus two server-built caches, bonus drop tiers and
 * block-to-exp tables, all keyed by skill id from the dynamic lifeskill registry. On the server,
 * initialize prunes entries whose ids have left the registry, adds a level component for each new
 * registry entry, rebuilds both caches and then syncs. Experience and level changes go through
 * addExperience and setLevel, which sync after each change; addExperience also sends a toast to
 * server players. writeData and readData store each skill's level data in a child named after its
 * id, and they carry both caches as string-keyed maps.
 */
package com.fenrolor.leklai.common.component.cca;

import com.mojang.serialization.Codec;
import com.fenrolor.leklai.common.component.living.LifeskillData;
import com.fenrolor.leklai.common.component.living.ResolvedBonusDrop;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.init.core.LeklaiDynamicRegistries;
import com.fenrolor.leklai.common.network.client.SendToastPayloadS2C;
import com.fenrolor.leklai.common.util.LootTableResolver;
import com.fenrolor.leklai.feature.level.LifeskillLevelComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.NonNull;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public final class PlayerLifeskillComponent implements AutoSyncedComponent {
    private static final String TAG_LIFESKILLS = "Lifeskills";
    private static final String TAG_LIFESKILL_IDS = "LifeskillIds";
    private static final String TAG_RESOLVED_DROPS = "ResolvedDrops";
    private static final String TAG_RESOLVED_EXP_SOURCES = "ResolvedExpSources";

    private static final Codec<List<String>> STRING_LIST_CODEC = Codec.STRING.listOf();

    private static final Codec<Map<String, List<ResolvedBonusDrop>>> RESOLVED_DROPS_CODEC =
            Codec.unboundedMap(Codec.STRING, ResolvedBonusDrop.CODEC.listOf());
    private static final Codec<Map<String, Integer>> STRING_INT_MAP_CODEC =
            Codec.unboundedMap(Codec.STRING, Codec.INT);
    private static final Codec<Map<String, Map<String, Integer>>> RESOLVED_EXP_CODEC =
            Codec.unboundedMap(Codec.STRING, STRING_INT_MAP_CODEC);

    private final Player player;
    /**
     * Insertion-ordered, so both resolution loops and writeData walk skills in the order they were
     * first added.
     */
    private final Map<Identifier, LifeskillLevelComponent> skills = new LinkedHashMap<>();
    /**
     * Server-authoritative cache of resolved bonus drops per skill,
     * keyed by skill id. Values are lists of {@code minLevel → items} tiers.
     * Persisted in CCA NBT; synced to client.
     * Never populated on the client via {@link #initialize()} — only via {@link #readData}.
     */
    private final Map<Identifier, List<ResolvedBonusDrop>> resolvedDrops = new LinkedHashMap<>();

    /**
     * Server-authoritative cache of resolved exp sources per skill,
     * keyed by skill id. Values are maps of {@code itemId → exp}.
     * Merged from {@link LifeskillData#expSourceTags()} (tag expansion)
     * and item-specific {@link LifeskillData#expSources()}.
     * Persisted in CCA NBT; synced to client.
     */
    private final Map<Identifier, Map<Identifier, Integer>> resolvedExpSources = new LinkedHashMap<>();


    public PlayerLifeskillComponent(Player player) {
        this.player = player;
    }

    public void initialize() {
        // The client never builds components or caches here; its state arrives only through
        // readData.
        if (player.level().isClientSide()) return;

        var reg = LeklaiDynamicRegistries.lifeskills(player.level().registryAccess());
        // Pruning runs before adding, so an id dropped from the registry loses its level, drop and
        // exp entries together, while surviving ids keep their existing component and its
        // progress.
        skills.keySet().removeIf(id -> !reg.containsKey(id));
        resolvedDrops.keySet().removeIf(id -> !reg.containsKey(id));
        resolvedExpSources.keySet().removeIf(id -> !reg.containsKey(id));

        reg.forEach(data -> {
            Identifier id = reg.getKey(data);
            if (id != null && !skills.containsKey(id)) {
                skills.put(id, new LifeskillLevelComponent(player, data));
            }
        });

        // Both resolvers iterate the skills map, so they must run after it is filled; the sync
        // then carries the fresh caches.
        resolveAllBonusDrops();
        resolveAllExpSources();
        sync();
    }

    // ===== EXPERIENCE =====

    public void addExperience(Identifier skillId, long amount) {
        var component = skills.get(skillId);
        // An unknown skill id is ignored, with no sync and no toast.
        if (component == null) return;

        int oldLevel = component.getLevel();
        component.addExperience(amount);
        int newLevel = component.getLevel();

        sync();

        if (this.player instanceof ServerPlayer sp) {
            // The toast name is built from the id path only, e.g. "deep_sea_fishing" becomes "Deep
            // Sea Fishing".
            String skillName = titleCase(skillId.getPath());
            // One toast per call: a level-up toast showing only the final level when the level
            // rose, even if it rose by several levels; otherwise an experience toast with the raw
            // amount added.
            if (newLevel > oldLevel) {
                SendToastPayloadS2C.sendLifeskillLevelUp(sp, skillName, newLevel);
            } else {
                SendToastPayloadS2C.sendLifeskillExperience(sp, skillName, amount);
            }
        }
    }

    /**
     * Splits on underscores, upper-cases the first character of each piece and joins the pieces
     * with single spaces; empty pieces from leading or doubled underscores are skipped, so "_a__b"
     * gives "A B".
     */
    private static String titleCase(String path) {
        String[] parts = path.split("_");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p.isEmpty()) continue;
            if (!sb.isEmpty()) sb.append(' ');
            sb.append(Character.toUpperCase(p.charAt(0)));
            if (p.length() > 1) sb.append(p.substring(1));
        }
        return sb.toString();
    }

    public void setLevel(Identifier skillId, int level) {
        var comp = skills.get(skillId);
        if (comp == null) return;
        comp.setLevel(level);
        // Experience is reset so that the set level starts from zero progress.
        comp.setExperience(0);
        sync();
    }

    /**
     * These getters return zero for an id with no component, so a missing skill looks like one
     * whose value is zero; use hasSkill to tell them apart.
     */
    public int getLevel(Identifier skillId) {
        var system = skills.get(skillId);
        return system != null ? system.getLevel() : 0;
    }

    public long getExperience(Identifier skillId) {
        var system = skills.get(skillId);
        return system != null ? system.getExperience() : 0;
    }

    public long getExperienceToNextLevel(Identifier skillId) {
        var system = skills.get(skillId);
        return system != null ? system.getExperienceToNextLevel() : 0;
    }

    public float getExperiencePercentage(Identifier skillId) {
        var system = skills.get(skillId);
        return system != null ? system.getExperiencePercentage() : 0f;
    }

    public boolean hasSkill(Identifier skillId) {
        return skills.containsKey(skillId);
    }

    public Set<Identifier> getAllSkillIds() {
        // A read-only view backed by the live key set, so it reflects later pruning or additions.
        return Collections.unmodifiableSet(skills.keySet());
    }

    public LifeskillLevelComponent getComponent(Identifier skillId) {
        // Returns null for an id with no component.
        return skills.get(skillId);
    }

    public Optional<LifeskillData> getSkillData(Identifier skillId) {
        // Any exception from the registry lookup yields empty, which makes both resolvers skip
        // that skill.
        try {
            return LeklaiDynamicRegistries.lifeskills(player.level().registryAccess())
                    .getOptional(skillId);
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    /**
     * Get resolved bonus drops for a skill. Server returns freshly-resolved data;
     * client returns data synced from the server via {@link #readData}.
     */
    public List<ResolvedBonusDrop> getResolvedDrops(Identifier skillId) {
        return resolvedDrops.getOrDefault(skillId, List.of());
    }

    /**
     * Get resolved exp sources for a skill. Server returns freshly-resolved data;
     * client returns data synced from the server via {@link #readData}.
     * Each entry is {@code itemId → exp}.
     */
    public Map<Identifier, Integer> getResolvedExpSources(Identifier skillId) {
        return resolvedExpSources.getOrDefault(skillId, Map.of());
    }

    // ===== RESOLUTION =====

    /**
     * Resolve all exp sources for all skills.
     * For each skill, merges:
     * - Tag expansion: each block in the tag gets skill.defaultExp()
     * - Item-specific expSources map (overrides tag entries on conflict)
     */
    private void resolveAllExpSources() {
        // Rebuilt from scratch each time; a skill whose merged map ends up empty gets no entry,
        // and getResolvedExpSources then returns an empty map for it.
        resolvedExpSources.clear();
        for (var entry : skills.entrySet()) {
            Identifier skillId = entry.getKey();
            getSkillData(skillId).ifPresent(data -> {
                Map<Identifier, Integer> merged = new LinkedHashMap<>();

                // Tag expansion: each block in tag → defaultExp
                data.expSourceTags().ifPresent(tags -> {
                    for (TagKey<Block> tag : tags) {
                        for (var holder : BuiltInRegistries.BLOCK.getTagOrEmpty(tag)) {
                            Identifier blockId = BuiltInRegistries.BLOCK.getKey(holder.value());
                            // putIfAbsent keeps the first value for a block that appears in
                            // several tags; every tag entry carries the same defaultExp.
                            merged.putIfAbsent(blockId, data.defaultExp());
                        }
                    }
                });

                // Item-specific: override on conflict
                data.expSources().ifPresent(merged::putAll);

                // The explicit map was applied after the tag entries, so with defaultExp 5 and
                // expSources {stone: 20}, stone ends at 20 while other tagged blocks stay at 5.
                if (!merged.isEmpty()) {
                    resolvedExpSources.put(skillId, merged);
                }
            });
        }
    }

    /**
     * Resolve all bonus drops for all skills.
     * Each tier's loot table is resolved into drop entries on the server.
     * Stored as {@link ResolvedBonusDrop} list per skill, one per configured tier.
     */
    private void resolveAllBonusDrops() {
        resolvedDrops.clear();

        MinecraftServer server = player.level().getServer();
        // Loot tables need the server; without one, the cache stays empty after the clear.
        if (server == null) return;

        for (var entry : skills.entrySet()) {
            Identifier skillId = entry.getKey();
            // Skills without bonusDrops get no entry; every configured tier becomes one
            // ResolvedBonusDrop in config order, even when the resolver returns no items.
            getSkillData(skillId).flatMap(LifeskillData::bonusDrops).ifPresent(drops -> {
                List<ResolvedBonusDrop> resolved = new ArrayList<>();
                for (LifeskillData.BonusDrop drop : drops) {
                    List<ResolvedBonusDrop.DropEntry> items = LootTableResolver.resolve(server, drop.lootTable());
                    resolved.add(new ResolvedBonusDrop(drop.minLevel(), items));
                }
                resolvedDrops.put(skillId, resolved);
            });
        }
    }

    // ===== PERSISTENCE =====

    @Override
    public void writeData(@NonNull ValueOutput output) {
        // Ids no longer in the registry are left out of the id list, the level children and both
        // caches, so a save does not carry them forward.
        List<String> ids = skills.keySet().stream()
                .filter(this::isSkillInRegistry)
                .map(Identifier::toString)
                .toList();
        output.store(TAG_LIFESKILL_IDS, STRING_LIST_CODEC, ids);

        ValueOutput skillsOut = output.child(TAG_LIFESKILLS);
        for (var entry : skills.entrySet()) {
            if (!isSkillInRegistry(entry.getKey())) continue;
            // The child name swaps ':' for '_', e.g. "example:mining" becomes "example_mining";
            // readData builds the same name from the saved id string.
            entry.getValue().writeData(skillsOut.child(entry.getKey().toString().replace(':', '_')));
        }

        Map<String, List<ResolvedBonusDrop>> dropsMap = new LinkedHashMap<>();
        resolvedDrops.forEach((id, drops) -> {
            if (isSkillInRegistry(id)) dropsMap.put(id.toString(), drops);
        });
        output.store(TAG_RESOLVED_DROPS, RESOLVED_DROPS_CODEC, dropsMap);

        Map<String, Map<String, Integer>> expMap = new LinkedHashMap<>();
        resolvedExpSources.forEach((id, sources) -> {
            if (!isSkillInRegistry(id)) return;
            Map<String, Integer> strMap = new LinkedHashMap<>();
            sources.forEach((itemId, exp) -> strMap.put(itemId.toString(), exp));
            expMap.put(id.toString(), strMap);
        });
        output.store(TAG_RESOLVED_EXP_SOURCES, RESOLVED_EXP_CODEC, expMap);
    }

    @Override
    public void readData(ValueInput input) {
        // Without a saved id list, no level data is read at all.
        List<String> ids = input.read(TAG_LIFESKILL_IDS, STRING_LIST_CODEC).orElse(List.of());

        // Registry lookup may fail; treat it as unavailable and continue.
        Registry<LifeskillData> reg;
        try {
            reg = LeklaiDynamicRegistries.lifeskills(player.level().registryAccess());
        } catch (Exception e) {
            reg = null;
        }
        // An effectively final copy, so the lambdas below can capture it.
        Registry<LifeskillData> registry = reg;

        var skillsIn = input.child(TAG_LIFESKILLS);
        // Level data loads only for ids that parse and resolve in the registry, so a failed lookup
        // loads none. computeIfAbsent updates an existing component in place, and skills absent
        // from the saved list are kept.
        skillsIn.ifPresent(s -> {
            for (String idStr : ids) {
                Identifier id = Identifier.tryParse(idStr);
                if (id == null) continue;

                Optional<LifeskillData> data = registry != null ? registry.getOptional(id) : Optional.empty();
                if (data.isEmpty()) continue;

                var comp = skills.computeIfAbsent(id, k -> new LifeskillLevelComponent(player, data.get()));
                s.child(idStr.replace(':', '_')).ifPresent(comp::readData);
            }
        });

        // The cache is replaced only when the tag is present. Unlike level data, a failed registry
        // lookup lets every parseable id through.
        input.read(TAG_RESOLVED_DROPS, RESOLVED_DROPS_CODEC).ifPresent(map -> {
            resolvedDrops.clear();
            map.forEach((idStr, drops) -> {
                Identifier id = Identifier.tryParse(idStr);
                if (id != null && (registry == null || registry.containsKey(id))) resolvedDrops.put(id, drops);
            });
        });

        input.read(TAG_RESOLVED_EXP_SOURCES, RESOLVED_EXP_CODEC).ifPresent(map -> {
            resolvedExpSources.clear();
            map.forEach((skillIdStr, sources) -> {
                Identifier skillId = Identifier.tryParse(skillIdStr);
                // This uses the same filter as the drops: skip unparseable ids, and skip ids the
                // registry rejects when the registry is available.
                if (skillId == null || (registry != null && !registry.containsKey(skillId))) return;
                Map<Identifier, Integer> parsed = new LinkedHashMap<>();
                sources.forEach((itemIdStr, exp) -> {
                    Identifier itemId = Identifier.tryParse(itemIdStr);
                    // Unparseable item ids are dropped one by one; the skill entry is still stored
                    // even if none of them survive.
                    if (itemId != null) parsed.put(itemId, exp);
                });
                resolvedExpSources.put(skillId, parsed);
            });
        });
    }

    private boolean isSkillInRegistry(Identifier id) {
        return LeklaiDynamicRegistries.lifeskills(player.level().registryAccess()).containsKey(id);
    }

    public void sync() {
        LeklaiEntityComponents.PLAYER_LIFESKILL.sync(player);
    }
}
