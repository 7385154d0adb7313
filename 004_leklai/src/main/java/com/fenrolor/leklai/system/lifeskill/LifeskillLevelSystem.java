package com.fenrolor.leklai.system.lifeskill;

import com.fenrolor.leklai.common.component.living.LifeskillData;
import com.fenrolor.leklai.system.level.LevelSystem;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1309;

/**
 * Lifeskill-specific level system with configurable max level and custom XP curve.
 * - Uses the max level from the given LifeskillData
 * - Supports custom exp multipliers with tiered scaling
 * - Additional data storage methods for serialization
 */
public class LifeskillLevelSystem extends LevelSystem {
    private final int baseExp;
    private final float expMultiplier;

    public LifeskillLevelSystem(class_1309 livingEntity, LifeskillData data) {
        // The max level comes from the lifeskill data, so each skill can cap at a different level.
        super(livingEntity, data.maxLevel()); // Max level from lifeskill data
        this.baseExp = data.baseExp();
        this.expMultiplier = data.expMultiplier();
        // Recomputed here because baseExp and expMultiplier are only assigned after super returns,
        // and this formula reads both.
        this.experienceToNextLevel = calculateXpForNextLevel(this.level); // XP needed from the current level
    }

    @Override
    protected long calculateXpForNextLevel(int level) {
        // Returns 0 below level 1 and from maxLevel on. A cost of 0 means there is no further
        // level.
        if (level < 1 || level >= this.maxLevel) return 0L;

        // Apply level range multiplier tiers (every 10 levels, +0.25 to multiplier)
        int tier = (level - 1) / 10;
        final float MULT_STEP = 0.25f;
        float tierMultiplier = 1.0f + (tier * MULT_STEP);

        // levelExpFormula = (Base * mult * tierMultiplier) * L * (L+1)
        return (long) (baseExp * expMultiplier * tierMultiplier * level * (level + 1));
    }

    @Override
    protected void onLevelUp() {
    }

    /**
     * Adds experience for lifeskill-specific behavior.
     */
    @Override
    public void addExperience(long amount) {
        this.experience += amount;

        // Allow leveling up to maxLevel, then stop
        while (this.experience >= this.experienceToNextLevel && this.level < this.maxLevel) {
            this.experience -= this.experienceToNextLevel;
            this.level++;
            this.onLevelUp();
            // At maxLevel the cost is not recalculated, so experienceToNextLevel keeps the cost of
            // the final level-up.
            if (this.level < this.maxLevel) this.updateNextLvl();
        }

        // At max level, cap experience to prevent overflow
        if (this.level >= this.maxLevel) {
            // At maxLevel, experience is capped at the last stored cost.
            this.experience = Math.min(this.experience, this.experienceToNextLevel);
        }
    }

    /**
     * Writes lifeskill data to storage with a prefix.
     * Allows storing multiple lifeskill types in the same data holder.
     */
    public void writeLifeskillData(class_11372 output, String prefix) {
        // Keys are the prefix plus a fixed suffix, so each lifeskill needs a distinct prefix or it
        // overwrites another.
        output.method_71465(prefix + "Level", this.level);
        output.method_71466(prefix + "Experience", this.experience);
        output.method_71466(prefix + "ExperienceToNextLevel", this.experienceToNextLevel);
    }

    /**
     * Reads lifeskill data from storage with a prefix.
     * Handles config changes gracefully by recalculating experienceToNextLevel.
     */
    public void readLifeskillData(class_11368 input, String prefix) {
        // Missing keys fall back to level 1 and 0 experience.
        this.level = input.method_71424(prefix + "Level", 1);
        this.experience = input.method_71425(prefix + "Experience", 0L);
        this.experienceToNextLevel = input.method_71425(prefix + "ExperienceToNextLevel", 0L);

        long calculated = calculateXpForNextLevel(this.level);
        // The stored cost is kept only when the formula gives 0 (level at or past max, or below
        // 1). Otherwise the current config wins.
        if (calculated != this.experienceToNextLevel && calculated > 0) {
            this.experienceToNextLevel = calculated;
        }
    }
}
