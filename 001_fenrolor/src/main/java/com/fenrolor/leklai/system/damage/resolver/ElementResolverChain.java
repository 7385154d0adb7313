package com.fenrolor.leklai.system.damage.resolver;

import com.fenrolor.leklai.common.init.ModElementMapping;
import com.fenrolor.leklai.system.damage.ElementType;
import com.fenrolor.leklai.system.damage.pipeline.DamageContext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;

/**
 * Chain-of-responsibility orchestrator for element resolution.
 * Executes resolvers in priority order until one returns a result.
 *
 * - Extensibility: Add new resolvers via registerResolver()
 * - Modularity: Each resolver handles one kind of source
 * - Clarity: Explicit priority order
 */
public final class ElementResolverChain {
    private static final boolean DEBUG = false;

    private ElementResolverChain() {}

    // Sorted by priority (lower = higher priority)
    private static final List<ElementResolver> RESOLVERS = new ArrayList<>();

    /**
     * Registers default resolvers.
     */
    public static void init() {
        // The order of registration here does not decide execution order. Each registerResolver
        // call re-sorts the list by priority.
        registerResolver(new HybridSourceResolver());
        registerResolver(new DamageSourceResolver());
        registerResolver(new ProjectileResolver());
        registerResolver(new WeaponResolver());
    }

    /**
     * Resolves elemental breakdown from damage context.
     * Executes resolvers in priority order until one returns a result.
     *
     * @param context Damage context with attacker, source, and original damage
     * @return ResolvedDamage with elemental breakdown and optional combat type (guaranteed non-null via fallback)
     */
    public static ElementResolver.ResolvedDamage resolve(DamageContext context) {
        debugLog("Starting resolution chain for damage: %.2f", context.originalDamage());

        // The first resolver that returns a present result ends the chain, and resolvers after it
        // are never asked.
        for (ElementResolver resolver : RESOLVERS) {
            Optional<ElementResolver.ResolvedDamage> result = resolver.resolve(context);
            if (result.isPresent()) {
                debugLog("Resolved by: %s", resolver.name());
                return result.get();
            }
        }

        // Fallback: Use ModElementMapping to determine element from the damage source
        debugLog("Fallback to neutral element");
        // This is reached only when every resolver returned empty, so resolve() always yields a
        // result.
        return createFallbackBreakdown(context);
    }

    /**
     * Creates a fallback breakdown using ModElementMapping,
     * scaled by the attacker's elemental attributes when there is an attacker.
     */
    private static ElementResolver.ResolvedDamage createFallbackBreakdown(DamageContext context) {
        // The element can be NEUTRAL here, because DamageSourceResolver passes NEUTRAL on. In that
        // case NEUTRAL's own damage attributes drive the scaling.
        ElementType sourceElement = ModElementMapping.getElementFromSource(context.source());

        float damage = context.originalDamage();
        LivingEntity attacker = context.attacker();

        // Apply elemental scaling if we have an attacker
        if (attacker != null) {
            float bonus = (float) attacker.getAttributeValue(sourceElement.damageFlat);
            float affinity = (float) attacker.getAttributeValue(sourceElement.damageMult);
            // This uses the same formula as DamageSourceResolver. For example, 4 damage, bonus 1
            // and affinity 0.25 give (4 + 1) × 1.25 = 6.25.
            damage = (damage + bonus) * (1.0f + affinity);
        }

        debugLog("Fallback: %s = %.2f", sourceElement.name, damage);
        // The fallback never sets a combat type.
        return ElementResolver.ResolvedDamage.of(Map.of(sourceElement, damage));
    }

    /**
     * Registers a custom resolver into the chain.
     * Automatically sorts by priority.
     *
     * @param resolver Resolver to add
     */
    public static void registerResolver(ElementResolver resolver) {
        RESOLVERS.add(resolver);
        // List.sort is stable, so resolvers with equal priority keep their registration order.
        RESOLVERS.sort(Comparator.comparingInt(ElementResolver::priority));
        debugLog("Registered resolver: %s (priority %d)", resolver.name(), resolver.priority());
    }

    private static void debugLog(String message, Object... args) {
    }
}
