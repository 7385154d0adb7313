package com.fenrolor.leklai.system.skill;

import com.fenrolor.leklai.common.init.LeklaiEntityAttributes;
import com.fenrolor.leklai.system.damage.CombatType;
import com.fenrolor.leklai.system.damage.DamageComponent;
import com.fenrolor.leklai.system.damage.ElementType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntToDoubleFunction;

import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_5134;
import net.minecraft.class_6880;

/**
 * Declarative description of how much raw damage a skill deals.
 *
 * <p>Two axes compose:</p>
 * <ul>
 *   <li><b>Scaling source</b> — {@link #baseAttribute} + {@link #baseMultiplier} +
 *       {@link #multiplierPerLevel} + {@link #flatBonusFunction} produce a single
 *       "base damage" scalar.</li>
 *   <li><b>Composition</b> — {@link #components} splits that scalar into
 *       combat+element typed pieces. Use one entry for physical-only behavior,
 *       several entries for an elemental melee skill, etc.</li>
 * </ul>
 *
 * <p>Build via {@link #builder()} for new skills, or use the static factory
 * shortcuts ({@link #physicalMelee(float, float)}, {@link #elementalMelee(float, float, ElementType, float)})
 * for common shapes.</p>
 */
public record SkillDamageProfile(
        class_6880<class_1320> baseAttribute,
        float baseMultiplier,
        float multiplierPerLevel,
        IntToDoubleFunction flatBonusFunction,
        List<DamageComponent> components,
        int hits
) {
    /** Base damage from the scaling attribute, level multiplier and flat bonus. */
    public float calculateBaseDamage(class_1309 source, int skillLevel) {
        float base = (float) source.method_45325(baseAttribute);
        float scaledMultiplier = baseMultiplier + multiplierPerLevel * skillLevel;
        float flat = (float) flatBonusFunction.applyAsDouble(skillLevel);
        // The flat bonus is added after scaling, so it is not multiplied. For example, an
        // attribute value of 10, baseMultiplier 1.5, multiplierPerLevel 0.2 and flatBonusPerLevel
        // 2 at level 3 gives 10 * 2.1 + 6 = 27.
        return base * scaledMultiplier + flat;
    }

    /** Total effective multiplier at a given level. */
    public float getTotalMultiplier(int skillLevel) {
        // This must stay the same formula as the multiplier in calculateBaseDamage. It leaves out
        // the attribute value and the flat bonus.
        return baseMultiplier + multiplierPerLevel * skillLevel;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private class_6880<class_1320> baseAttribute = class_5134.field_23721;
        private float baseMultiplier = 1.0f;
        private float multiplierPerLevel = 0.0f;
        private IntToDoubleFunction flatBonusFunction = level -> 0.0;
        private final List<DamageComponent> components = new ArrayList<>();
        private int hits = 1;

        private Builder() {}

        public Builder attribute(class_6880<class_1320> attribute) {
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
            // This replaces any earlier flatBonus function, so the last call wins. Level 0 adds
            // nothing.
            this.flatBonusFunction = level -> bonusPerLevel * level;
            return this;
        }

        public Builder hits(int hits) {
            this.hits = hits;
            return this;
        }

        public Builder component(DamageComponent component) {
            // Each call appends, so the shape helpers can be chained to build multi-component
            // profiles.
            this.components.add(component);
            return this;
        }

        public Builder scaled(ElementType element, float elementWeight,
                              CombatType combatType, float combatWeight) {
            return component(DamageComponent.of(element, elementWeight, combatType, combatWeight));
        }

        public Builder combat(CombatType combat, float weight) {
            return component(DamageComponent.combat(combat, weight));
        }

        /** Convenience: pure-NEUTRAL MELEE — the physical-only shape. */
        public Builder physicalMelee(float weight) {
            return scaled(ElementType.NEUTRAL, weight, CombatType.MELEE, 1.0f);
        }

        public Builder physicalMelee() {
            return physicalMelee(1.0f);
        }

        /** Convenience: pure single-element MAGIC at the given weight; also switches scaling to spell power. */
        public Builder magic(ElementType element, float weight) {
            // This overwrites any attribute set earlier. A later attribute() call still wins, so
            // call order decides the scaling source.
            this.baseAttribute = LeklaiEntityAttributes.SPELL_POWER;
            return scaled(element, weight, CombatType.MAGIC, 1.0f);
        }

        public SkillDamageProfile build() {
            if (components.isEmpty()) {
                // A profile never has an empty component list. With no components given, it falls
                // back to a single MELEE combat piece at weight 1.
                components.add(DamageComponent.combat(CombatType.MELEE, 1.0f));
            }
            // List.copyOf gives the record an unmodifiable snapshot, so later builder calls do not
            // change profiles that were already built.
            return new SkillDamageProfile(baseAttribute, baseMultiplier, multiplierPerLevel,
                    flatBonusFunction, List.copyOf(components), hits);
        }
    }

    /**
     * Defaults for the common "skill scales with attack damage" shape:
     * a single NEUTRAL MELEE component.
     */
    public static SkillDamageProfile physicalMelee(float baseMultiplier, float perLevelMultiplier) {
        return builder()
                .attribute(class_5134.field_23721)
                .baseMultiplier(baseMultiplier)
                .multiplierPerLevel(perLevelMultiplier)
                .physicalMelee()
                .build();
    }

    /**
     * An element-coated melee skill: physical neutral plus a proportional
     * share of the supplied element.
     */
    public static SkillDamageProfile elementalMelee(float baseMultiplier, float perLevelMultiplier,
                                                     ElementType element, float elementWeight) {
        return builder()
                .attribute(class_5134.field_23721)
                .baseMultiplier(baseMultiplier)
                .multiplierPerLevel(perLevelMultiplier)
                .scaled(ElementType.NEUTRAL, 1.0f - elementWeight, CombatType.MELEE, 1.0f)
                .scaled(element, elementWeight, CombatType.MELEE, 0.5f)
                .build();
    }
}
