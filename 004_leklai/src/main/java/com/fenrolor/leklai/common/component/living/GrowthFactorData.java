package com.fenrolor.leklai.common.component.living;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_2540;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Both rates are required in data files. In code, use flat or percent to leave the other rate at
 * zero.
 */
public record GrowthFactorData(
        double flatPerLevel,
        double percentPerLevel
) {
    public static final Codec<GrowthFactorData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.DOUBLE.fieldOf("flat_per_level").forGetter(GrowthFactorData::flatPerLevel),
            Codec.DOUBLE.fieldOf("percent_per_level").forGetter(GrowthFactorData::percentPerLevel)
    ).apply(instance, GrowthFactorData::new));

    public static final class_9139<class_2540, GrowthFactorData> STREAM_CODEC = class_9139.method_56435(
            class_9135.field_48553, GrowthFactorData::flatPerLevel,
            class_9135.field_48553, GrowthFactorData::percentPerLevel,
            GrowthFactorData::new
    );

    /** Create GrowthFactorData with only flat growth (no percent) */
    public static GrowthFactorData flat(double flatPerLevel) {
        return new GrowthFactorData(flatPerLevel, 0.0);
    }

    /** Create GrowthFactorData with only percent growth (no flat) */
    public static GrowthFactorData percent(double percentPerLevel) {
        return new GrowthFactorData(0.0, percentPerLevel);
    }

    /** Create GrowthFactorData with both flat and percent growth */
    public static GrowthFactorData both(double flatPerLevel, double percentPerLevel) {
        return new GrowthFactorData(flatPerLevel, percentPerLevel);
    }

    /** Calculate bonus value for a given base value and level */
    public double calculateGrowth(double baseValue, int level) {
        // The bonus grows linearly with level. For example, flat 2, percent 0.05, base 100 and
        // level 10 give 2*10 + 100*0.05*10 = 70. percentPerLevel is a fraction of the base, so
        // 0.05 means 5%. Level 0 gives 0, and a negative level gives a negative bonus.
        return (flatPerLevel * level) + (baseValue * percentPerLevel * level);
    }
}
