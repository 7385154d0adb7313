package com.fenrolor.leklai.system.skill;

import com.fenrolor.leklai.system.damage.DamageComponent;
import com.fenrolor.leklai.system.damage.HybridDamageSource;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;

/**
 * Interface for skills that deal hybrid damage described by a {@link SkillDamageProfile}.
 */
public interface SkillDamage extends HybridDamageSource {

    /**
     * Returns the hybrid skill damage profile.
     *
     * @return the skill's damage profile
     */
    SkillDamageProfile getSkillDamageProfile();

    /**
     * Calculates skill damage for the caster.
     *
     * @param caster the caster's entity
     * @param skillLevel the skill level
     * @return calculated damage
     */
    default float calculateSkillDamage(LivingEntity caster, int skillLevel) {
        // Damage comes entirely from the profile, and the skill level is passed through unchanged.
        return getSkillDamageProfile().calculateBaseDamage(caster, skillLevel);
    }

    @Override
    default List<DamageComponent> getDamageComponents() {
        // Components come from the same profile as the damage amount, so both always describe one
        // profile.
        return getSkillDamageProfile().components();
    }
}
