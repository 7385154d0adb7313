/*
 * Tracks a class (job) level on top of LevelComponent, with one class point awarded per level up.
 * The level cap comes from the current PlayerClass whenever one is set and falls back to the
 * stored maxLevel otherwise. Experience costs come from the class's job table, or from the
 * FIRST_CLASS_JOB table when no class is set. Switching class or transcending resets the level to
 * 1 and recomputes the next-level cost. Saved data uses its own Class-prefixed keys, and the cost
 * is recomputed on load.
 */
package com.fenrolor.leklai.feature.level;

import com.fenrolor.leklai.common.init.impl.LeklaiIds;
import com.fenrolor.leklai.common.util.LivingEntityUtil;
import com.fenrolor.leklai.feature.playerclass.PlayerClass;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ClassLevelComponent extends LevelComponent {
    private PlayerClass currentClass;

    private int classPoints;

    public ClassLevelComponent(LivingEntity livingEntity, PlayerClass playerClass) {
        // The super constructor fills the first cost from the BASE table.
        super(livingEntity, playerClass != null ? playerClass.getMaxLevel() : 50);
        this.currentClass = playerClass;
        this.classPoints = 0;
        // This replaces that BASE-table cost with the class or job cost, now that currentClass is
        // assigned.
        this.experienceToNextLevel = calculateXpForNextLevel(level);
    }

    public void updateForClass(PlayerClass playerClass) {
        this.currentClass = playerClass;
        // A null class clears currentClass but leaves the level, maxLevel and cost as they were.
        if (playerClass != null) {
            this.maxLevel = playerClass.getMaxLevel();
            // The reset must come before updateNextLvl so the recomputed cost is the one for level
            // 1.
            resetBasic();
            updateNextLvl();
        }
    }

    /**
     * This also zeroes class points, which a class switch keeps.
     */
    public void resetForTranscendence() {
        resetBasic();
        this.classPoints = 0;
        updateNextLvl();
    }

    public void resetBasic() {
        this.level = 1;
        this.experience = 0;
    }

    public int getClassPoints() {
        return classPoints;
    }

    public void setClassPoints(int classPoints) {
        this.classPoints = classPoints;
    }

    public void addClassPoints(int points) {
        this.classPoints += points;
    }

    public void subtractClassPoints(int points) {
        // There is no lower bound, so the balance can drop below zero.
        this.classPoints -= points;
    }

    @Override
    protected void onLevelUp() {
        // Overrides the base hook without calling it, so a level up here adds a point and does not
        // refresh the class modifier bonus.
        classPoints++;
    }

    @Override
    public boolean isMaxLevel() {
        return level >= getEffectiveMaxLevel();
    }

    private int getEffectiveMaxLevel() {
        return currentClass != null ? currentClass.getMaxLevel() : maxLevel;
    }

    @Override
    public void addExperience(long amount) {
        int effectiveMaxLevel = getEffectiveMaxLevel();
        this.experience += amount;

        // Example: if level 1 costs 100 and level 2 costs 150, adding 300 reaches level 2 with 200
        // left and then level 3 with 50 left. On reaching the cap the cost is not refreshed, so
        // the clamp below uses the last level's cost.
        while (this.experience >= this.experienceToNextLevel && this.level < effectiveMaxLevel) {
            this.experience -= this.experienceToNextLevel;
            this.level++;
            onLevelUp();

            if (this.level < effectiveMaxLevel) {
                updateNextLvl();
            }
        }

        // Clamp experience at max level
        if (this.level >= effectiveMaxLevel) {
            this.experience = Math.min(this.experience, this.experienceToNextLevel);
        }
    }

    @Override
    protected long calculateXpForNextLevel(int level) {
        // Returns 0 for levels below 1 and for levels at or above the effective cap.
        if (level < 1 || level >= getEffectiveMaxLevel()) return 0;

        if (currentClass != null) {
            // Use PlayerClass for exp calculation when class is set
            return currentClass.getJobExperienceToNextLevel(livingEntity.level().registryAccess(), level);
        }

        // No class set — use FIRST_CLASS_JOB exp table
        return getExperienceToNextLevel(LeklaiIds.ExpTables.FIRST_CLASS_JOB, level, getEffectiveMaxLevel());
    }

    @Override
    public int getMaxLevel() {
        return getEffectiveMaxLevel();
    }

    @Override
    public void setMaxLevel(int maxLevel) {
        // The call is ignored while a class is set, because the class's cap takes precedence.
        if (currentClass == null) {
            this.maxLevel = maxLevel;
        }
    }

    @Override
    public void writeData(ValueOutput output) {
        // Write basic level fields
        output.putInt("ClassLevel", level);
        output.putLong("ClassExperience", experience);
        output.putLong("ClassExperienceToNextLevel", experienceToNextLevel);

        // Write class-specific data
        if (LivingEntityUtil.isPlayer(livingEntity)) {
            // Class points are only saved for players. The base Level and Experience keys are not
            // written by this override.
            output.putInt("ClassPoints", classPoints);
        }
    }
    @Override
    public void readData(ValueInput input) {
        // Read basic level fields
        this.level = input.getIntOr("ClassLevel", 1);
        this.experience = input.getLongOr("ClassExperience", 0L);
        this.experienceToNextLevel = input.getLongOr("ClassExperienceToNextLevel", 0L);

        // Read class-specific data
        if (LivingEntityUtil.isPlayer(livingEntity)) {
            this.classPoints = input.getIntOr("ClassPoints", 0);
        }

        // Recalculate experienceToNextLevel in case the stored value is stale
        long calculatedExp = calculateXpForNextLevel(this.level);
        // Example: a stored cost of 120 with a table that now says 150 is replaced by 150, so
        // edited tables take effect on load.
        if (calculatedExp != this.experienceToNextLevel) {
            this.experienceToNextLevel = calculatedExp;
        }
    }
}
