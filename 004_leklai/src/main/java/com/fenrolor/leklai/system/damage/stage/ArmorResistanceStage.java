/*
 * Reduces each element of the breakdown by a resistance fraction summed from the defender's
 * equipped items. calculateArmorResistances walks every class_1304 slot whose method_5925 value is
 * class_1304.class_1305.field_6178. For each such stack it reads the ItemElementDataEntry and adds
 * ratio x powerBudget per element. process then applies the capped total to the matching element,
 * and elements the items do not cover pass through unchanged.
 */
package com.fenrolor.leklai.system.damage.stage;

import com.fenrolor.leklai.common.data.ItemElementDataEntry;
import com.fenrolor.leklai.system.damage.ElementType;
import com.fenrolor.leklai.system.damage.pipeline.DamageContext;
import com.fenrolor.leklai.system.damage.pipeline.DamageStage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_5455;

/**
 * Priority 400: Apply armor resistance (% reduction).
 * Cap: 95% maximum resistance.
 *
 * Calculates total armor resistance percentage from all equipped armor,
 * then applies as a single multiplicative reduction.
 */
public class ArmorResistanceStage implements DamageStage {
    private static final boolean DEBUG = false;
    /**
     * Upper cap on the summed fraction, so at least 5% of each element's damage survives this
     * stage.
     */
    private static final float MAX_RESISTANCE = 0.95f;

    @Override
    public DamageContext process(DamageContext context) {
        debugLog("Calculating armor resistances...");

        Map<ElementType, Float> armorResistances = calculateArmorResistances(context.defender());

        // With no covered elements the original context is returned as is, skipping the rebuild.
        if (armorResistances.isEmpty()) {
            debugLog("No armor resistances found");
            return context;
        }

        Map<ElementType, Float> newBreakdown = new HashMap<>();

        for (var entry : context.elementalBreakdown().entrySet()) {
            ElementType element = entry.getKey();
            float damage = entry.getValue();
            // The cap applies to the sum across all pieces, not to each piece. Two pieces at 0.45
            // give 0.9, so 20 damage becomes 2; a third pushes the sum to 1.35, which is capped to
            // 0.95 and leaves 1. Only the upper bound is clamped, so a negative total raises
            // damage.
            float armorResistance = armorResistances.getOrDefault(element, 0.0f);

            // Cap at 95%
            float clampedResistance = Math.min(MAX_RESISTANCE, armorResistance);

            // Apply damage reduction
            float reducedDamage = damage * (1.0f - clampedResistance);

            // Elements reduced to zero are removed from the new breakdown.
            if (reducedDamage > 0) {
                newBreakdown.put(element, reducedDamage);

                if (armorResistance > 0) {
                    debugLog("%s: %.2f x (1 - %.3f armor) = %.2f",
                            element.name, damage, clampedResistance, reducedDamage);
                }
            }
        }

        return context.withBreakdown(newBreakdown);
    }


    private Map<ElementType, Float> calculateArmorResistances(class_1309 entity) {
        Map<ElementType, Float> totalResistances = new HashMap<>();
        class_5455 access = entity.method_73183().method_30349();

        for (class_1304 slot : class_1304.values()) {
            // Slots outside that group are ignored, as are empty stacks and items without element
            // data.
            if (slot.method_5925() != class_1304.class_1305.field_6178) continue;

            var stack = entity.method_6118(slot);
            if (stack.method_7960()) continue;

            var entry = ItemElementDataEntry.getEntry(access, stack.method_7909());
            if (entry.isEmpty()) continue;

            var itemData = entry.get();
            double powerBudget = itemData.powerBudget();

            debugLog("Armor slot %s: %s - powerBudget=%.2f",
                    slot.method_5923(), stack.method_7909(), powerBudget);

            // Keys of damageRatios are resolved with fromResistanceAttribute, and keys it does not
            // map are skipped.
            for (var ratioEntry : itemData.damageRatios().entrySet()) {
                ElementType elementType = ElementType.fromResistanceAttribute(ratioEntry.getKey());
                if (elementType == null) continue;

                // For example, ratio 0.3 with powerBudget 1.5 contributes 0.45. merge with
                // Float::sum adds up the contributions of every piece for the same element.
                float resistance = (float) (ratioEntry.getValue() * powerBudget);
                totalResistances.merge(elementType, resistance, Float::sum);

                debugLog("  %s: %.3f x %.2f = %.3f",
                        elementType.name, ratioEntry.getValue(), powerBudget, resistance);
            }
        }

        return totalResistances;
    }

    @Override
    public int priority() {
        return 400;
    }

    @Override
    public String name() {
        return "ArmorResistance";
    }

    @Override
    public boolean shouldProcess(DamageContext context) {
        return context.hasBreakdown();
    }

    private static void debugLog(String message, Object... args) {
    }
}
