package com.fenrolor.nawalo.common.component.living;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fenrolor.nawalo.common.data.NawaloMobEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

import org.jspecify.annotations.Nullable;

/**
 * Full dungeon configuration for a single dungeon type.
 * <p>
 * Carries structure generation parameters, level requirement, and the ordered
 * set of mob IDs that populate the dungeon. {@link #findMobEntry} reverse-looks-up
 * a {@link NawaloMobData} from an entity type.
 *
 * <h3>Builder API</h3>
 * <pre>{@code
 * DungeonData.builder("some_dungeon")   // → nawalo:some_dungeon
 *     .groupSize(1, 1)
 *     .cooldown(3 * 20 * 60)
 *     .killQuota(8, "Mobs remaining")
 *     .mobs("mob/first", "mob/second")
 *     .loot("reward/some_dungeon")
 *     .build();
 * }</pre>
 */
public record DungeonData(
        Identifier structurePool,
        int minGroupSize,
        int maxGroupSize,
        int cooldownTicks,
        int levelRequirement,
        List<Identifier> mobPool,
        Identifier lootTable,
        List<DungeonObjective> objectives,
        Optional<Integer> durationTicks
) {

    /**
     * Group sizes, cooldown, level, mob pool and loot table must all be present. Objectives
     * default to an empty list, and duration may be absent. Values are not range-checked, so min
     * greater than max is accepted.
     */
    public static final Codec<DungeonData> CODEC = RecordCodecBuilder.create(i -> i
            .group(
                    Identifier.CODEC.fieldOf("structure_pool").forGetter(DungeonData::structurePool),
                    Codec.INT.fieldOf("min_group_size").forGetter(DungeonData::minGroupSize),
                    Codec.INT.fieldOf("max_group_size").forGetter(DungeonData::maxGroupSize),
                    Codec.INT.fieldOf("cooldown_ticks").forGetter(DungeonData::cooldownTicks),
                    Codec.INT.fieldOf("level_requirement").forGetter(DungeonData::levelRequirement),
                    Identifier.CODEC.listOf().fieldOf("mob_pool").forGetter(DungeonData::mobPool),
                    Identifier.CODEC.fieldOf("loot_table").forGetter(DungeonData::lootTable),
                    DungeonObjective.CODEC.listOf().optionalFieldOf("objectives", List.of()).forGetter(DungeonData::objectives),
                    Codec.INT.optionalFieldOf("duration_ticks").forGetter(DungeonData::durationTicks)
            )
            .apply(i, DungeonData::new));

    // ---- Builder factory ----

    /** Short-form: pool path under {@code nawalo:} namespace. */
    public static Builder builder(String poolPath) { return new Builder(nawalo(poolPath)); }

    /** Full-form: explicit pool {@link Identifier}. */
    public static Builder builder(Identifier pool) { return new Builder(pool); }

    /**
     * Identifier.parse throws on an invalid path, so a bad path fails where the builder method is
     * called.
     */
    private static Identifier nawalo(String path) { return Identifier.parse("nawalo:" + path); }

    // ---- Mob reverse lookup ----

    /**
     * Finds the {@link NawaloMobData} matching the given {@link EntityType}.
     * Iterates {@link #mobPool} and compares {@link NawaloMobData#entityType()}
     * with the type's registry key.
     */
    public @Nullable NawaloMobData findMobEntry(EntityType<?> type) {
        Identifier entityTypeId = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        // The first match in mobPool order wins. If two entries share an entity type, the later
        // one is never returned.
        for (Identifier mobId : mobPool) {
            // Pool ids with no registered entry are skipped instead of failing.
            NawaloMobData data = NawaloMobEntry.get(mobId);
            if (data != null && data.entityType().equals(entityTypeId)) return data;
        }
        return null;
    }

    /**
     * Finds the mob ID in {@link #mobPool} whose {@link NawaloMobData#entityType()}
     * matches the given {@link EntityType}.
     *
     * @return mob ID, or {@code null} if no entry matches
     */
    public @Nullable Identifier findMobId(EntityType<?> type) {
        // This uses the same match as findMobEntry but returns the pool id, so the two must stay
        // in step.
        Identifier entityTypeId = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        for (Identifier mobId : mobPool) {
            NawaloMobData data = NawaloMobEntry.get(mobId);
            if (data != null && data.entityType().equals(entityTypeId)) return mobId;
        }
        return null;
    }

    // ---- Builder ----

    public static final class Builder {
        private final Identifier pool;
        private final List<Identifier> mobs = new ArrayList<>();
        private final List<DungeonObjective> objectives = new ArrayList<>();
        /**
         * Defaults are group size 1 to 1, no cooldown, level 0, no objectives and no duration.
         */
        private int minGroup = 1;
        private int maxGroup = 1;
        private int cooldown = 0;
        private int levelReq = 0;
        /**
         * There is no default here, and build() rejects a null value.
         */
        private Identifier lootTable;
        private Optional<Integer> duration = Optional.empty();

        private Builder(Identifier pool) { this.pool = pool; }

        /**
         * min and max are stored as given, and min <= max is not checked.
         */
        public Builder groupSize(int min, int max) { minGroup = min; maxGroup = max; return this; }
        public Builder cooldown(int ticks)          { cooldown = ticks;  return this; }
        public Builder level(int req)               { levelReq = req; return this; }

        /** Adds a mob by bare path — namespace defaults to {@code nawalo}. */
        public Builder mob(String nawaloPath) { mobs.add(nawalo(nawaloPath)); return this; }
        /** Adds a mob by full identifier. */
        public Builder mob(Identifier id)     { mobs.add(id); return this; }
        /** Adds multiple mobs by bare path. */
        public Builder mobs(String... nawaloPaths) {
            // Call order is kept in the pool, and that order sets lookup priority.
            for (String p : nawaloPaths) mob(p);
            return this;
        }

        public Builder loot(String nawaloPath) { lootTable = nawalo(nawaloPath); return this; }
        public Builder loot(Identifier id)     { lootTable = id;  return this; }

        /** Adds a kill-quota objective — kill {@code count} mobs. */
        public Builder killQuota(int count, String label) {
            // Each call adds a separate objective, so repeated calls add up.
            objectives.add(new DungeonObjective(DungeonObjective.Type.KILL_QUOTA, count, label));
            return this;
        }

        /** Adds a spawner-destruction objective — destroy {@code count} spawners. */
        public Builder destroySpawners(int count, String label) {
            objectives.add(new DungeonObjective(DungeonObjective.Type.DESTROY_SPAWNERS, count, label));
            return this;
        }

        /** Sets the dungeon's duration in ticks. */
        public Builder duration(int ticks) { duration = Optional.of(ticks); return this; }

        public DungeonData build() {
            // Only the loot table is required. Every other field falls back to the defaults above.
            Objects.requireNonNull(lootTable, "loot() must be called before build()");
            // List.copyOf freezes the lists, so later builder calls cannot change a built value.
            // It also throws if any element is null.
            return new DungeonData(pool, minGroup, maxGroup, cooldown, levelReq,
                    List.copyOf(mobs), lootTable, List.copyOf(objectives), duration);
        }
    }
}
