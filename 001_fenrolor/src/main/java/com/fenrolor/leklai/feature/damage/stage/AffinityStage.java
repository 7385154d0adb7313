/*
 * Rescales each element's damage by an affinity multiplier chosen from the defender's mob element
 * and level. shouldProcess runs the stage only when a breakdown exists and the defender has a mob
 * element entry. process repeats that lookup and returns the context untouched if it is missing.
 * It then builds a fresh breakdown in which elements whose scaled damage is not positive are
 * dropped.
 */
package com.fenrolor.leklai.feature.damage.stage;

import com.fenrolor.leklai.common.data.MobElementDataEntry;
import com.fenrolor.leklai.feature.damage.DamageDebugStore;
import com.fenrolor.leklai.feature.damage.ElementType;
import com.fenrolor.leklai.feature.damage.ElementalAffinityTable;
import com.fenrolor.leklai.feature.damage.pipeline.DamageContext;
import com.fenrolor.leklai.feature.damage.pipeline.DamageStage;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class AffinityStage implements DamageStage {

    @Override
    public DamageContext process(DamageContext context) {
        Optional<MobElementDataEntry> mobElementOpt =
            MobElementDataEntry.getForEntity(context.defender().level().registryAccess(), context.defender());

        if (mobElementOpt.isEmpty()) {
            DamageDebugStore.recordDetail("AffinityStage", "No mob element defined for %s",
                context.defender().getType().getDescriptionId());
            return context;
        }

        MobElementDataEntry mobElement = mobElementOpt.get();

        DamageDebugStore.recordDetail("AffinityStage", "Applying affinity table: defender=%s Lv.%d",
            mobElement.element().name, mobElement.level());

        Map<ElementType, Float> newBreakdown = new HashMap<>();

        for (Map.Entry<ElementType, Float> entry : context.elementalBreakdown().entrySet()) {
            ElementType attackerElement = entry.getKey();
            float damage = entry.getValue();

            // The multiplier depends on the defender's element, the attacking element and the
            // defender's level; e.g. 8 damage with a multiplier of 1.5 becomes 12.
            float multiplier = ElementalAffinityTable.getMultiplier(
                mobElement.element(), attackerElement, mobElement.level());

            float modifiedDamage = damage * multiplier;
            // A multiplier of 0 or less removes the element entirely, which can leave the
            // breakdown empty for later stages.
            if (modifiedDamage > 0) {
                newBreakdown.put(attackerElement, modifiedDamage);
            }

            DamageDebugStore.recordDetail("AffinityStage", "%s vs %s Lv.%d: %.2f x %.2f = %.2f",
                attackerElement.name, mobElement.element().name, mobElement.level(), damage, multiplier, modifiedDamage);
        }

        return context.withBreakdown(newBreakdown);
    }

    @Override
    public String name() {
        return "Affinity";
    }

    @Override
    public boolean shouldProcess(DamageContext context) {
        return context.hasBreakdown() &&
               MobElementDataEntry.getForEntity(context.defender().level().registryAccess(), context.defender()).isPresent();
    }
}
