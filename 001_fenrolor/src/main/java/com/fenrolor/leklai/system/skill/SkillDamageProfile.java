package com.fenrolor.leklai.system.skill;

import com.fenrolor.leklai.common.init.LeklaiEntityAttributes;
import com.fenrolor.leklai.system.damage.CombatType;
import com.fenrolor.leklai.system.damage.DamageComponent;
import com.fenrolor.leklai.system.damage.ElementType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntToDoubleFunction;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Declarative damage calculation for a skill.
 * Encapsulates HOW a skill's damage is computed from caster stats.
 *
 * <p>Damage formula: attribute × totalMultiplier + flatBonus</p>
 * <p>Where: totalMultiplier = baseMultiplier + (multiplierPerLevel × skillLevel)</p>
 */
public record SkillDamageProfile(
        Holder<Attribute> baseAttribute,
        float baseMultiplier,
        float multiplierPerLevel,
        IntToDoubleFunction flatBonusFunction,
        List<DamageComponent> components,
        int hits
) {
    /**
     * Calculates the base skill damage.
     * Formula: attribute × (baseMult + perLevel × level) + flatBonus(level)
     *
     * @param caster The entity casting the skill
     * @param skillLevel The skill level
     * @return Base damage value
     */
    public float calculateBaseDamage(LivingEntity caster, int skillLevel) {
        // Example: attribute 10, baseMultiplier 1.5, multiplierPerLevel 0.25, level 4 gives 10 ×
        // (1.5 + 1.0) + flatBonus(4) = 25 + flatBonus(4). The hits field is not applied here.
        float attribute = (float) caster.getAttributeValue(baseAttribute);
        // Level 0 yields baseMultiplier alone. Negative levels or a negative per-level value lower
        // the multiplier, and nothing clamps it.
        float totalMultiplier = baseMultiplier + (multiplierPerLevel * skillLevel);
        float flatBonus = (float) flatBonusFunction.applyAsDouble(skillLevel);
        return attribute * totalMultiplier + flatBonus;
    }

    /**
     * Returns the total multiplier at a specific skill level.
     */
    public float getTotalMultiplier(int skillLevel) {
        // Must stay the same formula as calculateBaseDamage, or reported and applied multipliers
        // will differ.
        return baseMultiplier + (multiplierPerLevel * skillLevel);
    }

    // ── Builder ──

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        /**
         * Defaults give the plain attack damage value: multiplier 1, no level scaling, no flat
         * bonus and one hit.
         */
        private Holder<Attribute> baseAttribute = Attributes.ATTACK_DAMAGE;
        private float baseMultiplier = 1.0f;
        private float multiplierPerLevel = 0.0f;
        private IntToDoubleFunction flatBonusFunction = level -> 0.0;
        private final List<DamageComponent> components = new ArrayList<>();
        private int hits = 1;

        private Builder() {}

        public Builder attribute(Holder<Attribute> attribute) {
            this.baseAttribute = attribute;
            return this;
        }

        public Builder baseMultiplier(float multiplier) {
            this.baseMultiplier = multiplier;
            return this;
        }

        public Builder multiplierPerLevel(float multiplier) {
            this.multiplierPerLevel = multiplier;
            return this;
        }

        public Builder flatBonus(IntToDoubleFunction function) {
            this.flatBonusFunction = function;
            return this;
        }

        public Builder flatBonusPerLevel(float bonusPerLevel) {
            // Replaces any earlier flatBonus call, so the last call wins. Example: 2.0 per level
            // at level 3 adds 6.
            this.flatBonusFunction = level -> bonusPerLevel * level;
            return this;
        }

        public Builder hits(int hits) {
            this.hits = hits;
            return this;
        }

        /** Adds an explicit damage component. */
        public Builder component(DamageComponent component) {
            components.add(component);
            return this;
        }

        /**
         * Adds a component weighted on both an element and a combat type.
         */
        public Builder scaled(ElementType element, float elementWeight, CombatType combat, float combatWeight) {
            return component(DamageComponent.of(element, elementWeight, combat, combatWeight));
        }

        /**
         * Adds a combat-only component (weight on combat attribute only).
         */
        public Builder combat(CombatType combat, float weight) {
            return component(DamageComponent.combat(combat, weight));
        }

        /** Shorthand: neutral element at the given weight with full melee weight. */
        public Builder physicalMelee(float weight) {
            return scaled(ElementType.NEUTRAL, weight, CombatType.MELEE, 1.0f);
        }

        /** Shorthand: physical melee at weight 1.0. */
        public Builder physicalMelee() {
            return physicalMelee(1.0f);
        }

        /** Shorthand: magic damage with the given element weight and full magic weight.
         *  Also sets baseAttribute to SPELL_POWER so calculateBaseDamage uses the spell_power stat. */
        public Builder magic(ElementType element, float weight) {
            // Order matters. An attribute() call made before magic() is overwritten, and one made
            // after it replaces SPELL_POWER again.
            this.baseAttribute = LeklaiEntityAttributes.SPELL_POWER;
            return scaled(element, weight, CombatType.MAGIC, 1.0f);
        }

        public SkillDamageProfile build() {
            // Default fallback: if no components declared, use a full-weight melee component
            if (components.isEmpty()) {
                // The fallback goes into the builder's own list. If the builder is reused, later
                // components are added alongside this melee entry.
                components.add(DamageComponent.combat(CombatType.MELEE, 1.0f));
            }
            // List.copyOf snapshots the components, so later builder calls do not change this
            // record. It throws if any component is null.
            return new SkillDamageProfile(baseAttribute, baseMultiplier, multiplierPerLevel, flatBonusFunction, List.copyOf(components), hits);
        }
    }

    // ── Convenience Factories ──

    /**
     * Creates a standard physical melee damage profile.
     * Shorthand for melee skills scaling with ATTACK_DAMAGE.
     */
    public static SkillDamageProfile physicalMelee(float baseMultiplier, float perLevelMultiplier) {
        return builder()
                .attribute(Attributes.ATTACK_DAMAGE)
                .baseMultiplier(baseMultiplier)
                .multiplierPerLevel(perLevelMultiplier)
                .physicalMelee()
                .build();
    }

    /**
     * Creates a hybrid melee+elemental profile scaling with ATTACK_DAMAGE.
     */
    public static SkillDamageProfile elementalMelee(float baseMultiplier, float perLevelMultiplier,
                                                     ElementType element, float elementWeight) {
        return builder()
                .attribute(Attributes.ATTACK_DAMAGE)
                .baseMultiplier(baseMultiplier)
                .multiplierPerLevel(perLevelMultiplier)
                .scaled(ElementType.NEUTRAL, 1.0f - elementWeight, CombatType.MELEE, 1.0f)
                .scaled(element, elementWeight, CombatType.MELEE, 0.5f)
                .build();
    }
}
