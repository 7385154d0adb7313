/*
 * Scales each elemental damage entry by one minus the defender's matching resistance attribute,
 * with the resistance capped at 95%. The results go into a fresh breakdown, and each kept entry is
 * logged with its arithmetic. shouldProcess runs the stage only when the context reports a
 * breakdown.
 */
package com.fenrolor.leklai.feature.damage.stage;

import com.fenrolor.leklai.feature.damage.DamageDebugStore;
import com.fenrolor.leklai.feature.damage.ElementType;
import com.fenrolor.leklai.feature.damage.pipeline.DamageContext;
import com.fenrolor.leklai.feature.damage.pipeline.DamageStage;

import java.util.HashMap;
import java.util.Map;

/**
 * Stage - Applies player-specific elemental resistances
 */
public class PlayerResistanceStage implements DamageStage {

    // Max damage reduction from resistance (95%)
    private static final float MAX_RESISTANCE = 0.95f;

    @Override
    public DamageContext process(DamageContext context) {
        DamageDebugStore.recordDetail("PlayerResistanceStage", "Applying player resistances...");
        Map<ElementType, Float> newBreakdown = new HashMap<>();

        // Apply resistance for each element
        for (var entry : context.elementalBreakdown().entrySet()) {
            ElementType element = entry.getKey();
            float damage = entry.getValue();

            // Get player's resistance for this element (capped at 95%)
            float resistance = Math.min(MAX_RESISTANCE,
                (float) context.defender().getAttributeValue(element.resistance));

            // Reduce damage by resistance
            float reducedDamage = damage * (1.0f - resistance);

            // With 40 damage, a resistance of 0.25 gives 30. An attribute of 1.2 is capped to 0.95
            // and gives 2. A negative attribute such as -0.5 has no floor, so it raises the damage
            // to 60. Results at or below zero are left out of the map and are not logged.
            if (reducedDamage > 0) {
                newBreakdown.put(element, reducedDamage);
                DamageDebugStore.recordDetail("PlayerResistanceStage", "%s: %.2f x (1 - %.3f) = %.2f",
                    element.name, damage, resistance, reducedDamage);
            }
        }

        return context.withBreakdown(newBreakdown);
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
