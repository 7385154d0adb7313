/*
 * Defines a lifeskill: experience settings, a level cap, experience values per source id, source
 * tags, level-gated bonus loot tables and level-gated abilities. Every top-level field is optional
 * in data. Missing numbers take the defaults in CODEC, and missing collections become empty
 * Optionals, which getExpFor and isAbilityUnlocked resolve to defaultExp and false. Nested records
 * build text by appending .name or .desc to a string taken from their ids.
 */
package com.fenrolor.leklai.common.component.living;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fenrolor.leklai.common.init.ModRegistryKeys;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

public record LifeskillData(
        int baseExp,
        float expMultiplier,
        int maxLevel,
        int defaultExp,
        Optional<Map<class_2960, Integer>> expSources,
        Optional<List<class_6862<class_2248>>> expSourceTags,
        Optional<List<BonusDrop>> bonusDrops,
        Optional<List<LifeskillAbility>> abilities
) {
    public static class_5321<LifeskillData> key(class_2960 id) {
        return class_5321.method_29179(ModRegistryKeys.LIFESKILLS, id);
    }

    /**
     * Looks the id up in expSources and falls back to defaultExp when the map or the id is absent.
     * For example, with exp_sources mapping one id to 5 and other fields left at their defaults,
     * that id gives 5 and any other id gives 2. expSourceTags is not read here.
     */
    public int getExpFor(class_2960 identifier) {
        if (expSources.isPresent()) {
            Integer xp = expSources.get().get(identifier);
            // The null check is needed because Map.get returns null for an id that the map does
            // not hold.
            if (xp != null) return xp;
        }
        return defaultExp;
    }

    public record BonusDrop(
            int minLevel,
            class_5321<class_52> lootTable
    ) {
        /**
         * Appends .desc to the string taken from lootTable through method_29177 and method_42094
         * and passes the result to class_2561.method_43471; the ability records follow the same
         * pattern.
         */
        public class_2561 getDescription() {
            return class_2561.method_43471(lootTable.method_29177().method_42094() + ".desc");
        }

        public static final Codec<BonusDrop> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.fieldOf("min_level").forGetter(BonusDrop::minLevel),
                class_5321.method_39154(class_7924.field_50079).fieldOf("loot_table").forGetter(BonusDrop::lootTable)
        ).apply(instance, BonusDrop::new));
    }

    public record LifeskillAbility(
            class_2960 id,
            int minLevel,
            Optional<AbilityEffect> effect
    ) {
        /**
         * Uses the same pattern on id, with .name here and .desc in getDescription below.
         */
        public class_2561 getName() {
            return class_2561.method_43471(id.method_42094() + ".name");
        }

        public class_2561 getDescription() {
            return class_2561.method_43471(id.method_42094() + ".desc");
        }

        public record AbilityEffect(
                class_2960 type,
                float baseValue,
                float perLevel,
                int maxLevel
        ) {
            /**
             * Only type is required; base_value and per_level default to 0 and max_level to 50,
             * the same number LifeskillData uses as its own max_level default.
             */
            public static final Codec<AbilityEffect> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                    class_2960.field_25139.fieldOf("type").forGetter(AbilityEffect::type),
                    Codec.FLOAT.optionalFieldOf("base_value", 0f).forGetter(AbilityEffect::baseValue),
                    Codec.FLOAT.optionalFieldOf("per_level", 0f).forGetter(AbilityEffect::perLevel),
                    Codec.INT.optionalFieldOf("max_level", 50).forGetter(AbilityEffect::maxLevel)
            ).apply(instance, AbilityEffect::new));

            /**
             * Unlike the other text helpers, this one passes baseValue, perLevel and maxLevel, in
             * that order, as extra arguments to method_43469.
             */
            public class_2561 getDescription() {
                return class_2561.method_43469(type.method_42094() + ".desc", baseValue, perLevel, maxLevel);
            }
        }

        /**
         * id and min_level are required; an ability with no effect key decodes with an empty
         * Optional.
         */
        public static final Codec<LifeskillAbility> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                class_2960.field_25139.fieldOf("id").forGetter(LifeskillAbility::id),
                Codec.INT.fieldOf("min_level").forGetter(LifeskillAbility::minLevel),
                AbilityEffect.CODEC.optionalFieldOf("effect").forGetter(LifeskillAbility::effect)
        ).apply(instance, LifeskillAbility::new));
    }

    /**
     * True when some ability with the given id has a minLevel at or below level; for example,
     * minLevel 10 unlocks at 10 but not at 9. With no abilities list or no matching id it returns
     * false, and an id listed more than once unlocks at the lowest of its minLevels.
     */
    public boolean isAbilityUnlocked(class_2960 abilityId, int level) {
        return abilities
                .map(list -> list.stream()
                        .anyMatch(a -> a.id().equals(abilityId) && level >= a.minLevel()))
                .orElse(false);
    }

    /**
     * No field is required, so an empty object decodes to base_exp 200, exp_multiplier 2.0,
     * max_level 50, default_exp 2 and four empty Optionals.
     */
    public static final Codec<LifeskillData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("base_exp", 200).forGetter(LifeskillData::baseExp),
            Codec.FLOAT.optionalFieldOf("exp_multiplier", 2.0f).forGetter(LifeskillData::expMultiplier),
            Codec.INT.optionalFieldOf("max_level", 50).forGetter(LifeskillData::maxLevel),
            Codec.INT.optionalFieldOf("default_exp", 2).forGetter(LifeskillData::defaultExp),
            Codec.unboundedMap(class_2960.field_25139, Codec.INT).optionalFieldOf("exp_sources").forGetter(LifeskillData::expSources),
            class_6862.method_40090(class_7924.field_41254).listOf().optionalFieldOf("exp_source_tags").forGetter(LifeskillData::expSourceTags),
            BonusDrop.CODEC.listOf().optionalFieldOf("bonus_drops").forGetter(LifeskillData::bonusDrops),
            LifeskillAbility.CODEC.listOf().optionalFieldOf("abilities").forGetter(LifeskillData::abilities)
    ).apply(instance, LifeskillData::new));
}
