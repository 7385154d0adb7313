package com.fenrolor.leklai.system.damage.stage;

import com.fenrolor.leklai.system.damage.pipeline.DamageContext;
import com.fenrolor.leklai.system.damage.pipeline.DamageStage;
import com.fenrolor.leklai.system.damage.resolver.ElementResolver;
import com.fenrolor.leklai.system.damage.resolver.ElementResolverChain;

/**
 * Calculates elemental damage breakdown using the ElementResolverChain.
 * Priority 100 (earliest stage).
 */
public class ElementSplitStage implements DamageStage {

    private static final boolean DEBUG = false;

    private static void debugLog(String message, Object... args) {
    }

    /**
     * shouldProcess skips this stage when a breakdown exists, so a breakdown supplied earlier is
     * never replaced.
     */
    @Override
    public DamageContext process(DamageContext context) {
        debugLog("Splitting damage into elements...");

        // Use ElementResolverChain to resolve breakdown
        ElementResolver.ResolvedDamage resolved = ElementResolverChain.resolve(context);

        // Apply breakdown to context
        DamageContext result = context.withBreakdown(resolved.breakdown());

        // Set active combat type from resolver if it provided one
        if (resolved.combatType() != null) {
            // A null type from the resolver keeps any combat type already in the context rather
            // than clearing it.
            result = result.withCombatType(resolved.combatType());
        }

        debugLog("Split complete: %d elements, total %.2f", resolved.breakdown().size(), result.totalDamage());

        return result;
    }

    @Override
    public int priority() {
        // This is the lowest priority among these stages; every other stage needs the breakdown it
        // produces.
        return 100;
    }

    @Override
    public String name() {
        return "ElementSplit";
    }

    @Override
    public boolean shouldProcess(DamageContext context) {
        // Only process if no breakdown exists yet
        return !context.hasBreakdown();
    }
}
