/*
 * Wraps an optional damage profile so a skill without damage can be described with no null checks.
 * With an empty profile, base damage is 0 and the component list is empty. With a profile present,
 * both calls pass through to SkillDamageProfile.
 */
package com.fenrolor.leklai.feature.skill.damage;

import com.fenrolor.leklai.feature.damage.DamageComponent;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;

public record DamageSpec(Optional<SkillDamageProfile> profile) {

    public DamageSpec {
        // The Optional itself must not be null. Use none() for a skill with no damage.
        Objects.requireNonNull(profile, "profile");
    }

    public static DamageSpec none() {
        return new DamageSpec(Optional.empty());
    }

    public static DamageSpec of(SkillDamageProfile profile) {
        return new DamageSpec(Optional.of(profile));
    }

    public boolean hasDamage() {
        return profile.isPresent();
    }

    public float calculateBaseDamage(LivingEntity caster, int skillLevel) {
        return profile.map(value -> value.calculateBaseDamage(caster, skillLevel)).orElse(0f);
    }

    public List<DamageComponent> getDamageComponents() {
        return profile.map(SkillDamageProfile::components).orElse(List.of());
    }
}
