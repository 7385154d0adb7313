/*
 * Keeps one Stat per StatTypes constant and a pool of unspent stat points for a living entity,
 * saved and synced to clients through Cardinal Components. Points enter the pool from the server
 * config's start value, from per-level awards and from stat resets that refund. They leave it
 * through useStatPoint and useAllStatPoints, which charge each stat's costPerPoint. Most mutators
 * leave syncing to the caller, so a batch of changes should end with sync(); handleRespawn is the
 * one path here that reapplies every stat effect and then syncs.
 */
package com.fenrolor.leklai.common.component.cca;

import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.playerclass.stat.Stat;
import com.fenrolor.leklai.feature.playerclass.stat.StatTypes;

import java.util.EnumMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

/**
 * Component that manages base stats and stat points for all living entities.
 * Manages applying stat effects to living entities.
 */
public final class LivingStatComponent implements AutoSyncedComponent {
    private static final String TAG_STATS = "Stats";
    private static final String TAG_STAT_POINT = "StatPoints";
    private final LivingEntity livingEntity;
    private final EnumMap<StatTypes, Stat> stats = new EnumMap<>(StatTypes.class);
    private int statPoints;

    public LivingStatComponent(LivingEntity livingEntity) {
        this.livingEntity = livingEntity;
        // The config value is read once at construction; readData later replaces it with the saved
        // value, falling back to the same config value when none is stored.
        this.statPoints = LeklaiServerConfig.getInstance().startStatpoints;
        // Filling every enum constant here means getStat only returns null for a null key, but the
        // callers below still guard against null.
        for (StatTypes type : StatTypes.values()) {
            stats.put(type, StatTypes.Factory.create(type));
        }
    }

    public Stat getStat(StatTypes type) {
        return stats.get(type);
    }

    public int getStatPoints() {
        return statPoints;
    }

    public void setStatPoints(int points) {
        this.statPoints = points;
    }

    public void addStatPoints(int points) {
        this.statPoints += points;
    }

    public void subtractStatPoints(int points) {
        this.statPoints -= points;
    }

    /**
     * Award stat points based on level: 3 + floor(level / 5)
     */
    public void awardStatPointsForLevel(int level) {
        // Integer division floors for non-negative levels: level 4 gives 0 + 3 = 3 points, and
        // level 10 gives 2 + 3 = 5.
        this.statPoints += (level / 5 + 3);
    }

    public void useStatPoint(StatTypes type, int points) {
        Stat stat = getStat(type);
        if (stat == null) return;

        // The purchase is all-or-nothing: with costPerPoint 2 and points 3 the cost is 6, so a
        // pool of 5 spends nothing and the stat is unchanged.
        int cost = stat.costPerPoint() * points;
        if (statPoints >= cost) {
            this.statPoints -= cost;
            stat.increase(points);
        }
    }

    public int useAllStatPoints(StatTypes type, int maxStatValue) {
        Stat stat = getStat(type);
        if (stat == null) return 0;

        int added = 0;
        // Buys one point at a time until the pool is empty, the cap is reached, or the next point
        // can't be afforded, and returns how many were bought. Example: 7 points, cost 3, value 8,
        // cap 10 buys 2 and leaves 1 point.
        while (statPoints > 0 && stat.getCurrentValue() < maxStatValue) {
            // The cost is read again on each pass rather than once before the loop.
            int cost = stat.costPerPoint();
            if (statPoints < cost) {
                break;
            }
            statPoints -= cost;
            stat.increase(1);
            added++;
        }
        return added;
    }

    public void resetStats(Player player, boolean shouldReturnPoints) {
        int totalReturned = 0;
        for (Stat stat : stats.values()) {
            // Each stat's reset returns the number of points to refund; the sum is added only when
            // refunds are requested, otherwise it is discarded.
            totalReturned += stat.reset(player, shouldReturnPoints);
        }
        if (shouldReturnPoints) {
            statPoints += totalReturned;
        }
        // NOTE: Caller is responsible for sync() after all modifications
    }

    /**
     * Refresh a single stat's primary and secondary effects.
     */
    public void refreshStatEffect(StatTypes type) {
        Stat stat = getStat(type);
        if (stat == null) return;

        stat.applyPrimaryEffect(livingEntity);
        stat.applySecondaryEffect(livingEntity);
        // NOTE: Caller is responsible for sync() after all modifications
    }

    /**
     * Refresh all stat effects (used on respawn).
     */
    public void refreshAllStatEffects() {
        for (StatTypes type : StatTypes.values()) {
            refreshStatEffect(type);
        }
        // NOTE: Caller is responsible for sync() after all modifications
    }

    /**
     * Handle player respawn - refresh all stat effects.
     */
    public void handleRespawn() {
        refreshAllStatEffects();
        sync();
    }

    /**
     * Sync this component to clients.
     */
    public void sync() {
        LeklaiEntityComponents.LIVING_STAT.sync(livingEntity);
    }

    @Override
    public void writeData(ValueOutput output) {
        ValueOutput statsOut = output.child(TAG_STATS);
        this.stats.forEach((type, stat) -> {
            // Each stat is written under a child keyed by its type id inside the "Stats" child.
            stat.writeData(statsOut.child(type.getId()), livingEntity);
        });
        output.putInt(TAG_STAT_POINT, statPoints);
    }

    @Override
    public void readData(ValueInput input) {
        // A missing "Stats" child or a missing per-type child leaves that stat's in-memory values
        // as they were.
        input.child(TAG_STATS).ifPresent(statsIn -> {
            this.stats.forEach((type, stat) -> {
                statsIn.child(type.getId())
                        .ifPresent(statIn -> stat.readData(statIn, livingEntity));
            });
        });
        this.statPoints = input.getIntOr(TAG_STAT_POINT, LeklaiServerConfig.getInstance().startStatpoints);
    }
}
