/*
 * Scales each breakdown element by one minus the defender's resistance attribute for that element,
 * with the resistance capped at MAX_RESISTANCE, and keeps only results above zero.
 */
package com.fenrolor.leklai.system.damage.stage;

import com.fenrolor.leklai.system.damage.ElementType;
import com.fenrolor.leklai.system.damage.pipeline.DamageContext;
import com.fenrolor.leklai.system.damage.pipeline.DamageStage;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies player elemental resistances from attributes.
 * Priority 300 (before armor resistances).
 */
public class PlayerResistanceStage implements DamageStage {

    private static final boolean DEBUG = false;

    private static void debugLog(String message, Object... args) {
    }

    /**
     * Example: a resistance of 1.3 is clamped to 0.95, so 40 damage becomes 2.0. Values below zero
     * are not clamped and increase damage.
     */
    private static final float MAX_RESISTANCE = 0.95f; // Cap at 95%

    @Override
    public DamageContext process(DamageContext context) {
        debugLog("Applying player resistances...");

        Map<ElementType, Float> newBreakdown = new HashMap<>();

        // Each element reads its own resistance attribute, so resistance to one element never
        // affects another.
        for (var entry : context.elementalBreakdown().entrySet()) {
            ElementType element = entry.getKey();
            float damage = entry.getValue();

            // Get player resistance for this element from attributes (0-1 range)
            float resistance = (float) context.defender().getAttributeValue(element.resistance);

            // Apply resistance: damage × (1 - resistance)
            // Cap resistance at 95%
            float clampedResistance = Math.min(MAX_RESISTANCE, resistance);
            float reducedDamage = damage * (1f - clampedResistance);

            // An element whose result is zero or negative is left out of the new breakdown rather
            // than stored as zero.
            if (reducedDamage > 0) {
                newBreakdown.put(element, reducedDamage);
                debugLog("%s: %.2f x (1 - %.3f) = %.2f", element.name, damage, clampedResistance, reducedDamage);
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
}
