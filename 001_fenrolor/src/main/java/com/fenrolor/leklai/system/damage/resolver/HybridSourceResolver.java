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

import net.minecraft.world.entity.LivingEntity;

/**
 * Resolves elements from HybridDamageSource with custom element weights.
 * Highest priority - user-defined damage components override all other resolution.
 */
public class HybridSourceResolver implements ElementResolver {
    private static final boolean DEBUG = false;

    @Override
    public Optional<ResolvedDamage> resolve(DamageContext context) {
        HybridDamageSource hybridSource = null;

        // Check if the source itself is hybrid
        if (context.source() instanceof HybridDamageSource hybrid) {
            hybridSource = hybrid;
        } else {
            // For projectiles with hybrid as direct entity
            if (context.source().getDirectEntity() instanceof HybridDamageSource directHybrid) {
                hybridSource = directHybrid;
            }
        }

        // Without custom components this is not hybrid damage, so the chain continues.
        if (hybridSource == null || !hybridSource.hasCustomDamageComponents()) {
            return Optional.empty();
        }

        debugLog("Resolving from HybridDamageSource");

        LivingEntity attacker = context.attacker();
        // Even a hybrid source is passed on when there is no attacker. A later resolver or the
        // fallback then handles it.
        if (attacker == null) {
            return Optional.empty();
        }

        Map<ElementType, Float> elementalDamage = new HashMap<>();
        // Elemental weights are rescaled to sum to 1, so the base damage is split rather than
        // multiplied.
        List<DamageComponent> components = normalizeWeights(hybridSource.getDamageComponents());

        CombatType primaryCombatType = null;
        // Because the comparison is strict, a component with combatWeight 0 or less never becomes
        // primary, and on a tie the earlier component wins. If no weight is above zero, the combat
        // type stays null.
        float highestCombatWeight = 0.0f;

        for (DamageComponent component : components) {
            ElementType elementType = component.elementType();
            CombatType combatType = component.combatType();

            // Track the combat type with highest weight as the primary combat type
            if (component.combatWeight() > highestCombatWeight) {
                highestCombatWeight = component.combatWeight();
                primaryCombatType = combatType;
            }

            // Calculate base damage from original damage * weight
            float baseDamage = context.originalDamage() * component.elementalWeight();

            // Apply elemental scaling (damageFlat + damageMult)
            float elementalBonus = (float) attacker.getAttributeValue(elementType.damageFlat);
            float elementalAffinity = (float) attacker.getAttributeValue(elementType.damageMult);

            // Apply combat scaling based on combat weight
            float combatBonus = 0.0f;
            float combatMultiplier = 1.0f;

            // Combat scaling is skipped when the combat type has no attributes or its weight is
            // not positive. In that case the bonus stays 0 and the multiplier stays 1.
            if (combatType.hasAttributes() && component.combatWeight() > 0) {
                combatBonus = (float) attacker.getAttributeValue(combatType.damageFlat) * component.combatWeight();
                combatMultiplier = 1.0f + (float) attacker.getAttributeValue(combatType.damageMult) * component.combatWeight();
            }

            // Final damage: (base + elemental_bonus + combat_bonus) * (1 + elemental_mult) * combat_mult
            float finalComponentDamage = (baseDamage + elementalBonus + combatBonus) * (1.0f + elementalAffinity) * combatMultiplier;

            // Example: original 10 and weight 0.5 give base 5. Elemental flat 2 and affinity 0.2,
            // plus combat flat 4 and mult 0.5 at weight 0.5, give (5 + 2 + 2) × 1.2 × 1.25 = 13.5.
            // Components of the same element are summed, and results of zero or below are dropped.
            if (finalComponentDamage > 0) {
                elementalDamage.merge(elementType, finalComponentDamage, Float::sum);
                debugLog("%s/%s: %.2f base + %.2f ele_bonus + %.2f combat_bonus x %.2f ele_mult x %.2f combat_mult = %.2f",
                        elementType.name, combatType.name, baseDamage, elementalBonus, combatBonus,
                        1.0f + elementalAffinity, combatMultiplier, finalComponentDamage);
            }
        }

        // This happens when every component came out at zero or below. The result is then passed
        // on.
        if (elementalDamage.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(ResolvedDamage.of(elementalDamage, primaryCombatType));
    }

    @Override
    public int priority() {
        return 100; // Highest priority for custom damage types
    }

    @Override
    public String name() {
        return "HybridSource";
    }

    /**
     * Normalizes elemental weights to sum to 1.0.
     * Ensures total damage is preserved even if weights don't sum correctly.
     * Falls back to a single melee component when there are no usable weights.
     */
    private static List<DamageComponent> normalizeWeights(List<DamageComponent> components) {
        // With no components, a single MELEE component built by DamageComponent.combat stands in.
        if (components.isEmpty()) {
            return List.of(DamageComponent.combat(CombatType.MELEE, 1.0f));
        }

        // Only elemental weights are normalized, and combatWeight passes through unchanged. For
        // example, weights 2 and 2 become 0.5 each.
        float totalWeight = (float) components.stream().mapToDouble(DamageComponent::elementalWeight).sum();
        if (totalWeight <= 0.0f) {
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

    private static void debugLog(String message, Object... args) {
    }
}
