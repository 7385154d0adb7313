/*
 * Describes how a skill turns a caster's attribute into base damage and which element and combat
 * components that damage carries. Base damage is the attribute value times a multiplier that grows
 * by level, plus a flat bonus computed from the level. The Builder supplies defaults for each
 * field, and the factory methods chain its calls. build adds a default component when none was
 * given.
 */
package com.fenrolor.leklai.feature.skill.damage;

import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;
import com.fenrolor.leklai.feature.damage.CombatType;
import com.fenrolor.leklai.feature.damage.DamageComponent;
import com.fenrolor.leklai.feature.damage.ElementType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntToDoubleFunction;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;

public record SkillDamageProfile(
        Holder<Attribute> baseAttribute,
        float baseMultiplier,
        float multiplierPerLevel,
        IntToDoubleFunction flatBonusFunction,
        List<DamageComponent> components,
        int hits
) {

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Scales from attack damage with a single neutral melee component of weight 1.0.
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
     * Splits the damage between neutral and the given element. For a weight of 0.3, neutral gets
     * 0.7 with full melee weight, and the element gets 0.3 with melee weight 0.5.
     */
    public static SkillDamageProfile elementalMelee(float baseMultiplier, float perLevelMultiplier, ElementType element, float elementWeight) {
        return builder()
                .attribute(Attributes.ATTACK_DAMAGE)
                .baseMultiplier(baseMultiplier)
                .multiplierPerLevel(perLevelMultiplier)
                .scaled(ElementType.NEUTRAL, 1.0f - elementWeight, CombatType.MELEE, 1.0f)
                .scaled(element, elementWeight, CombatType.MELEE, 0.5f)
                .build();
    }

    /**
     * Example: attack damage 6, base 1.5, 0.1 per level, level 3 gives a multiplier of 1.8 and 6 ×
     * 1.8 = 10.8. A flat bonus of 2 per level adds 6, for 16.8. The hit count plays no part here.
     */
    public float calculateBaseDamage(LivingEntity caster, int skillLevel) {
        float attributeValue = (float) caster.getAttributeValue(baseAttribute);
        float totalMultiplier = baseMultiplier + (multiplierPerLevel * skillLevel);
        float flatBonus = (float) flatBonusFunction.applyAsDouble(skillLevel);
        return (attributeValue * totalMultiplier) + flatBonus;
    }

    /**
     * This computes the same multiplier that calculateBaseDamage uses, without needing a caster.
     */
    public float getTotalMultiplier(int skillLevel) {
        return baseMultiplier + (multiplierPerLevel * skillLevel);
    }

    public static final class Builder {

        private final List<DamageComponent> components = new ArrayList<>();

        private Holder<Attribute> baseAttribute = Attributes.ATTACK_DAMAGE;
        private float baseMultiplier = 1.0f;
        private float multiplierPerLevel = 0.0f;
        /**
         * By default there is no flat bonus at any level.
         */
        private IntToDoubleFunction flatBonusFunction = level -> 0.0;
        private int hits = 1;

        private Builder() {
        }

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

        /**
         * The bonus is linear in level: 2 per level gives 6 at level 3 and 0 at level 0.
         */
        public Builder flatBonusPerLevel(float bonusPerLevel) {
            this.flatBonusFunction = level -> bonusPerLevel * level;
            return this;
        }

        public Builder hits(int hits) {
            this.hits = hits;
            return this;
        }

        public Builder component(DamageComponent component) {
            this.components.add(component);
            return this;
        }

        public Builder scaled(ElementType element, float elementWeight, CombatType combat, float combatWeight) {
            return component(DamageComponent.of(element, elementWeight, combat, combatWeight));
        }

        public Builder combat(CombatType combat, float weight) {
            return component(DamageComponent.combat(combat, weight));
        }

        public Builder physicalMelee(float weight) {
            return scaled(ElementType.NEUTRAL, weight, CombatType.MELEE, 1.0f);
        }

        public Builder physicalMelee() {
            return physicalMelee(1.0f);
        }

        /**
         * This also switches the base attribute to spell power, so a later attribute() call
         * overrides it, while an earlier one is overwritten.
         */
        public Builder magic(ElementType element, float weight) {
            this.baseAttribute = LeklaiEntityAttributes.SPELL_POWER;
            return scaled(element, weight, CombatType.MAGIC, 1.0f);
        }

        public SkillDamageProfile build() {
            // With no components, a single melee component of weight 1.0 is added. It goes into
            // the builder's own list, so a later build from the same builder keeps it.
            if (components.isEmpty()) {
                components.add(DamageComponent.combat(CombatType.MELEE, 1.0f));
            }
            return new SkillDamageProfile(
                    baseAttribute,
                    baseMultiplier,
                    multiplierPerLevel,
                    flatBonusFunction,
                    List.copyOf(components),
                    hits
            );
        }
    }
}
