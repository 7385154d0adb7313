/*
 * Subtracts the defender's flat reduction attribute for each element from the matching breakdown
 * entry, floors the result at zero, and rebuilds the breakdown with only the entries that stay
 * positive.
 */
package com.fenrolor.leklai.system.damage.stage;

import com.fenrolor.leklai.system.damage.ElementType;
import com.fenrolor.leklai.system.damage.pipeline.DamageContext;
import com.fenrolor.leklai.system.damage.pipeline.DamageStage;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies flat damage reductions per element from the defender's attributes.
 * Priority 600 (after resistances).
 */
public class FlatReductionStage implements DamageStage {

    private static final boolean DEBUG = false;

    private static void debugLog(String message, Object... args) {
    }

    @Override
    public DamageContext process(DamageContext context) {
        debugLog("Applying flat reductions...");

        Map<ElementType, Float> newBreakdown = new HashMap<>();

        // Each element reads its own flatReduction attribute, so a reduction never carries over to
        // other elements.
        for (var entry : context.elementalBreakdown().entrySet()) {
            ElementType element = entry.getKey();
            float damage = entry.getValue();

            // Get flat reduction from defender attributes
            float flatReduction = (float) context.defender().getAttributeValue(element.flatReduction);

            // Apply reduction (minimum 0 damage)
            float reducedDamage = Math.max(0f, damage - flatReduction);

            // Example: 5 damage against 7 reduction gives max(0, -2) = 0, so the element is
            // removed. A negative attribute value would instead add damage.
            if (reducedDamage > 0) {
                newBreakdown.put(element, reducedDamage);
            }

            if (flatReduction > 0) {
                debugLog("%s: %.2f - %.2f flat = %.2f", element.name, damage, flatReduction, reducedDamage);
            }
        }

        return context.withBreakdown(newBreakdown);
    }

    @Override
    public int priority() {
        return 600;
    }

    @Override
    public String name() {
        return "FlatReduction";
    }

    @Override
    public boolean shouldProcess(DamageContext context) {
        return context.hasBreakdown();
    }
}
