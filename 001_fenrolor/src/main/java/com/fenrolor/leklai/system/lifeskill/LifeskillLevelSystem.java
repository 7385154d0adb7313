package com.fenrolor.leklai.system.lifeskill;

import com.fenrolor.leklai.common.component.living.LifeskillData;
import com.fenrolor.leklai.system.level.LevelSystem;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Lifeskill-specific leveling system with quadratic scaling and per-tier cost multipliers.
 * <p>
 * Formula: baseReq(level) * expMultiplier * tierCostScaling(level)
 *   baseReq(level) = baseExp * level * (level + 1)   -- sum curve
 *   tierCostScaling(level) = 1.0 + tier * 0.25       -- +25% per tier
 * <p>
 * Difficulty tuned by baseExp + expMultiplier from the lifeskill data.
 * <p>
 * No stat bonuses are applied on level up.
 */
public class LifeskillLevelSystem extends LevelSystem {
    private final int baseExp;
    private final float expMultiplier;

    public LifeskillLevelSystem(LivingEntity livingEntity, LifeskillData data) {
        super(livingEntity, data.maxLevel());
        this.baseExp = data.baseExp();
        this.expMultiplier = data.expMultiplier();
        this.experienceToNextLevel = calculateXpForNextLevel(this.level);
    }

    @Override
    protected long calculateXpForNextLevel(int level) {
        // Levels below 1 and at or above maxLevel cost 0. addExperience stops at maxLevel, and
        // readLifeskillData treats 0 as "keep the stored value".
        if (level < 1 || level >= this.maxLevel) return 0;
        // Tier scaling: every 10 levels, cost increases by MULT_STEP
        // Level 1-10 = tier 0 (1.0x), Level 11-20 = tier 1 (1.25x), Level 21-30 = tier 2 (1.5x), ...
        int tier = (level - 1) / 10;
        float MULT_STEP = 0.25f;
        float tierMultiplier = 1.0f + (tier * MULT_STEP);

        // Float math, truncated toward zero. Example: baseExp 10, expMultiplier 1.0, level 12
        // gives tier 1 (1.25x), so 10 * 1.0 * 1.25 * 12 * 13 = 1950.
        return (long)(baseExp * expMultiplier * tierMultiplier * level * (level + 1));
    }

    @Override
    protected void onLevelUp() {
        // No stat bonuses
    }

    @Override
    public void addExperience(long amount) {
        this.experience += amount;

        // Loops so that one large grant can cross several levels, carrying the leftover into each
        // next level.
        while (this.experience >= this.experienceToNextLevel && this.level < this.maxLevel) {
            this.experience -= this.experienceToNextLevel;
            this.level++;
            onLevelUp();

            // At maxLevel the cost is not recomputed here, so experienceToNextLevel keeps the
            // final level's requirement.
            if (this.level < this.maxLevel) {
                updateNextLvl();
            }
        }

        // Clamps leftover experience at the cap so it never exceeds that last requirement.
        if (this.level >= this.maxLevel) {
            this.experience = Math.min(this.experience, this.experienceToNextLevel);
        }
    }

    public void writeLifeskillData(ValueOutput output, String prefix) {
        output.putInt(prefix + "Level", this.level);
        output.putLong(prefix + "Experience", this.experience);
        output.putLong(prefix + "ExperienceToNextLevel", this.experienceToNextLevel);
    }

    public void readLifeskillData(ValueInput input, String prefix) {
        this.level = input.getIntOr(prefix + "Level", 1);
        this.experience = input.getLongOr(prefix + "Experience", 0L);
        this.experienceToNextLevel = input.getLongOr(prefix + "ExperienceToNextLevel", 0L);

        long calculated = calculateXpForNextLevel(this.level);
        // A positive recomputed cost replaces the saved one, so changed baseExp or expMultiplier
        // apply to loaded data. The saved value survives only when the recomputed cost is 0.
        if (calculated != this.experienceToNextLevel && calculated > 0) {
            this.experienceToNextLevel = calculated;
        }
    }
}
