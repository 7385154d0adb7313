package com.fenrolor.leklai.system.damage.resolver;

import com.fenrolor.leklai.system.damage.CombatType;
import com.fenrolor.leklai.system.damage.ElementType;
import com.fenrolor.leklai.system.damage.pipeline.DamageContext;

import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

/**
 * Interface for resolving damage elements from various sources.
 * Implementations provide elemental conversion logic for different damage types.
 *
 * Resolvers are executed by priority (lower = higher priority):
 * - 100: HybridSource (per-damage-type custom weights)
 * - 200: DamageSource (tag-based resolution)
 * - 300: Projectile (ranged weapons/arrows)
 *
 * Each resolver returns Optional<ResolvedDamage> - present if resolved, empty to continue chain.
 *
 * Example implementation:
 * <pre>
 * public class CustomResolver implements ElementResolver {
 *     public Optional<ResolvedDamage> resolve(DamageContext context) {
 *         if (context.source().is(CUSTOM_TAG)) {
 *             Map<ElementType, Float> breakdown = Map.of(ElementType.FIRE, context.originalDamage());
 *             return Optional.of(ResolvedDamage.of(breakdown));
 *         }
 *         return Optional.empty(); // Let next resolver handle it
 *     }
 *
 *     public int priority() { return 600; }
 *     public String name() { return "CustomResolver"; }
 * }
 * </pre>
 */
public interface ElementResolver {

    /**
     * Attempts to resolve elemental breakdown from the damage context.
     *
     * @param context Damage context with attacker, source, and original damage
     * @return Optional containing ResolvedDamage if this resolver handled it, empty otherwise
     */
    Optional<ResolvedDamage> resolve(DamageContext context);

    /**
     * Priority for resolver execution order.
     * Lower values execute first (higher priority).
     *
     * @return Integer priority (e.g., 100 = very high priority, 500 = low priority)
     */
    int priority();

    /**
     * Human-readable name for debugging and logging.
     *
     * @return Resolver name (e.g., "HybridSource", "DamageSource", "Projectile")
     */
    String name();

    /**
     * Result of element resolution.
     *
     * @param breakdown Map of elements to their damage amounts
     * @param combatType Optional combat type (melee/ranged/magic)
     */
    record ResolvedDamage(
            Map<ElementType, Float> breakdown,
            @Nullable CombatType combatType
    ) {
        /**
         * Creates a ResolvedDamage with only elemental breakdown (no combat type).
         */
        public static ResolvedDamage of(Map<ElementType, Float> breakdown) {
            // The combat type is left null, so consumers of the record must handle a null
            // combatType. The map is stored as given, not copied.
            return new ResolvedDamage(breakdown, null);
        }

        /**
         * Creates a ResolvedDamage with elemental breakdown and combat type.
         */
        public static ResolvedDamage of(Map<ElementType, Float> breakdown, CombatType combatType) {
            // The breakdown map is kept by reference, so later changes to it by the caller are
            // visible through the record.
            return new ResolvedDamage(breakdown, combatType);
        }

        /**
         * Gets the combat type if present.
         */
        @Nullable
        public CombatType combatType() {
            // This may return null when the record was built through the one-argument of().
            return combatType;
        }
    }
}
