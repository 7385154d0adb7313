package com.fenrolor.leklai.system.party;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_3532;

/**
 * Utility class for party EXP sharing calculations.
 * Uses squared distance for efficient comparison without sqrt calculations.
 *
 * <h3>Distance bands:</h3>
 * <ul>
 *   <li>0-30 blocks: 100% EXP (squared: 0-900)</li>
 *   <li>30-90 blocks: 50% EXP (squared: 900-8100)</li>
 *   <li>90-125 blocks: 25% EXP (squared: 8100-15625)</li>
 *   <li>>125 blocks: 0% EXP (squared: >15625)</li>
 * </ul>
 * Total party range: ~125 blocks radius
 */
public final class PartyUtil {
    /** Maximum squared distance for 100% EXP (30 blocks) */
    public static final double THRESHOLD_FULL_SQ = 30.0 * 30.0; // 900

    /** Maximum squared distance for 50% EXP (90 blocks) */
    public static final double THRESHOLD_HALF_SQ = 90.0 * 90.0; // 8100

    /** Maximum squared distance for 25% EXP (125 blocks) */
    public static final double THRESHOLD_QUARTER_SQ = 125.0 * 125.0; // 15625

    private PartyUtil() {}

    /** Calculates squared distance between two entities in the same world. */
    public static double getSquaredDistance(class_1297 entity1, class_1297 entity2) {
        if (entity1 == null || entity2 == null) {
            // A null entity gives Double.MAX_VALUE, so callers' <= checks fail and getExpEffective
            // returns 0.
            return Double.MAX_VALUE;
        }

        double dx = entity1.method_23317() - entity2.method_23317();
        double dy = entity1.method_23318() - entity2.method_23318();
        double dz = entity1.method_23321() - entity2.method_23321();

        // The sum of squares is returned without a square root. Compare it only against squared
        // thresholds.
        return class_3532.method_41190(dx, dy, dz);
    }

    /** Determines EXP share percentage based on squared distance (3-bands). */
    public static float getExpEffective(double distanceSq) {
        // The bounds are inclusive. 30 blocks (900) gives 1.0, 60 blocks (3600) gives 0.5, and 100
        // blocks (10000) gives 0.25.
        if (distanceSq <= THRESHOLD_FULL_SQ) {
            return 1.0f;
        }
        if (distanceSq <= THRESHOLD_HALF_SQ) {
            return 0.5f;
        }
        if (distanceSq <= THRESHOLD_QUARTER_SQ) {
            return 0.25f;
        }
        return 0.0f;
    }

    /** Checks if two players are in the same world/dimension. */
    public static boolean isSameDimension(class_1657 player1, class_1657 player2) {
        // A null player counts as a different dimension.
        if (player1 == null || player2 == null) {
            return false;
        }

        // Dimensions are compared by identifier equality, not by world object identity.
        return player1.method_73183().method_27983().method_29177().equals(player2.method_73183().method_27983().method_29177());
    }

    /** Checks if two identifiers represent the same dimension. */
    public static boolean isSameDimension(class_2960 dim1, class_2960 dim2) {
        if (dim1 == null || dim2 == null) {
            return false;
        }
        return dim1.equals(dim2);
    }
}
