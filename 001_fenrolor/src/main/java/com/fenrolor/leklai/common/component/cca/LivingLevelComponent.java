package com.fenrolor.leklai.common.component.cca;

import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.util.LivingEntityUtil;
import com.fenrolor.leklai.feature.level.LevelComponent;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

/**
 * Component that wraps LevelComponent for all living entities.
 * Uses CCA to persist and sync level data.
 */
public final class LivingLevelComponent implements AutoSyncedComponent {
    private final LivingEntity living;
    private final LevelComponent levelSystem;

    /**
     * Each living entity gets its own LevelComponent, which holds the actual level and experience
     * state this class delegates to.
     */
    public LivingLevelComponent(LivingEntity living) {
        this.living = living;
        this.levelSystem = new LevelComponent(living);
    }

    public LivingEntity getLiving() {
        return living;
    }

    public LevelComponent getLevelSystem() {
        return levelSystem;
    }

    // Convenience methods delegating to the system
    public int getLevel() {
        return levelSystem.getLevel();
    }

    public void setLevel(int level) {
        // Experience is cleared after setting the level, so a forced level always starts with no
        // progress toward the next one.
        levelSystem.setLevel(level);
        levelSystem.setExperience(0L);
        sync();
    }

    public long getExperience() {
        return levelSystem.getExperience();
    }

    public long getExperienceToNextLevel() {
        return levelSystem.getExperienceToNextLevel();
    }

    public float getExperiencePercentage() {
        return levelSystem.getExperiencePercentage();
    }

    public void addExperience(long amount) {
        // The level is read before adding experience so that several level-ups from one large gain
        // are all detected.
        int oldLevel = levelSystem.getLevel();
        levelSystem.addExperience(amount);
        int newLevel = levelSystem.getLevel();

        // Award stat points only for player entities
        if (newLevel > oldLevel && LivingEntityUtil.isPlayer(living)) {
            var statComp = LeklaiEntityComponents.LIVING_STAT.getNullable(living);
            if (statComp != null) {
                // Award stat points for each level gained
                for (int lvl = oldLevel + 1; lvl <= newLevel; lvl++) {
                    statComp.awardStatPointsForLevel(lvl);
                }
                // The stat component is synced only when points were awarded, but the level
                // component below is always synced.
                statComp.sync();
            }
        }

        sync();
    }

    /**
     * Called on respawn. Refreshes all stat effects so they are
     * reapplied after death.
     */
    public void handleRespawn() {
        // Refresh stat effects through the stat component
        var statComp = LeklaiEntityComponents.LIVING_STAT.getNullable(living);
        // Entities without a stat component skip the refresh but still sync their level.
        if (statComp != null) {
            statComp.handleRespawn();
        }
        sync();
    }

    @Override
    public void readData(ValueInput valueInput) {
        levelSystem.readData(valueInput);
    }

    @Override
    public void writeData(ValueOutput valueOutput) {
        levelSystem.writeData(valueOutput);
    }

    /**
     * Sync this component to clients.
     */
    public void sync() {
        LeklaiEntityComponents.LIVING_LEVEL.sync(living);
    }
}
