/*
 * Resolves skill damage described as a list of components, each pairing an element weight with a
 * combat type and a combat weight. The components come either from a HybridSkillDamageSource or
 * from the skill projectile that directly dealt the hit. Elemental weights are normalized to sum
 * to 1. Each component's share of the original damage is then scaled by the attacker's elemental
 * and combat attributes, and the results are summed per element. The reported combat type belongs
 * to the component with the highest combat weight.
 */
package com.fenrolor.leklai.feature.damage.resolver;

import com.fenrolor.leklai.common.entity.AbstractSkillProjectile;
import com.fenrolor.leklai.feature.damage.CombatType;
import com.fenrolor.leklai.feature.damage.DamageComponent;
import com.fenrolor.leklai.feature.damage.DamageDebugStore;
import com.fenrolor.leklai.feature.damage.ElementType;
import com.fenrolor.leklai.feature.damage.HybridSkillDamageSource;
import com.fenrolor.leklai.feature.damage.pipeline.DamageContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;

public class HybridSourceResolver implements ElementResolver {

    @Override
    public Optional<ResolvedDamage> resolve(DamageContext context) {
        List<DamageComponent> components;
        // The source type is checked first, so the direct projectile is consulted only when the
        // source is not hybrid.
        if (context.source() instanceof HybridSkillDamageSource hs) {
            components = hs.getDamageComponents();
        } else if (context.source().getDirectEntity() instanceof AbstractSkillProjectile projectile) {
            components = projectile.getDamageComponents();
        } else {
            return Optional.empty();
        }

        // An empty component list or a missing attacker passes the context on to the next
        // resolver.
        if (components.isEmpty()) return Optional.empty();

        DamageDebugStore.recordDetail("HybridSourceResolver", "Resolving from DamageSpec");

        LivingEntity attacker = context.attacker();
        if (attacker == null) return Optional.empty();

        Map<ElementType, Float> elementalDamage = new HashMap<>();
        // Example: elemental weights 2 and 6 become 0.25 and 0.75. Combat weights are left as they
        // are.
        components = normalizeWeights(components);

        // The strict > means the first of any tied components wins. If every combat weight is 0,
        // the primary combat type stays null.
        CombatType primaryCombatType = null;
        float highestCombatWeight = 0f;

        for (DamageComponent component : components) {
            ElementType elementType = component.elementType();
            CombatType combatType = component.combatType();

            if (component.combatWeight() > highestCombatWeight) {
                highestCombatWeight = component.combatWeight();
                primaryCombatType = combatType;
            }

            float baseDamage = context.originalDamage() * component.elementalWeight();

            float elementalBonus = (float) attacker.getAttributeValue(elementType.damageFlat);
            float elementalAffinity = (float) attacker.getAttributeValue(elementType.damageMult);

            float combatBonus = 0f;
            float combatMultiplier = 1f;

            // The combat flat bonus and the combat multiplier's excess over 1 are both scaled by
            // the combat weight. A weight of 0, or a combat type without attributes, leaves the
            // bonus at 0 and the multiplier at 1.
            if (combatType.hasAttributes() && component.combatWeight() > 0f) {
                combatBonus = (float) attacker.getAttributeValue(combatType.damageFlat) * component.combatWeight();
                combatMultiplier = 1f + (float) attacker.getAttributeValue(combatType.damageMult) * component.combatWeight();
            }

            // Worked example: original 10 at weight 0.5 gives base 5. Elemental bonus 1, combat
            // flat 2 × 0.5 = 1, affinity 0.2 and combat mult 1 + 0.4 × 0.5 = 1.2 give (5 + 1 + 1)
            // × 1.2 × 1.2 = 10.08. The elemental flat bonus is added once per component, not once
            // per element.
            float finalComponentDamage =
                    (baseDamage + elementalBonus + combatBonus) * (1f + elementalAffinity) * combatMultiplier;

            // Non-positive amounts are dropped, and components that share an element are summed
            // through merge.
            if (finalComponentDamage > 0f) {
                elementalDamage.merge(elementType, finalComponentDamage, Float::sum);
                DamageDebugStore.recordDetail("HybridSourceResolver",
                        "%s/%s: %.2f base + %.2f ele_bonus + %.2f combat_bonus x %.2f ele_mult x %.2f combat_mult = %.2f",
                        elementType.name, combatType.name,
                        baseDamage, elementalBonus, combatBonus,
                        1f + elementalAffinity, combatMultiplier,
                        finalComponentDamage);
            }
        }

        if (elementalDamage.isEmpty()) return Optional.empty();

        return Optional.of(ResolvedDamage.of(elementalDamage, primaryCombatType));
    }

    private static List<DamageComponent> normalizeWeights(List<DamageComponent> components) {
        // An empty list, or a zero or negative total weight, is replaced with a single melee
        // component built by DamageComponent.combat. The zero case also keeps the division below
        // from dividing by zero.
        if (components.isEmpty()) return List.of(DamageComponent.combat(CombatType.MELEE, 1.0f));

        float totalWeight = (float) components.stream()
                .mapToDouble(DamageComponent::elementalWeight)
                .sum();

        if (totalWeight <= 0f) return List.of(DamageComponent.combat(CombatType.MELEE, 1.0f));

        // Each rebuilt component keeps its element, combat type and combat weight; only the
        // elemental weight is divided by the total.
        return components.stream()
                .map(c -> new DamageComponent(
                        c.elementType(),
                        c.elementalWeight() / totalWeight,
                        c.combatType(),
                        c.combatWeight()))
                .toList();
    }

    @Override
    public String name() {
        return "HybridSource";
    }
}
