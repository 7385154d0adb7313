package com.fenrolor.leklai.system.damage.resolver;

import com.fenrolor.leklai.system.damage.CombatType;
import com.fenrolor.leklai.system.damage.DamageComponent;
import com.fenrolor.leklai.system.damage.ElementType;
import com.fenrolor.leklai.system.damage.HybridDamageSource;
import com.fenrolor.leklai.system.damage.pipeline.DamageContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1309;

/**
 * Handles damage that explicitly declares its element via the HybridDamageSource class,
 * either as the damage source itself or as the source's direct entity.
 */
public class HybridSourceResolver implements ElementResolver {
    private static final boolean DEBUG = false;

    @SuppressWarnings("EmptyMethod")
    private static void debugLog(String message, Object... args) {
    }

    @Override
    public Optional<ResolvedDamage> resolve(DamageContext context) {
        // Check if this is (or contains) a HybridDamageSource
        HybridDamageSource hybridSource;

        // The source itself is checked first, then the source's direct entity.
        if (context.source() instanceof HybridDamageSource directHybrid) {
            // Direct: source is HybridDamageSource
            hybridSource = directHybrid;
        } else if (context.source().method_5526() instanceof HybridDamageSource causeHybrid) {
            // Indirect: the source's direct entity is the HybridDamageSource
            hybridSource = causeHybrid;
        } else {
            return Optional.empty();
        }

        // A hybrid source without custom components is passed on to DamageSourceResolver.
        if (!hybridSource.hasCustomDamageComponents()) {
            return Optional.empty();
        }

        debugLog("Resolving from HybridDamageSource");

        // Requires an attacker for attribute scaling
        class_1309 attacker = context.attacker();
        // Unlike DamageSourceResolver, a missing attacker makes this resolver decline, so the
        // damage goes to later resolvers or the fallback.
        if (attacker == null) {
            return Optional.empty();
        }

        Map<ElementType, Float> elementalDamage = new HashMap<>();
        // Weights are normalized so the elemental shares split originalDamage: weights 2 and 2
        // become 0.5 each.
        List<DamageComponent> components = normalizeWeights(hybridSource.getDamageComponents());

        // Track the highest combat weight for primary combat type
        CombatType primaryCombatType = null;
        // Starting at 0 means a component with zero combat weight never sets the primary type. If
        // no weight is positive, the type stays null.
        float highestCombatWeight = 0.0f;

        for (DamageComponent component : components) {
            ElementType elementType = component.elementType();
            CombatType combatType = component.combatType();

            // Track primary combat type for ResolvedDamage
            if (component.combatWeight() > highestCombatWeight) {
                highestCombatWeight = component.combatWeight();
                primaryCombatType = combatType;
            }

            // Calculate base elemental damage
            float baseDamage = context.originalDamage() * component.elementalWeight();

            // Apply elemental attribute scaling bonuses
            float elementalBonus = (float) attacker.method_45325(elementType.damageFlat);
            float elementalAffinity = (float) attacker.method_45325(elementType.damageMult);

            // Apply combat attribute scaling bonuses (only for combat types with attributes and a positive weight)
            float combatBonus = 0.0f;
            float combatMultiplier = 1.0f;

            // The combat bonus and multiplier are scaled by combatWeight: flat 4, mult 0.5 and
            // weight 0.5 give a bonus of 2 and a multiplier of 1.25.
            if (combatType.hasAttributes() && component.combatWeight() > 0.0f) {
                combatBonus = (float) attacker.method_45325(combatType.damageFlat) * component.combatWeight();
                combatMultiplier = 1.0f + (float) attacker.method_45325(combatType.damageMult) * component.combatWeight();
            }

            // Final calculation with all scaling
            float finalComponentDamage = (baseDamage + elementalBonus + combatBonus)
                    * (1.0f + elementalAffinity)
                    * combatMultiplier;

            // Non-positive results are dropped, and components sharing an element are summed.
            if (finalComponentDamage > 0) {
                elementalDamage.merge(elementType, finalComponentDamage, Float::sum);
                debugLog("%s/%s: %.2f base + %.2f ele_bonus + %.2f combat_bonus x %.2f ele_mult x %.2f combat_mult = %.2f",
                        elementType.name, combatType.name, baseDamage, elementalBonus, combatBonus,
                        (1.0f + elementalAffinity), combatMultiplier, finalComponentDamage);
            }
        }

        // If every component came out non-positive, the resolver declines.
        if (elementalDamage.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(ResolvedDamage.of(elementalDamage, primaryCombatType));
    }

    @Override
    public int priority() {
        return 100; // Tried first
    }

    @Override
    public String name() {
        return "HybridSource";
    }

    /**
     * Normalizes elemental weights so they sum to 1.0.
     * Falls back to a single full-weight melee component when there is nothing to normalize.
     */
    private static List<DamageComponent> normalizeWeights(List<DamageComponent> components) {
        if (components.isEmpty()) {
            return List.of(DamageComponent.combat(CombatType.MELEE, 1.0f));
        }

        float totalWeight = (float) components.stream()
                .mapToDouble(DamageComponent::elementalWeight)
                .sum();

        // A zero or negative total would divide by zero or flip signs, so a single full-weight
        // melee component is used instead.
        if (totalWeight <= 0) {
            return List.of(DamageComponent.combat(CombatType.MELEE, 1.0f));
        }

        return components.stream()
                .map(c -> new DamageComponent(
                        c.elementType(),
                        c.elementalWeight() / totalWeight,
                        c.combatType(),
                        c.combatWeight()
                ))
                .toList();
    }
}
