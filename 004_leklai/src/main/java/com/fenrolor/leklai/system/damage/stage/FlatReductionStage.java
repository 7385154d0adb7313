/*
 * Subtracts the defender's method_45325 value for each element's flatReduction attribute from that
 * element's damage, then rebuilds the breakdown from the positive remainders.
 */
package com.fenrolor.leklai.system.damage.stage;

import com.fenrolor.leklai.system.damage.ElementType;
import com.fenrolor.leklai.system.damage.pipeline.DamageContext;
import com.fenrolor.leklai.system.damage.pipeline.DamageStage;

import java.util.HashMap;
import java.util.Map;

/**
 * Priority 600: Apply flat reductions from defender.
 *
 * Each defender flat stat subtracts from its matching element only,
 * clamped at 0.
 */
public class FlatReductionStage implements DamageStage {
    private static final boolean DEBUG = false;

    @Override
    public DamageContext process(DamageContext context) {
        debugLog("Applying flat reductions...");

        Map<ElementType, Float> newBreakdown = new HashMap<>();

        for (var entry : context.elementalBreakdown().entrySet()) {
            ElementType element = entry.getKey();
            float damage = entry.getValue();

            float flatReduction = (float) context.defender().method_45325(element.flatReduction);
            // The result is clamped at zero and zero results are dropped: 5 - 2 leaves 3, while
            // 1.5 - 4 removes the element. Only the result is clamped, so a negative reduction
            // value adds damage.
            float reducedDamage = Math.max(0, damage - flatReduction);

            if (reducedDamage > 0) {
                newBreakdown.put(element, reducedDamage);
            }

            if (flatReduction > 0) {
                debugLog("%s: %.2f - %.2f flat = %.2f",
                        element.name, damage, flatReduction, reducedDamage);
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

    private static void debugLog(String message, Object... args) {
    }
}
