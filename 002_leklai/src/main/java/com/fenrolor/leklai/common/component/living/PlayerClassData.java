package com.fenrolor.leklai.common.component.living;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fenrolor.leklai.common.init.ModRegistryKeys;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1320;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6880;

public record PlayerClassData(
        byte tier,
        byte branch,
        int color,
        short maxLevel,
        boolean isTranscendent,
        boolean canAutoBlock,
        double jobHealthModify,
        float superArmorReduction,
        class_2960 primaryResource,
        Optional<JobBonusesData> jobBonuses,
        Map<class_6880<class_1320>, GrowthFactorData> growthFactors,
        Map<class_6880<class_1320>, Double> attributeModifiers,
        List<ClassRequirement> requirements
) {

    public record ClassRequirement(class_2960 classId, short level) {
        public static final Codec<ClassRequirement> CODEC = RecordCodecBuilder.create(i -> i.group(
                class_2960.field_25139.fieldOf("class").forGetter(ClassRequirement::classId),
                Codec.SHORT.fieldOf("level").forGetter(ClassRequirement::level)
        ).apply(i, ClassRequirement::new));
    }

    public static class_5321<PlayerClassData> key(class_2960 id){
        return class_5321.method_29179(ModRegistryKeys.PLAYER_CLASSES, id);
    }

    public static final Codec<PlayerClassData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BYTE.fieldOf("tier").forGetter(PlayerClassData::tier),
            Codec.BYTE.fieldOf("branch").forGetter(PlayerClassData::branch),
            Codec.INT.fieldOf("color").forGetter(PlayerClassData::color),
            Codec.SHORT.optionalFieldOf("max_level", (short) 50).forGetter(PlayerClassData::maxLevel),
            Codec.BOOL.optionalFieldOf("is_transcendent", false).forGetter(PlayerClassData::isTranscendent),
            Codec.BOOL.optionalFieldOf("can_auto_block", false).forGetter(PlayerClassData::canAutoBlock),
            Codec.DOUBLE.optionalFieldOf("job_health_modify", 0.0).forGetter(PlayerClassData::jobHealthModify),
            Codec.FLOAT.optionalFieldOf("super_armor_reduction", 0f).forGetter(PlayerClassData::superArmorReduction),
            class_2960.field_25139.fieldOf("primary_resource").forGetter(PlayerClassData::primaryResource),
            JobBonusesData.CODEC.optionalFieldOf("job_bonuses").forGetter(PlayerClassData::jobBonuses),
            Codec.unboundedMap(class_1320.field_51575, GrowthFactorData.CODEC).optionalFieldOf("growth_factors", Map.of()).forGetter(PlayerClassData::growthFactors),
            Codec.unboundedMap(class_1320.field_51575, Codec.DOUBLE).optionalFieldOf("attribute_modifiers", Map.of()).forGetter(PlayerClassData::attributeModifiers),
            ClassRequirement.CODEC.listOf().optionalFieldOf("requirements", List.of()).forGetter(PlayerClassData::requirements)
    ).apply(i, PlayerClassData::new));

}
