/*
 * Holds a living entity's base level and experience, and raises the level as experience is added.
 * Per-level costs come from data-driven experience tables in the registry. The BASE table is the
 * default, and a player who has a class uses that class's base table instead. addExperience
 * repeats levelUp while the pool covers the current cost, calling the onLevelUp hook and
 * refreshing the cost each time. Subclasses swap in their own cost formula and hook. The level is
 * saved for every entity, but experience only for players.
 */
package com.fenrolor.leklai.feature.level;

import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.init.core.LeklaiDynamicRegistries;
import com.fenrolor.leklai.common.init.impl.LeklaiIds;
import com.fenrolor.leklai.common.util.LivingEntityUtil;
import com.fenrolor.leklai.feature.playerclass.PlayerClass;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class LevelComponent {
    protected final LivingEntity livingEntity;

    protected final String TAG_LEVEL = "Level";
    protected final String TAG_EXP = "Experience";
    protected final String TAG_EXP_TO_NEXTLEVEL = "ExperienceToNextLevel";

    protected int level = 1;
    protected int maxLevel;
    protected long experience = 0;

    /**
     * This is the cost of the current level, which is 0 at the cap or when no table is found.
     */
    protected long experienceToNextLevel;

    public LevelComponent(LivingEntity livingEntity) {
        this(livingEntity, LeklaiServerConfig.getInstance().maxLevel);
    }

    protected LevelComponent(LivingEntity livingEntity, int maxLevel) {
        this.livingEntity = livingEntity;
        this.maxLevel = maxLevel;
        // The constructor calls the table lookup directly rather than the overridable
        // calculateXpForNextLevel, so subclasses assign their own first cost after super returns.
        this.experienceToNextLevel = getExperienceToNextLevel(LeklaiIds.ExpTables.BASE, this.level, maxLevel);
    }

    protected long calculateXpForNextLevel(int targetLevel) {
        // Check if player has a class
        var currentClass = getCurrentPlayerClass();

        if (currentClass != null) {
            // Use class-specific base exp table
            if (targetLevel < 1 || targetLevel >= maxLevel) return 0;
            return currentClass.getBaseExperienceToNextLevel(livingEntity.level().registryAccess(), targetLevel);
        }

        // No class yet - use default BASE exp table
        return getExperienceToNextLevel(LeklaiIds.ExpTables.BASE, targetLevel, maxLevel);
    }

    /**
     * Get the player's current class from component.
     * Returns null for non-players or players without a class.
     */
    private PlayerClass getCurrentPlayerClass() {
        if (!(livingEntity instanceof Player)) return null;

        var classComponent = LeklaiEntityComponents.PLAYER_CLASS.getNullable(livingEntity);
        return classComponent != null ? classComponent.getCurrentClass() : null;
    }

    protected long getExperienceToNextLevel(Identifier tableId, int targetLevel, int maxLevel) {
        // With maxLevel 50, level 49 still gets a cost and level 50 gets 0.
        if (targetLevel < 1 || targetLevel >= maxLevel) return 0;
        var table = LeklaiDynamicRegistries.expTables(livingEntity.level().registryAccess()).getValue(tableId);
        // A missing table yields a cost of 0.
        return table != null ? table.getExperienceToNextLevel(targetLevel) : 0L;
    }

    public void addExperience(long amount) {
        this.experience += amount;

        // When the cost is 0 below the cap, as with a missing table, any non-negative pool passes
        // this test, so the loop keeps levelling up to the cap.
        while (this.experience >= this.experienceToNextLevel && this.level < maxLevel) {
            levelUp();
        }

        // Clamp experience at max level (can't gain more XP, but don't lose current XP)
        if (this.level >= maxLevel) {
            // At the cap, leftover experience is clamped to the last cost.
            this.experience = Math.min(this.experience, this.experienceToNextLevel);
        }
    }

    // ===== PRIVATE CALCULATION METHODS =====
    private void levelUp() {
        // Safety check - should never trigger if addExperience is correct
        if (this.level >= maxLevel) return;

        this.experience -= this.experienceToNextLevel;
        this.level++;
        onLevelUp();

        // Only update next level XP if we can still level up
        if (this.level < maxLevel) {
            updateNextLvl();
        }
    }

    protected void onLevelUp() {
        // After each level up, the entity's class modifier bonus is refreshed.
        LivingEntityUtil.updateClassModifierBonus(livingEntity);
    }
    protected int getStatPointsForLevel(int level) {
        // Integer division gives 3 points for levels 1 to 4, 4 for levels 5 to 9, and 5 at level
        // 10.
        return (level / 5) + 3;
    }

    protected void updateNextLvl() {
        // This goes through the overridable method, so each subclass's cost formula applies here.
        this.experienceToNextLevel = calculateXpForNextLevel(this.level);
    }

    /**
     * Public method to refresh the XP requirement for the current level,
     * e.g. after the max level or class changes.
     */
    public void refreshExperienceToNextLevel() {
        updateNextLvl();
    }

    public boolean isMaxLevel() {
        return level >= maxLevel;
    }

    // ===== GETTERS/SETTERS =====
    public int getMaxLevel() { return maxLevel; }
    /**
     * Leaves experienceToNextLevel as it was until refreshExperienceToNextLevel or setLevel runs.
     */
    public void setMaxLevel(int maxLevel) { this.maxLevel = maxLevel; }

    public int getLevel() { return level; }
    /**
     * Recomputes the cost for the new level but leaves the experience pool unchanged.
     */
    public void setLevel(int level) { this.level = level; updateNextLvl(); }

    public long getExperience() { return experience; }
    public void setExperience(long experience) { this.experience = experience; }

    public long getExperienceToNextLevel() { return experienceToNextLevel; }
    /**
     * Calculate and return the experience progress percentage (0.0 - 100.0)
     */
    public float getExperiencePercentage() {
        // A zero cost, as at the cap, reads as full. Otherwise 30 of 120 gives 25.
        if (experienceToNextLevel == 0) return 100.0f;
        return ((float) experience / (float) experienceToNextLevel) * 100.0f;
    }

    public void writeData(ValueOutput tag) {
        tag.putInt(TAG_LEVEL, level);
        if (LivingEntityUtil.isPlayer(livingEntity)) {
            tag.putLong(TAG_EXP, experience);
            tag.putLong(TAG_EXP_TO_NEXTLEVEL, experienceToNextLevel);
        }
    }

    public void readData(ValueInput tag) {
        this.level = tag.getIntOr(TAG_LEVEL, 1);
        // Non-players load only the level and keep the experience and cost set by the constructor.
        if (LivingEntityUtil.isPlayer(livingEntity)) {
            this.experience = tag.getLongOr(TAG_EXP, 0L);
            this.experienceToNextLevel = tag.getLongOr(TAG_EXP_TO_NEXTLEVEL, 0L);
        }
    }
}
