/*
 * Estimates the nutrients lost in one urination. calculate scales each nutrient's loss rate by
 * bladder fullness, then applyExcessLoss takes that rate from the amount above a set fraction of
 * the nutrient's RDI. The returned map holds only losses above 0.001, and an empty bladder or a
 * non-positive maximum gives an empty map.
 */
package com.fenrolor.leklai.system.excretion;

import com.fenrolor.leklai.system.nutrition.NutrientProfile;
import com.fenrolor.leklai.system.nutrition.NutrientType;

import java.util.EnumMap;
import java.util.Map;

public final class UrineComposition {

    private UrineComposition() {}

    public static Map<NutrientType, Double> calculate(double bladderVolume, double maxBladder,
                                                      Map<NutrientType, Double> nutrientLevels) {
        EnumMap<NutrientType, Double> lost = new EnumMap<>(NutrientType.class);
        if (bladderVolume <= 0 || maxBladder <= 0) return lost;

        // The cap at 1.0 stops an overfull bladder from pushing loss rates past their full-bladder
        // values.
        double volumeRatio = Math.min(bladderVolume / maxBladder, 1.0);

        applyExcessLoss(lost, nutrientLevels, NutrientType.SODIUM, 0.30, 0.25 * volumeRatio);

        for (NutrientType bVit : new NutrientType[]{
                NutrientType.VITAMIN_B1, NutrientType.VITAMIN_B2, NutrientType.VITAMIN_B3,
                NutrientType.VITAMIN_B5, NutrientType.VITAMIN_B6, NutrientType.VITAMIN_B9,
                NutrientType.VITAMIN_B12
        }) {
            applyExcessLoss(lost, nutrientLevels, bVit, 0.50, 0.15 * volumeRatio);
        }

        applyExcessLoss(lost, nutrientLevels, NutrientType.VITAMIN_C, 0.50, 0.15 * volumeRatio);
        applyExcessLoss(lost, nutrientLevels, NutrientType.POTASSIUM, 0.40, 0.15 * volumeRatio);
        applyExcessLoss(lost, nutrientLevels, NutrientType.CALCIUM, 0.50, 0.05 * volumeRatio);
        applyExcessLoss(lost, nutrientLevels, NutrientType.MAGNESIUM, 0.50, 0.05 * volumeRatio);

        return lost;
    }

    private static void applyExcessLoss(Map<NutrientType, Double> lost,
                                        Map<NutrientType, Double> levels,
                                        NutrientType type, double losslessThresholdFraction,
                                        double lossRate) {
        double level = levels.getOrDefault(type, 0.0);
        if (level <= 0) return;

        NutrientProfile profile = NutrientProfile.get(type);
        if (profile == null) return;

        // Example: with an RDI of 100, a fraction of 0.30 and a level of 50, the threshold is 30
        // and the excess is 20. For sodium at a full bladder, the rate of 0.25 gives a loss of 5.
        double threshold = profile.rdi() * losslessThresholdFraction;
        double excess = level - threshold;
        if (excess <= 0) return;

        double loss = excess * lossRate;
        // Losses of 0.001 or less are left out of the map instead of being stored as near-zero
        // entries.
        if (loss > 0.001) {
            lost.put(type, loss);
        }
    }
}
