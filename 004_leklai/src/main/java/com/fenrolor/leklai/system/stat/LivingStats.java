package com.fenrolor.leklai.system.stat;

import com.fenrolor.leklai.LeklaiServerConfig;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

/**
 * Holds one Stat per StatTypes plus a pool of unspent points. Saves them under "Stats", with one
 * child view per type and the pool beside it.
 */
public final class LivingStats {
    public static final String TAG_STATS = "Stats";
    private final Map<StatTypes, Stat> stats = new EnumMap<>(StatTypes.class);
    private static final String TAG_STAT_POINT = "StatPoints";
    private int statPoints;

    public LivingStats(class_1309 livingEntity) {
        this.statPoints = LeklaiServerConfig.getInstance().startStatpoints; // Use config value
        // Every enum constant gets an entry here, so getStat returns a value for any type.
        for (StatTypes stat : StatTypes.values())
            stats.put(stat, stat.createStat(0));
    }

    public Stat getStat(StatTypes type) {
        return stats.get(type);
    }

    public int getStatPoints(){return statPoints;}

    public void setStatPoints(int points){statPoints = points;}

    public void addStatPoints(int points) {
        this.statPoints += points;
    }

    public void subtractStatPoints(int points) {
        this.statPoints -= points;
    }

    /**
     * Award stat points for leveling up
     */
    public void awardStatPointsForLevel(int level) {
        int baseStat = 3;
        // Level 12 gives 3 + 2 = 5 points, and levels 0-4 give 3.
        this.statPoints += baseStat + (level / 5);
    }

    public void useStatPoint(StatTypes statType, int amount) {
        int increasePerPoint = getStat(statType).getIncreasePerPoint();
        int totalCost = increasePerPoint * amount;

        // If the total is unaffordable, nothing changes. For example, 2 per point times 3 costs 6.
        if (this.statPoints >= totalCost) {
            subtractStatPoints(totalCost);
            Stat stat = getStat(statType);
            if (stat != null) {
                stat.increase(amount);
            }
        }
    }

    /**
     * Use all available stat points to increase a stat
     * Each point of a stat costs more the higher the stat already is
     */
    public int useAllStatPoints(StatTypes statType, int maxStatValue) {
        Stat stat = getStat(statType);
        if (stat == null) return 0;

        int pointsUsed = 0;

        // Keep allocating points until we run out or reach the cap
        while (this.statPoints > 0 && stat.getCurrentValue() < maxStatValue) {
            // GROWTH SYSTEM: Cost increases with higher stats
            // Base cost is 1 point, but each 10 stats adds +1 more cost
            int currentStat = stat.getCurrentValue();
            // Integer division steps the cost. Values 0-9 cost 1 point, 10-19 cost 2, and 25 costs
            // 3.
            int costMultiplier = 1 + (currentStat / 10); // +1 cost per 10 stats

            // Check if we have enough points for this allocation
            if (this.statPoints >= costMultiplier) {
                this.statPoints -= costMultiplier;
                stat.increase(1); // Always increase by 1
                pointsUsed++;
            } else {
                break; // Not enough points
            }
        }

        // This counts stat increases, not points spent. For example, a stat at 9 with 3 points
        // costs 1 to reach 10, then 2 to reach 11, and returns 2.
        return pointsUsed;
    }


    /**
     * Reset all stats and optionally return their points - delegates to each stat
     */
    public void resetStats(class_1657 player, boolean shouldReturnPoint) {
        int totalPointsReturned = 0;

        // Reset all stats and collect returned points
        for (Stat stat : stats.values()) {
            int pointsReturned = stat.reset(player, shouldReturnPoint);
            totalPointsReturned += pointsReturned;
        }

        // Return points if requested
        if (shouldReturnPoint) {
            this.statPoints += totalPointsReturned;
        }
    }

    public void writeData(class_11372 view, class_1309 livingEntity) {
        class_11372 statsView = view.method_71461(TAG_STATS);

        // Write all stat data
        stats.forEach((type, element) -> {
            // Keys are lowercase enum names, so renaming a constant leaves its saved data unread.
            class_11372 statView = statsView.method_71461(type.name().toLowerCase());
            element.writeData(statView, livingEntity);
        });

        view.method_71465(TAG_STAT_POINT, statPoints);
    }

    public void readData(class_11368 view, class_1309 livingEntity) {
        view.method_71420(TAG_STATS).ifPresent(statsView -> {
            stats.forEach((type, element) -> {
                statsView.method_71420(type.name().toLowerCase()).ifPresent(statView -> {
                    element.readData(statView, livingEntity);
                });
            });
        });

        // If the key is absent, this falls back to the configured start points, as the constructor
        // does.
        this.statPoints = view.method_71424(TAG_STAT_POINT, LeklaiServerConfig.getInstance().startStatpoints);
    }
}
