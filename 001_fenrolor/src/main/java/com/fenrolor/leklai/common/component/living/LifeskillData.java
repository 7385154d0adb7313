package com.fenrolor.leklai.common.component.living;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fenrolor.leklai.common.init.core.ModRegistryKeys;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Represents a single lifeskill type definition.
 * Optional features: exp sources, bonus_drops tier system, abilities.
 */
public record LifeskillData(
        int baseExp,
        float expMultiplier,
        int maxLevel,
        int defaultExp,
        Optional<Map<Identifier, Integer>> expSources,
        Optional<List<TagKey<Block>>> expSourceTags,
        Optional<List<BonusDrop>> bonusDrops,
        Optional<List<LifeskillAbility>> abilities
) {
    /**
     * Missing scalars take defaults (200, 2.0, 50, 2). The four optional collections decode to
     * Optional.empty when absent, which differs from a present but empty list or map.
     */
    public static final Codec<LifeskillData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.INT.optionalFieldOf("base_exp", 200).forGetter(LifeskillData::baseExp),
                    Codec.FLOAT.optionalFieldOf("exp_multiplier", 2.0f).forGetter(LifeskillData::expMultiplier),
                    Codec.INT.optionalFieldOf("max_level", 50).forGetter(LifeskillData::maxLevel),
                    Codec.INT.optionalFieldOf("default_exp", 2).forGetter(LifeskillData::defaultExp),
                    Codec.unboundedMap(Identifier.CODEC, Codec.INT).optionalFieldOf("exp_sources")
                            .forGetter(LifeskillData::expSources),
                    TagKey.codec(Registries.BLOCK).listOf().optionalFieldOf("exp_source_tags")
                            .forGetter(LifeskillData::expSourceTags),
                    BonusDrop.CODEC.listOf().optionalFieldOf("bonus_drops")
                            .forGetter(LifeskillData::bonusDrops),
                    LifeskillAbility.CODEC.listOf().optionalFieldOf("abilities")
                            .forGetter(LifeskillData::abilities)
            ).apply(instance, LifeskillData::new)
    );

    public static ResourceKey<LifeskillData> key(Identifier id) {
        return ResourceKey.create(ModRegistryKeys.LIFESKILLS, id);
    }

    /**
     * Get effective XP for a source, with fallback to default_exp.
     */
    public int getExpFor(Identifier identifier) {
        // An explicit entry wins, even a value of 0; an absent map or an unlisted id falls back to
        // defaultExp. expSourceTags is not consulted here.
        if (expSources.isPresent()) {
            Integer xp = expSources.get().get(identifier);
            if (xp != null) return xp;
        }
        return defaultExp;
    }

    /**
     * Check if a specific ability is unlocked at the given level.
     */
    public boolean isAbilityUnlocked(Identifier abilityId, int level) {
        // An absent list means nothing is unlocked. The check is inclusive (level equal to
        // minLevel unlocks). If several entries share an id, any satisfied one is enough.
        return abilities.map(list -> list.stream()
                .anyMatch(ability -> ability.id().equals(abilityId) && level >= ability.minLevel())
        ).orElse(false);
    }

    /**
     * A tiered bonus drop granted at a specific skill level.
     * Includes a description key ({lootTable}.desc) for display.
     */
    public record BonusDrop(int minLevel, ResourceKey<LootTable> lootTable) {
        /**
         * Both fields are required; a missing min_level or loot_table fails the whole lifeskill
         * entry.
         */
        public static final Codec<BonusDrop> CODEC = RecordCodecBuilder.create(instance ->
                instance.group(
                        Codec.INT.fieldOf("min_level").forGetter(BonusDrop::minLevel),
                        ResourceKey.codec(Registries.LOOT_TABLE).fieldOf("loot_table").forGetter(BonusDrop::lootTable)
                ).apply(instance, BonusDrop::new)
        );

        /**
         * Get translatable description component.
         * Key format: {loot_table_identifier}.desc
         */
        public Component getDescription() {
            // Every loot table used here needs a matching ".desc" entry in the lang files, or the
            // raw key is shown.
            return Component.translatable(lootTable.identifier().toLanguageKey() + ".desc");
        }
    }

    /**
     * A lifeskill ability unlocked at a specific level.
     * Includes name ({id}.name) and description ({id}.desc) for UI display.
     * Optional effect describes a stat bonus granted by the ability.
     */
    public record LifeskillAbility(Identifier id, int minLevel, Optional<AbilityEffect> effect) {
        /**
         * id and min_level are required; effect may be omitted.
         */
        public static final Codec<LifeskillAbility> CODEC = RecordCodecBuilder.create(instance ->
                instance.group(
                        Identifier.CODEC.fieldOf("id").forGetter(LifeskillAbility::id),
                        Codec.INT.fieldOf("min_level").forGetter(LifeskillAbility::minLevel),
                        AbilityEffect.CODEC.optionalFieldOf("effect").forGetter(LifeskillAbility::effect)
                ).apply(instance, LifeskillAbility::new)
        );

        /**
         * Get translatable name component.
         * Key format: {id}.name
         */
        public Component getName() {
            // The lang key comes from the ability id, so renaming an id also needs new ".name" and
            // ".desc" entries.
            return Component.translatable(id.toLanguageKey() + ".name");
        }

        /**
         * Get translatable description component.
         * Key format: {id}.desc
         */
        public Component getDescription() {
            return Component.translatable(id.toLanguageKey() + ".desc");
        }

        /**
         * An effect granted by a lifeskill ability that buffs owner's stats.
         */
        public record AbilityEffect(
                Identifier type,
                float baseValue,
                float perLevel,
                int maxLevel
        ) {
            /**
             * Defaults: 0 for base_value and per_level, 50 for max_level. This max_level is
             * separate from LifeskillData.maxLevel even though both default to 50.
             */
            public static final Codec<AbilityEffect> CODEC = RecordCodecBuilder.create(instance ->
                    instance.group(
                            Identifier.CODEC.fieldOf("type").forGetter(AbilityEffect::type),
                            Codec.FLOAT.optionalFieldOf("base_value", 0.0f).forGetter(AbilityEffect::baseValue),
                            Codec.FLOAT.optionalFieldOf("per_level", 0.0f).forGetter(AbilityEffect::perLevel),
                            Codec.INT.optionalFieldOf("max_level", 50).forGetter(AbilityEffect::maxLevel)
                    ).apply(instance, AbilityEffect::new)
            );

            /**
             * Get translatable description for this effect.
             * Key format: {effect_type}.desc
             * baseValue, perLevel and maxLevel are passed as arguments to the lang key.
             */
            public Component getDescription() {
                // The arguments go in as baseValue, perLevel, maxLevel, and lang strings refer to
                // them by position, so reordering them breaks existing translations.
                return Component.translatable(type.toLanguageKey() + ".desc", baseValue, perLevel, maxLevel);
            }
        }
    }
}
