/*
 * init fills a name-keyed OrderedRegistry with the hybrid, source-tag, projectile and weapon
 * resolvers. resolve then walks the registry in order. Register, registerAfter and registerBefore
 * change that shared static order for every later call.
 */
package com.fenrolor.leklai.feature.damage.resolver;

import com.fenrolor.leklai.common.init.impl.ModElementMapping;
import com.fenrolor.leklai.feature.damage.DamageDebugStore;
import com.fenrolor.leklai.feature.damage.ElementType;
import com.fenrolor.leklai.feature.damage.OrderedRegistry;
import com.fenrolor.leklai.feature.damage.pipeline.DamageContext;

import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;

/**
 * Extensible chain of responsibility for resolving DamageSource to elemental breakdown.
 * Other mods can register their own resolvers to support custom damage systems.
 * Resolvers are tried in registry order; the first one that returns a result wins.
 */
public final class ElementResolverChain {

    /**
     * Public singletons that callers can use as anchors when inserting their own resolvers.
     */
    public static final ElementResolver HYBRID_SOURCE = new HybridSourceResolver();
    public static final ElementResolver DAMAGE_SOURCE = new DamageSourceResolver();
    public static final ElementResolver PROJECTILE = new ProjectileResolver();
    public static final ElementResolver WEAPON = new WeaponResolver();

    private static final OrderedRegistry<ElementResolver> REGISTRY =
            new OrderedRegistry<>("ElementResolverChain", ElementResolver::name);

    private ElementResolverChain() {}

    public static void init() {
        register(HYBRID_SOURCE);
        register(DAMAGE_SOURCE);
        register(PROJECTILE);
        register(WEAPON);
    }


    /**
     * This method always returns a result, never empty: if no resolver matches, the fallback
     * builds one.
     */
    public static ElementResolver.ResolvedDamage resolve(DamageContext context) {
        DamageDebugStore.recordDetail("ElementResolverChain", "Starting resolution chain for damage: %.2f", context.originalDamage());

        // The first non-empty result ends the loop, so no later resolver is consulted. This is why
        // HYBRID_SOURCE, registered first, takes precedence over the tag-based DAMAGE_SOURCE.
        for (ElementResolver resolver : REGISTRY.entries()) {
            Optional<ElementResolver.ResolvedDamage> result = resolver.resolve(context);
            if (result.isPresent()) {
                DamageDebugStore.recordDetail("ElementResolverChain", "Resolved by: %s", resolver.name());
                return result.get();
            }
        }

        DamageDebugStore.recordDetail("ElementResolverChain", "Fallback to neutral element");
        return createFallbackBreakdown(context);
    }

    private static ElementResolver.ResolvedDamage createFallbackBreakdown(DamageContext context) {
        // The fallback uses the source's element even when it is NEUTRAL. This covers the neutral
        // sources and basic weapon attacks that DamageSourceResolver declined.
        ElementType sourceElement = ModElementMapping.getElementFromSource(context.source());
        float damage = context.originalDamage();

        LivingEntity attacker = context.attacker();
        if (attacker != null) {
            float bonus = (float) attacker.getAttributeValue(sourceElement.damageFlat);
            float affinity = (float) attacker.getAttributeValue(sourceElement.damageMult);
            // This is the same formula as DamageSourceResolver. For example, damage 5 with bonus 1
            // and affinity 0.2 gives (5 + 1) × 1.2 = 7.2. Without an attacker the damage stays at
            // 5.
            damage = (damage + bonus) * (1.0f + affinity);
        }

        DamageDebugStore.recordDetail("ElementResolverChain", "Fallback: %s = %.2f", sourceElement.name, damage);
        // The fallback result carries no combat type.
        return ElementResolver.ResolvedDamage.of(Map.of(sourceElement, damage));
    }

    public static void register(ElementResolver resolver) {
        REGISTRY.register(resolver);
    }

    public static void registerAfter(ElementResolver anchor, ElementResolver resolver) {
        REGISTRY.registerAfter(anchor, resolver);
    }

    public static void registerBefore(ElementResolver anchor, ElementResolver resolver) {
        REGISTRY.registerBefore(anchor, resolver);
    }
}
