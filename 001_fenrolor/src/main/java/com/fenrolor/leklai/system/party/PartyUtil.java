/*
 * Distance and dimension helpers for party features, plus a step function that maps squared
 * distance to an experience share.
 */
package com.fenrolor.leklai.system.party;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class PartyUtil {
    public static final double THRESHOLD_FULL_SQ = 900.0;
    public static final double THRESHOLD_HALF_SQ = 8100.0;
    public static final double THRESHOLD_QUARTER_SQ = 15625.0;

    private PartyUtil() {
    }

    /**
     * A null on either side yields Double.MAX_VALUE, which fails any range test.
     */
    public static double getSquaredDistance(Entity a, Entity b) {
        if (a == null || b == null)
            return Double.MAX_VALUE;
        double dx = a.getX() - b.getX();
        double dy = a.getY() - b.getY();
        double dz = a.getZ() - b.getZ();
        return Mth.lengthSquared(dx, dy, dz);
    }

    /**
     * The thresholds are the squared distances 30², 90² and 125². A distance of 50 gives 2500,
     * which is above 900 but within 8100, so the share is 0.5. Beyond 125 the share is 0.
     */
    public static float getExpEffective(double squaredDistance) {
        if (squaredDistance <= THRESHOLD_FULL_SQ)
            return 1.0F;
        if (squaredDistance <= THRESHOLD_HALF_SQ)
            return 0.5F;
        if (squaredDistance <= THRESHOLD_QUARTER_SQ)
            return 0.25F;
        return 0.0F;
    }

    /**
     * Compares dimension identifiers; a null player never matches.
     */
    public static boolean isSameDimension(Player a, Player b) {
        if (a == null || b == null)
            return false;
        return a.level().dimension().identifier().equals(b.level().dimension().identifier());
    }

    public static boolean isSameDimension(Identifier a, Identifier b) {
        if (a == null || b == null)
            return false;
        return a.equals(b);
    }
}
