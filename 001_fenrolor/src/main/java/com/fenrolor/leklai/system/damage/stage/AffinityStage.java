/*
 * Rescales the elemental breakdown by the defender's elemental affinity. The defender's
 * MobElementDataEntry supplies an element and a level, and ElementalAffinityTable turns these into
 * one multiplier per attacking element. shouldProcess and process each look the entry up, and
 * process still returns the context unchanged if it is absent.
 */
package com.fenrolor.leklai.system.damage.stage;

import com.fenrolor.leklai.common.data.MobElementDataEntry;
import com.fenrolor.leklai.system.damage.ElementType;
import com.fenrolor.leklai.system.damage.ElementalAffinityTable;
import com.fenrolor.leklai.system.damage.pipeline.DamageContext;
import com.fenrolor.leklai.system.damage.pipeline.DamageStage;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Applies elemental affinity multipliers based on defender's element and level.
 * Priority 500 (after attacker's bonuses and resistances).
 */
public class AffinityStage implements DamageStage {

    private static final boolean DEBUG = false;

    private static void debugLog(String message, Object... args) {
    }

    @Override
    public DamageContext process(DamageContext context) {
        // Get defender's element from MobElementDataEntry
        Optional<MobElementDataEntry> mobElementOpt = MobElementDataEntry.getForEntity(
                context.defender().level().registryAccess(),
                context.defender()
        );

        if (mobElementOpt.isEmpty()) {
            debugLog("No mob element defined for %s", context.defender().getType().getDescriptionId());
            return context; // No element entry, skip affinity
        }

        MobElementDataEntry mobElement = mobElementOpt.get();
        debugLog("Applying affinity table: defender=%s Lv.%d", mobElement.element().name, mobElement.level());

        // A fresh map is built and swapped in through withBreakdown, so elements whose scaled
        // value is zero or negative disappear from the breakdown rather than staying at zero.
        Map<ElementType, Float> newBreakdown = new HashMap<>();

        // Apply affinity multiplier for each attacker element type
        for (var entry : context.elementalBreakdown().entrySet()) {
            ElementType attackerElement = entry.getKey();
            float damage = entry.getValue();

            // Get affinity multiplier from table
            float multiplier = ElementalAffinityTable.getMultiplier(
                    mobElement.element(),
                    attackerElement,
                    mobElement.level()
            );

            // Example: 10 fire damage with a multiplier of 1.5 becomes 15, while a multiplier of 0
            // yields 0 and drops the element.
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
        // Skipped when the breakdown is empty or the defender has no element entry.
        if (!context.hasBreakdown()) return false;
        return MobElementDataEntry.getForEntity(
                context.defender().level().registryAccess(),
                context.defender()
        ).isPresent();
    }
}
