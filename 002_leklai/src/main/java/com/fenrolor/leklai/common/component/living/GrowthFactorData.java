package com.fenrolor.leklai.common.component.living;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Growth factor data for attribute scaling
 * Uses flat and percent growth
 *
 * @param flatPerLevel Flat value gained per level
 * @param percentPerLevel Percentage of base value applied per level
 */
public record GrowthFactorData(
        double flatPerLevel,
        double percentPerLevel
) {
    /**
     * Both fields are required with no defaults, so data missing either one fails to decode.
     */
    public static final Codec<GrowthFactorData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.DOUBLE.fieldOf("flat_per_level").forGetter(GrowthFactorData::flatPerLevel),
                    Codec.DOUBLE.fieldOf("percent_per_level").forGetter(GrowthFactorData::percentPerLevel)
            ).apply(instance, GrowthFactorData::new)
    );

    /**
     * Create flat-only growth
     */
    public static GrowthFactorData flat(double flatPerLevel) {
        return new GrowthFactorData(flatPerLevel, 0.0);
    }

    /**
     * Create percent-only growth
     */
    public static GrowthFactorData percent(double percentPerLevel) {
        return new GrowthFactorData(0.0, percentPerLevel);
    }

    /**
     * Create hybrid growth (flat + percent)
     */
    public static GrowthFactorData both(double flatPerLevel, double percentPerLevel) {
        // calculateGrowth is linear in level. With flat 2, percent 0.05, base 100 and level 10: 20
        // + 50 = 70. Level 0 always gives 0.
        return new GrowthFactorData(flatPerLevel, percentPerLevel);
    }

    /**
     * Calculate total growth at a specific level
     *
     * @param baseValue The base attribute value
     * @param level Player level
     * @return Total growth bonus at this level
     */
    public double calculateGrowth(double baseValue, int level) {
        // Flat growth + Percent growth (applied to base value)
        return (flatPerLevel * level) + (baseValue * percentPerLevel * level);
    }
}
