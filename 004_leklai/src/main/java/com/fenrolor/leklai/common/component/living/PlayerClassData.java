/*
 * Describes a player class: tier, branch, display color, level cap, two flags, a health change, a
 * primary resource id, optional job bonuses, growth_factors and attribute_modifiers maps, and a
 * list of prerequisite classes. CODEC reads it from data by key name, while STREAM_CODEC writes
 * all twelve components in declaration order, so the record, both codecs and the constructor
 * reference must keep the same component order. key places class ids under
 * ModRegistryKeys.PLAYER_CLASSES.
 */
package com.fenrolor.leklai.common.component.living;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fenrolor.leklai.common.init.ModRegistryKeys;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1320;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * In data, only tier, branch, color and primary_resource are required. max_level defaults to 50,
 * both flags to false, job_health_modify to 0.0 and job_bonuses to an empty Optional, while the
 * two maps and requirements default to empty. STREAM_CODEC has no defaults and always writes every
 * component.
 */
public record PlayerClassData(
        byte tier,       // Job tier
        byte branch,     // Branch number
        int color,       // Display color for UI
        short maxLevel,  // Maximum level for this job class
        boolean isTranscendent, //Is transcendence job class
        boolean canAutoBlock,

        // Attribute settings
        double jobHealthModify,  // Health modification
        class_2960 primaryResource,    // Id of the primary resource type
        Optional<JobBonusesData> jobBonuses,
        Map<class_6880<class_1320>, GrowthFactorData> growthFactors,
        Map<class_6880<class_1320>, Double> attributeModifiers,
        List<ClassRequirement> requirements
) {
    public static class_5321<PlayerClassData> key(class_2960 id) {
        return class_5321.method_29179(ModRegistryKeys.PLAYER_CLASSES, id);
    }


    /**
     * A prerequisite names another class by id and gives a level; nothing in this record compares
     * it with any player state.
     */
    public record ClassRequirement(class_2960 classId, short level) {
        /**
         * Both keys are required, and the id is read from the key class, not id.
         */
        public static final Codec<ClassRequirement> CODEC = RecordCodecBuilder.create(i -> i.group(
                class_2960.field_25139.fieldOf("class").forGetter(ClassRequirement::classId),
                Codec.SHORT.fieldOf("level").forGetter(ClassRequirement::level)
        ).apply(i, ClassRequirement::new));

        /**
         * Writes the id before the level. PlayerClassData sends its requirements list through this
         * codec via method_56433, so reordering here also changes that list's wire layout.
         */
        public static final class_9139<class_9129, ClassRequirement> STREAM_CODEC = class_9139.method_56435(
                class_2960.field_48267, ClassRequirement::classId,
                class_9135.field_48549, ClassRequirement::level,
                ClassRequirement::new
        );
    }

    /** Codec for registry serialization */
    public static final Codec<PlayerClassData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BYTE.fieldOf("tier").forGetter(PlayerClassData::tier),
            Codec.BYTE.fieldOf("branch").forGetter(PlayerClassData::branch),
            Codec.INT.fieldOf("color").forGetter(PlayerClassData::color),
            Codec.SHORT.optionalFieldOf("max_level", (short) 50).forGetter(PlayerClassData::maxLevel),
            Codec.BOOL.optionalFieldOf("is_transcendent", false).forGetter(PlayerClassData::isTranscendent),
            Codec.BOOL.optionalFieldOf("can_auto_block", false).forGetter(PlayerClassData::canAutoBlock),
            Codec.DOUBLE.optionalFieldOf("job_health_modify", 0.0).forGetter(PlayerClassData::jobHealthModify),
            class_2960.field_25139.fieldOf("primary_resource").forGetter(PlayerClassData::primaryResource),
            JobBonusesData.CODEC.optionalFieldOf("job_bonuses").forGetter(PlayerClassData::jobBonuses),
            Codec.unboundedMap(class_1320.field_51575, GrowthFactorData.CODEC).optionalFieldOf("growth_factors", Map.of()).forGetter(PlayerClassData::growthFactors),
            Codec.unboundedMap(class_1320.field_51575, Codec.DOUBLE).optionalFieldOf("attribute_modifiers", Map.of()).forGetter(PlayerClassData::attributeModifiers),
            ClassRequirement.CODEC.listOf().optionalFieldOf("requirements", List.of()).forGetter(PlayerClassData::requirements)
    ).apply(i, PlayerClassData::new));

    /** Codec for network serialization */
    public static final class_9139<class_9129, PlayerClassData> STREAM_CODEC = class_9139.method_74965(
            class_9135.field_48548, PlayerClassData::tier,
            class_9135.field_48548, PlayerClassData::branch,
            class_9135.field_49675, PlayerClassData::color,
            class_9135.field_48549, PlayerClassData::maxLevel,
            class_9135.field_48547, PlayerClassData::isTranscendent,
            class_9135.field_48547, PlayerClassData::canAutoBlock,
            class_9135.field_48553, PlayerClassData::jobHealthModify,
            class_2960.field_48267, PlayerClassData::primaryResource,
            class_9135.method_56382(JobBonusesData.STREAM_CODEC), PlayerClassData::jobBonuses,
            class_9135.method_56377(HashMap::new, class_1320.field_51940, GrowthFactorData.STREAM_CODEC), PlayerClassData::growthFactors,
            class_9135.method_56377(HashMap::new, class_1320.field_51940, class_9135.field_48553), PlayerClassData::attributeModifiers,
            ClassRequirement.STREAM_CODEC.method_56433(class_9135.method_56363()), PlayerClassData::requirements,
            PlayerClassData::new
    );
}
