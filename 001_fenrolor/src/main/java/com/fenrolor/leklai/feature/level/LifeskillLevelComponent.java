/*
 * Levels a lifeskill with its own cap and a closed-form cost curve instead of registry tables. The
 * per-skill base and multiplier come from LifeskillData in the constructor. The first cost is
 * computed only after they are set, because the base constructor has already filled it from the
 * BASE table. Level ups run no hook.
 */
package com.fenrolor.leklai.feature.level;

import com.fenrolor.leklai.common.component.living.LifeskillData;

import net.minecraft.world.entity.LivingEntity;

/**
 * LevelComponent variant for lifeskills that uses unique formula for each lifeskill level and max level.
 */
public class LifeskillLevelComponent extends LevelComponent {
    private final int baseExp;
    private final float expMultiplier;

    public LifeskillLevelComponent(LivingEntity livingEntity, LifeskillData lifeskill) {
        super(livingEntity, lifeskill.maxLevel());
        this.baseExp = lifeskill.baseExp();
        this.expMultiplier = lifeskill.expMultiplier();
        this.experienceToNextLevel = calculateXpForNextLevel(this.level);
    }

    @Override
    protected long calculateXpForNextLevel(int targetLevel) {
        if (targetLevel < 1 || targetLevel >= maxLevel) return 0;
        // Tier multiplier: +25% per tier of 10 levels
        int tier = (targetLevel - 1) / 10;
        float MULT_STEP = 0.25f;
        float tierMultiplier = 1.0f + (tier * MULT_STEP);
        // Example: with a base of 10 and a multiplier of 1.0, level 1 costs 10 × 1 × 1 × 2 = 20.
        // Level 12 falls in tier 1, giving 10 × 1.25 × 12 × 13 = 1950. The cast truncates any
        // fraction.
        return (long) (baseExp * expMultiplier * tierMultiplier * targetLevel * (targetLevel + 1));
    }

    @Override
    protected void onLevelUp() {

    }

    @Override
    public void addExperience(long amount) {
        this.experience += amount;

        while (this.experience >= this.experienceToNextLevel && this.level < maxLevel) {
            this.experience -= this.experienceToNextLevel;
            this.level++;
            onLevelUp();

            if (this.level < maxLevel) {
                updateNextLvl();
            }
        }

        // At the cap, leftover experience is clamped to the last cost, as in the base class.
        if (this.level >= maxLevel) {
            this.experience = Math.min(this.experience, this.experienceToNextLevel);
        }
    }
}
