/*
 * Contract for one link in the resolution chain. resolve returns empty to pass the context on, or
 * a ResolvedDamage holding per-element amounts and an optional combat type. name() is the key used
 * by the registry and the debug log.
 */
package com.fenrolor.leklai.feature.damage.resolver;

import com.fenrolor.leklai.feature.damage.CombatType;
import com.fenrolor.leklai.feature.damage.ElementType;
import com.fenrolor.leklai.feature.damage.pipeline.DamageContext;

import java.util.Map;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

public interface ElementResolver {
    Optional<ResolvedDamage> resolve(DamageContext context);

    String name();

    record ResolvedDamage(
        Map<ElementType, Float> breakdown,
        @Nullable CombatType combatType
    ) {
        /**
         * This overload leaves combatType null.
         */
        public static ResolvedDamage of(Map<ElementType, Float> breakdown) {
            return new ResolvedDamage(breakdown, null);
        }
        
        public static ResolvedDamage of(Map<ElementType, Float> breakdown, CombatType combatType) {
            return new ResolvedDamage(breakdown, combatType);
        }
    }
}
