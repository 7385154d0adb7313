package com.fenrolor.leklai.system.damage.resolver;

import com.fenrolor.leklai.common.init.ModElementMapping;
import com.fenrolor.leklai.system.damage.ElementType;
import com.fenrolor.leklai.system.damage.pipeline.DamageContext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1309;

/**
 * Chain of responsibility for element resolution.
 * Resolvers are tried in priority order until one succeeds.
 *
 * Priority order:
 * 1. HybridSourceResolver (100) - Pre-calculated hybrid damage
 * 2. DamageSourceResolver (200) - Explicit element tags on damage source
 * 3. ProjectileResolver (300) - Projectile item data
 */
public final class ElementResolverChain {
    private static final boolean DEBUG = false;
    /**
     * The list is re-sorted by priority after every add, so iteration order is resolution order.
     */
    private static final List<ElementResolver> RESOLVERS = new ArrayList<>();

    private ElementResolverChain() {}

    /**
     * Initialize the resolver chain with all registered resolvers.
     */
    public static void init() {
        // Each call adds new instances, so calling init twice registers every resolver twice.
        registerResolver(new HybridSourceResolver());      // Priority 100
        registerResolver(new DamageSourceResolver());      // Priority 200
        registerResolver(new ProjectileResolver());        // Priority 300
        // WeaponResolver's place comes from its own priority(), because the list is re-sorted on
        // each add.
        registerResolver(new WeaponResolver());
    }

    /**
     * Resolve element from context using the resolver chain.
     * Tries resolvers in priority order until one succeeds.
     * Always returns a result (fallback to the source's mapped element).
     *
     * @param context The damage context
     * @return Resolved damage with breakdown and combat type
     */
    public static ElementResolver.ResolvedDamage resolve(DamageContext context) {
        debugLog("Starting resolution chain for damage: %.2f", context.originalDamage());

        // The first non-empty result wins, and later resolvers never see the context.
        for (ElementResolver resolver : RESOLVERS) {
            Optional<ElementResolver.ResolvedDamage> result = resolver.resolve(context);
            if (result.isPresent()) {
                debugLog("Resolved by: %s", resolver.name());
                return result.get();
            }
        }

        // No resolver matched
        debugLog("Fallback to neutral element");
        // This is reached only when every resolver declines.
        return createFallbackBreakdown(context);
    }

    /**
     * Creates a fallback breakdown from the damage source's mapped element,
     * scaled by the attacker's elemental attributes.
     */
    private static ElementResolver.ResolvedDamage createFallbackBreakdown(DamageContext context) {
        // Check damage source mapping
        ElementType sourceElement = ModElementMapping.getElementFromSource(context.source());
        float damage = context.originalDamage();

        // Extract attacker for attribute bonuses
        class_1309 attacker = context.attacker();
        // This uses the same scaling as DamageSourceResolver, (damage + flat) * (1 + mult). With
        // no attacker the raw damage is kept.
        if (attacker != null) {
            float bonus = (float) attacker.method_45325(sourceElement.damageFlat);
            float affinity = (float) attacker.method_45325(sourceElement.damageMult);
            damage = (damage + bonus) * (1.0F + affinity);
        }

        debugLog("Fallback: %s = %.2f", sourceElement.name, damage);
        return ElementResolver.ResolvedDamage.of(Map.of(sourceElement, damage));
    }

    /**
     * Register a new resolver in the chain.
     * Resolvers are automatically sorted by priority.
     *
     * @param resolver The resolver to add
     */
    public static void registerResolver(ElementResolver resolver) {
        RESOLVERS.add(resolver);
        // List.sort is stable, so resolvers with equal priority keep their registration order.
        RESOLVERS.sort(Comparator.comparingInt(ElementResolver::priority));
        debugLog("Registered resolver: %s (priority %d)", resolver.name(), resolver.priority());
    }

    @SuppressWarnings("EmptyMethod")
    private static void debugLog(String message, Object... args) {
    }
}
