package com.fenrolor.leklai.common.component.living;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Represents growth factors for AE stats.
 * Each factor defines how much the stat increases per level-up.
 *
 * Examples:
 * - {@code {"flat_per_level": 30}} → +30 AE per level (flat growth)
 * - {@code {"percent_per_level": 0.03}} → +3% of the base AE per level (percentage growth)
 */
public record GrowthFactorData(
        double flatPerLevel,
        double percentPerLevel
) {
    /**
     * Both fields default to 0.0, so an empty JSON object decodes to a factor that adds nothing.
     */
    public static final Codec<GrowthFactorData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.DOUBLE.optionalFieldOf("flat_per_level", 0.0).forGetter(GrowthFactorData::flatPerLevel),
                    Codec.DOUBLE.optionalFieldOf("percent_per_level", 0.0).forGetter(GrowthFactorData::percentPerLevel)
            ).apply(instance, GrowthFactorData::new)
    );

    /**
     * Creates a flat growth factor (adds constant AE per level)
     */
    public static GrowthFactorData flat(double growth) {
        return new GrowthFactorData(growth, 0.0);
    }

    /**
     * Creates a percentage growth factor (scales with the base AE per level)
     */
    public static GrowthFactorData percent(double growth) {
        return new GrowthFactorData(0.0, growth);
    }

    /**
     * Creates a hybrid growth factor (uses both flat and percentage)
     */
    public static GrowthFactorData both(double flatGrowth, double percentGrowth) {
        return new GrowthFactorData(flatGrowth, percentGrowth);
    }

    /**
     * Calculates total growth for a given level and current AE value.
     *
     * @param baseAE Current AE value
     * @param level Current level
     * @return Total AE growth for this level
     */
    public double calculateGrowth(double baseAE, int level) {
        // Scales linearly with level, so the result is the total over all levels, not one step:
        // flat 30 at level 5 gives 150.
        double growth = flatPerLevel * level;
        // Not compounding; it uses the given baseAE for every level: 1000 × 0.03 × 5 adds 150.
        // Level 0 gives 0, and a negative level gives negative growth.
        growth += baseAE * percentPerLevel * level;
        return growth;
    }
}
