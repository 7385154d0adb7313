/*
 * Describes one player class as an immutable record decoded from data by CODEC. key turns an id
 * into an entry of the player-class registry. The fields cover tier, branch and color, the level
 * cap, combat flags, experience table ids, per-attribute growth and modifiers, evolution
 * requirements and allowed weapon tags. Builder assembles the same record in code for data
 * generation.
 */
package com.fenrolor.leklai.common.component.living;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fenrolor.leklai.common.init.core.ModRegistryKeys;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;

/**
 * Both maps are keyed by attribute holders, so one attribute holds at most one entry in each. The
 * byte and short components limit tier, branch and maxLevel to those Java ranges.
 */
public record PlayerClassData(
        byte tier,
        byte branch,
        int color,
        short maxLevel,
        boolean isTranscendent,
        boolean canAutoBlock,
        double jobHealthModify,
        float superArmorReduction,
        Identifier primaryResource,
        Identifier baseExpTable,
        Identifier jobExpTable,
        Optional<JobBonusesData> jobBonuses,
        Map<Holder<Attribute>, GrowthFactorData> growthFactors,
        Map<Holder<Attribute>, Double> attributeModifiers,
        List<ClassRequirement> requirements,
        List<TagKey<Item>> allowedWeaponTags
) {

    /** Previous class needed to evolve: its level from {@code minLevel} (to {@code maxLevel} when above 0), or its max level. */
    public record ClassRequirement(Identifier classId, short minLevel, short maxLevel, boolean requireMaxLevel) {
        /**
         * Decodes the JSON field "level" into minLevel. An omitted max_level becomes 0 and an
         * omitted require_max_level becomes false, so a requirement written with only class and
         * level sets just a lower bound.
         */
        public static final Codec<ClassRequirement> CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("class").forGetter(ClassRequirement::classId),
                Codec.SHORT.fieldOf("level").forGetter(ClassRequirement::minLevel),
                Codec.SHORT.optionalFieldOf("max_level", (short) 0).forGetter(ClassRequirement::maxLevel),
                Codec.BOOL.optionalFieldOf("require_max_level", false).forGetter(ClassRequirement::requireMaxLevel)
        ).apply(i, ClassRequirement::new));
    }

    /**
     * Wraps the id in a ResourceKey scoped to the player-class registry named by
     * ModRegistryKeys.PLAYER_CLASSES.
     */
    public static ResourceKey<PlayerClassData> key(Identifier id){
        return ResourceKey.create(ModRegistryKeys.PLAYER_CLASSES, id);
    }

    /**
     * Only tier, branch, color and the three identifier fields are required; a file missing any of
     * them fails to decode. Omitted optional fields decode as max level 50, false flags, zero
     * modifiers, an empty job_bonuses Optional, and empty maps and lists. Field order must follow
     * the record's components, because apply hands the decoded values to the canonical constructor
     * by position. Attribute keys in both maps decode through Attribute.CODEC into registry
     * holders.
     */
    public static final Codec<PlayerClassData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BYTE.fieldOf("tier").forGetter(PlayerClassData::tier),
            Codec.BYTE.fieldOf("branch").forGetter(PlayerClassData::branch),
            Codec.INT.fieldOf("color").forGetter(PlayerClassData::color),
            Codec.SHORT.optionalFieldOf("max_level", (short) 50).forGetter(PlayerClassData::maxLevel),
            Codec.BOOL.optionalFieldOf("is_transcendent", false).forGetter(PlayerClassData::isTranscendent),
            Codec.BOOL.optionalFieldOf("can_auto_block", false).forGetter(PlayerClassData::canAutoBlock),
            Codec.DOUBLE.optionalFieldOf("job_health_modify", 0.0).forGetter(PlayerClassData::jobHealthModify),
            Codec.FLOAT.optionalFieldOf("super_armor_reduction", 0f).forGetter(PlayerClassData::superArmorReduction),
            Identifier.CODEC.fieldOf("primary_resource").forGetter(PlayerClassData::primaryResource),
            Identifier.CODEC.fieldOf("base_exp_table").forGetter(PlayerClassData::baseExpTable),
            Identifier.CODEC.fieldOf("job_exp_table").forGetter(PlayerClassData::jobExpTable),
            JobBonusesData.CODEC.optionalFieldOf("job_bonuses").forGetter(PlayerClassData::jobBonuses),
            Codec.unboundedMap(Attribute.CODEC, GrowthFactorData.CODEC).optionalFieldOf("growth_factors", Map.of()).forGetter(PlayerClassData::growthFactors),
            Codec.unboundedMap(Attribute.CODEC, Codec.DOUBLE).optionalFieldOf("attribute_modifiers", Map.of()).forGetter(PlayerClassData::attributeModifiers),
            ClassRequirement.CODEC.listOf().optionalFieldOf("requirements", List.of()).forGetter(PlayerClassData::requirements),
            TagKey.codec(Registries.ITEM).listOf().optionalFieldOf("allowed_weapon_tags", List.of()).forGetter(PlayerClassData::allowedWeaponTags)
    ).apply(i, PlayerClassData::new));

    /**
     * Takes ints for convenience. The private constructor narrows tier and branch to bytes, so
     * out-of-range values wrap; for example, tier 300 becomes 44.
     */
    public static Builder builder(int tier, int branch, int color, Identifier primaryResource) {
        return new Builder(tier, branch, color, primaryResource);
    }

    /** Builds a class entry for data generation; unset fields take the codec's defaults. */
    public static final class Builder {
        private final byte tier;
        private final byte branch;
        private final int color;
        private final Identifier primaryResource;
        /**
         * Matches the codec's default level cap, so an unset builder and a file without max_level
         * agree.
         */
        private short maxLevel = 50;
        /**
         * Stays null until expTables sets both table ids; build passes both through unchanged.
         */
        private Identifier baseExpTable;
        private Identifier jobExpTable;
        /**
         * Mutable while building. A second growthFactor call for the same attribute replaces the
         * earlier entry.
         */
        private final Map<Holder<Attribute>, GrowthFactorData> growthFactors = new HashMap<>();
        private List<TagKey<Item>> allowedWeaponTags = List.of();

        private Builder(int tier, int branch, int color, Identifier primaryResource) {
            this.tier = (byte) tier;
            this.branch = (byte) branch;
            this.color = color;
            this.primaryResource = primaryResource;
        }

        /**
         * Narrows to short, so values above 32767 wrap; for example, 40000 becomes -25536.
         */
        public Builder maxLevel(int maxLevel) {
            this.maxLevel = (short) maxLevel;
            return this;
        }

        public Builder expTables(Identifier baseExpTable, Identifier jobExpTable) {
            this.baseExpTable = baseExpTable;
            this.jobExpTable = jobExpTable;
            return this;
        }

        public Builder growthFactor(Holder<Attribute> attribute, GrowthFactorData growthFactor) {
            this.growthFactors.put(attribute, growthFactor);
            return this;
        }

        /**
         * Each call replaces the previous tag list instead of appending to it. List.of throws
         * NullPointerException on a null tag.
         */
        @SafeVarargs
        public final Builder allowedWeaponTags(TagKey<Item>... tags) {
            this.allowedWeaponTags = List.of(tags);
            return this;
        }

        /**
         * Map.copyOf snapshots the growth factors, so later growthFactor calls on this builder
         * leave an already built record unchanged. It throws on null keys or values.
         */
        public PlayerClassData build() {
            return new PlayerClassData(tier, branch, color, maxLevel, false, false, 0.0, 0f, primaryResource,
                    baseExpTable, jobExpTable, Optional.empty(), Map.copyOf(growthFactors), Map.of(), List.of(), allowedWeaponTags);
        }
    }

}
