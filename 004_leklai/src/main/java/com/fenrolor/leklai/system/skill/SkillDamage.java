package com.fenrolor.leklai.system.skill;

import com.fenrolor.leklai.system.damage.DamageComponent;
import com.fenrolor.leklai.system.damage.HybridDamageSource;

import java.util.List;

import net.minecraft.class_1309;

/**
 * Interface for {@link Skill} instances whose damage is derived from a
 * {@link SkillDamageProfile}.
 *
 * <p>Implementations delegate their damage calculation here, ensuring
 * consistent {@code calculateSkillDamage} logic across every skill type.</p>
 */
public interface SkillDamage extends HybridDamageSource {

    /** Returns the {@link SkillDamageProfile} containing this skill's damage components. */
    SkillDamageProfile getSkillDamageProfile();

    /**
     * Calculates the base damage for this skill based on the
     * {@link SkillDamageProfile}.
     *
     * @param caster the entity casting the skill
     * @param skillLevel the level of this skill applied to scaling formulas
     * @return the base damage of this skill
     */
    default float calculateSkillDamage(class_1309 caster, int skillLevel) {
        // Forwards to the profile, so every skill's damage uses one formula keyed by caster and
        // level.
        return getSkillDamageProfile().calculateBaseDamage(caster, skillLevel);
    }

    /**
     * Components come from the same profile as calculateSkillDamage, so the two cannot disagree.
     */
    @Override
    default List<DamageComponent> getDamageComponents() {
        return getSkillDamageProfile().components();
    }
}
