/*
 * Scales each element's damage by one minus the defender's method_45325 value for that element's
 * resistance attribute, capped at MAX_RESISTANCE, then rebuilds the breakdown from the results.
 */
package com.fenrolor.leklai.system.damage.stage;

import com.fenrolor.leklai.system.damage.ElementType;
import com.fenrolor.leklai.system.damage.pipeline.DamageContext;
import com.fenrolor.leklai.system.damage.pipeline.DamageStage;

import java.util.HashMap;
import java.util.Map;

/**
 * Priority 300: Apply defender resistances.
 * Cap: 95% maximum resistance.
 *
 * Each defender resistance stat reduces only its matching element.
 */
public class PlayerResistanceStage implements DamageStage {
    private static final boolean DEBUG = false;
    private static final float MAX_RESISTANCE = 0.95f;

    @Override
    public DamageContext process(DamageContext context) {
        debugLog("Applying player resistances...");

        Map<ElementType, Float> newBreakdown = new HashMap<>();

        for (var entry : context.elementalBreakdown().entrySet()) {
            ElementType element = entry.getKey();
            float damage = entry.getValue();

            float resistance = (float) context.defender().method_45325(element.resistance);
            // Only the upper bound is clamped. A value of 0.5 turns 10 into 5, 1.2 is capped to
            // 0.95 and leaves 0.5, and a negative value increases damage.
            float clampedResistance = Math.min(MAX_RESISTANCE, resistance);

            float reducedDamage = damage * (1.0f - clampedResistance);

            // Elements reduced to zero are left out of the returned breakdown.
            if (reducedDamage > 0) {
                newBreakdown.put(element, reducedDamage);
                debugLog("%s: %.2f x (1 - %.3f) = %.2f",
                        element.name, damage, clampedResistance, reducedDamage);
            }
        }

        return context.withBreakdown(newBreakdown);
    }

    @Override
    public int priority() {
        return 300;
    }

    @Override
    public String name() {
        return "PlayerResistance";
    }

    @Override
    public boolean shouldProcess(DamageContext context) {
        return context.hasBreakdown();
    }

    private static void debugLog(String message, Object... args) {
    }
}
