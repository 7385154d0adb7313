/*
 * Rescales each element of the damage breakdown by ElementalAffinityTable, using the defender's
 * element and level from MobElementDataEntry. shouldProcess and process each perform the same
 * lookup, so process still returns the context unchanged if the entry is absent. The result
 * replaces the breakdown through withBreakdown, and elements whose multiplied damage is not
 * positive are removed.
 */
package com.fenrolor.leklai.system.damage.stage;

import com.fenrolor.leklai.common.data.MobElementDataEntry;
import com.fenrolor.leklai.system.damage.ElementType;
import com.fenrolor.leklai.system.damage.ElementalAffinityTable;
import com.fenrolor.leklai.system.damage.pipeline.DamageContext;
import com.fenrolor.leklai.system.damage.pipeline.DamageStage;

import java.util.HashMap;
import java.util.Map;

/**
 * Priority 500: Apply elemental affinity table.
 *
 * Looks up attacker_element vs defender_element +
 * defender_level from the universal affinity table.
 * Skipped if defender has no element data.
 */
public class AffinityStage implements DamageStage {
    private static final boolean DEBUG = false;

    @Override
    public DamageContext process(DamageContext context) {
        var mobElementOpt = MobElementDataEntry.getForEntity(
                context.defender().method_73183().method_30349(),
                context.defender()
        );

        // Repeats the shouldProcess check, so a direct call on a defender without element data
        // leaves the context untouched.
        if (mobElementOpt.isEmpty()) {
            debugLog("No mob element defined for %s", context.defender().method_5864().method_5882());
            return context;
        }

        MobElementDataEntry mobElement = mobElementOpt.get();
        debugLog("Applying affinity table: defender=%s Lv.%d",
                mobElement.element().name, mobElement.level());

        // Built fresh rather than edited in place, so any element not put here is dropped from the
        // breakdown.
        Map<ElementType, Float> newBreakdown = new HashMap<>();

        for (var entry : context.elementalBreakdown().entrySet()) {
            ElementType attackerElement = entry.getKey();
            float damage = entry.getValue();

            // Look up: attackerElement vs defenderElement at defenderLevel
            float multiplier = ElementalAffinityTable.getMultiplier(
                    mobElement.element(), attackerElement, mobElement.level());

            // Argument order is defender element, attacker element, level. For example, 10 damage
            // with a 1.5 multiplier becomes 15, and a multiplier of 0 removes the element.
            float modifiedDamage = damage * multiplier;
            if (modifiedDamage > 0) {
                newBreakdown.put(attackerElement, modifiedDamage);
            }

            debugLog("%s vs %s Lv.%d: %.2f x %.2f = %.2f",
                    attackerElement.name, mobElement.element().name, mobElement.level(),
                    damage, multiplier, modifiedDamage);
        }

        return context.withBreakdown(newBreakdown);
    }

    @Override
    public int priority() {
        return 500;
    }

    @Override
    public String name() {
        return "Affinity";
    }

    @Override
    public boolean shouldProcess(DamageContext context) {
        if (!context.hasBreakdown()) return false;

        // Only process vs defenders with element data
        return MobElementDataEntry.getForEntity(
                context.defender().method_73183().method_30349(),
                context.defender()
        ).isPresent();
    }

    private static void debugLog(String message, Object... args) {
    }
}
