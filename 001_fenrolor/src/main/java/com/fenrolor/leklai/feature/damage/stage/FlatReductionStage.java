/*
 * Subtracts the defender's per-element flat reduction attribute from each element's damage,
 * flooring at zero and dropping elements that reach zero. The breakdown is rebuilt into a new map
 * and put on a new context. The stage runs only when a breakdown exists.
 */
package com.fenrolor.leklai.feature.damage.stage;

import com.fenrolor.leklai.feature.damage.DamageDebugStore;
import com.fenrolor.leklai.feature.damage.ElementType;
import com.fenrolor.leklai.feature.damage.pipeline.DamageContext;
import com.fenrolor.leklai.feature.damage.pipeline.DamageStage;

import java.util.HashMap;
import java.util.Map;

public class FlatReductionStage implements DamageStage {

    @Override
    public DamageContext process(DamageContext context) {
        DamageDebugStore.recordDetail("FlatReductionStage", "Applying flat reductions...");

        Map<ElementType, Float> newBreakdown = new HashMap<>();

        for (Map.Entry<ElementType, Float> entry : context.elementalBreakdown().entrySet()) {
            ElementType element = entry.getKey();
            float damage = entry.getValue();

            // Each element names its own flat-reduction attribute, so the reductions are
            // independent per element.
            float flat = (float) context.defender().getAttributeValue(element.flatReduction);
            // E.g. 12 damage against 5 flat leaves 7, while 3 against 5 floors to 0 and the
            // element is dropped; a negative attribute value adds damage instead.
            float reduced = Math.max(0f, damage - flat);

            if (reduced > 0) {
                newBreakdown.put(element, reduced);
            }

            // Logs only when a positive flat reduction applied, even if the element was dropped.
            if (flat > 0) {
                DamageDebugStore.recordDetail("FlatReductionStage", "%s: %.2f - %.2f flat = %.2f",
                    element.name, damage, flat, reduced);
            }
        }

        return context.withBreakdown(newBreakdown);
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
