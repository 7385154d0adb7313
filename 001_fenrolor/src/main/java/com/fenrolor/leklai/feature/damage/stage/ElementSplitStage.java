/*
 * Produces the first elemental breakdown. It runs only while the context has none, asks
 * ElementResolverChain for a ResolvedDamage, and stores that breakdown and, when present, its
 * combat type on a new context. The later stages all work on the breakdown stored here.
 */
package com.fenrolor.leklai.feature.damage.stage;

import com.fenrolor.leklai.feature.damage.DamageDebugStore;
import com.fenrolor.leklai.feature.damage.pipeline.DamageContext;
import com.fenrolor.leklai.feature.damage.pipeline.DamageStage;
import com.fenrolor.leklai.feature.damage.resolver.ElementResolver;
import com.fenrolor.leklai.feature.damage.resolver.ElementResolverChain;

public class ElementSplitStage implements DamageStage {

    @Override
    public DamageContext process(DamageContext context) {
        DamageDebugStore.recordDetail("ElementSplitStage", "Splitting damage into elements...");

        // The result is dereferenced without a null check, so the chain must always return a
        // ResolvedDamage.
        ElementResolver.ResolvedDamage resolved = ElementResolverChain.resolve(context);

        DamageContext result = context.withBreakdown(resolved.breakdown());

        // A null combat type from the resolver leaves whatever combat type the context already
        // had.
        if (resolved.combatType() != null) {
            result = result.withCombatType(resolved.combatType());
        }

        // The logged total is read from the new context, so it reflects the breakdown just stored.
        DamageDebugStore.recordDetail("ElementSplitStage", "Split complete: %d elements, total %.2f",
            resolved.breakdown().size(), result.totalDamage());

        return result;
    }

    @Override
    public String name() {
        return "ElementSplit";
    }

    @Override
    public boolean shouldProcess(DamageContext context) {
        return !context.hasBreakdown();
    }
}
