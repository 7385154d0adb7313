/*
 * Reduces each element's damage by a resistance fraction summed over the defender's humanoid
 * armor. calculateArmorResistances walks the armor slots and looks up each worn item's data entry.
 * Resistance attributes in its damageRatios, multiplied by the power budget, are added up per
 * element across all pieces. process caps each sum at MAX_RESISTANCE and multiplies the damage by
 * one minus the capped value. It runs whenever a breakdown exists.
 */
package com.fenrolor.leklai.feature.damage.stage;

import com.fenrolor.leklai.common.data.ItemElementDataEntry;
import com.fenrolor.leklai.feature.damage.DamageDebugStore;
import com.fenrolor.leklai.feature.damage.ElementType;
import com.fenrolor.leklai.feature.damage.pipeline.DamageContext;
import com.fenrolor.leklai.feature.damage.pipeline.DamageStage;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemStack;

public class ArmorResistanceStage implements DamageStage {

    /**
     * Upper cap on the summed resistance, so at least 5% of each element gets through; e.g. a
     * summed 1.2 is capped to 0.95, and 20 damage becomes 1.0.
     */
    private static final float MAX_RESISTANCE = 0.95f;

    @Override
    public DamageContext process(DamageContext context) {
        DamageDebugStore.recordDetail("ArmorResistanceStage", "Calculating armor resistances...");

        Map<ElementType, Float> armorResistances = calculateArmorResistances(context.defender());

        // When no worn armor contributes any resistance, the context is returned unchanged rather
        // than rebuilt.
        if (armorResistances.isEmpty()) {
            DamageDebugStore.recordDetail("ArmorResistanceStage", "No armor resistances found");
            return context;
        }

        Map<ElementType, Float> newBreakdown = new HashMap<>();

        for (Map.Entry<ElementType, Float> entry : context.elementalBreakdown().entrySet()) {
            ElementType element = entry.getKey();
            float damage = entry.getValue();

            float armorResistance = armorResistances.getOrDefault(element, 0f);
            // Only the upper bound is clamped; a negative sum makes (1 − resistance) exceed 1 and
            // raises that element's damage.
            float clampedResistance = Math.min(MAX_RESISTANCE, armorResistance);

            // Formula: FinalDamage = Damage * (1 - ArmorResistance)
            float reducedDamage = damage * (1.0f - clampedResistance);

            // With the cap, positive damage stays positive, so in practice this only drops entries
            // that arrived non-positive.
            if (reducedDamage > 0) {
                newBreakdown.put(element, reducedDamage);

                // Logging happens only for elements that actually had positive raw resistance.
                if (armorResistance > 0) {
                    DamageDebugStore.recordDetail("ArmorResistanceStage", "%s: %.2f x (1 - %.3f armor) = %.2f",
                        element.name, damage, clampedResistance, reducedDamage);
                }
            }
        }

        return context.withBreakdown(newBreakdown);
    }

    private Map<ElementType, Float> calculateArmorResistances(LivingEntity entity) {
        Map<ElementType, Float> totalResistances = new HashMap<>();

        RegistryAccess access = entity.level().registryAccess();

        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Only humanoid armor slots count; hands and other slots never add resistance.
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
                ItemStack stack = entity.getItemBySlot(slot);
                if (!stack.isEmpty()) {
                    Optional<ItemElementDataEntry> entryOpt =
                        ItemElementDataEntry.getEntry(access, stack.getItem());

                    if (!entryOpt.isEmpty()) {
                        ItemElementDataEntry entry = entryOpt.get();
                        double powerBudget = entry.powerBudget();

                        DamageDebugStore.recordDetail("ArmorResistanceStage", "Armor slot %s: %s - powerBudget=%.2f",
                            slot.getName(), stack.getItem(), powerBudget);

                        for (Map.Entry<Holder<Attribute>, Double> ratioEntry : entry.damageRatios().entrySet()) {
                            // damageRatios keys that are not resistance attributes map to null and
                            // are skipped.
                            ElementType elementType = ElementType.fromResistanceAttribute(ratioEntry.getKey());
                            if (elementType != null) {
                                // Per-piece resistance is ratio × power budget; e.g. 0.1 × 1.5 =
                                // 0.15, and a second piece adding 0.2 merges to 0.35 for that
                                // element.
                                float resistance = (float) (ratioEntry.getValue() * powerBudget);
                                totalResistances.merge(elementType, resistance, Float::sum);

                                DamageDebugStore.recordDetail("ArmorResistanceStage", "  %s: %.3f x %.2f = %.3f",
                                    elementType.name, ratioEntry.getValue(), powerBudget, resistance);
                            }
                        }
                    }
                }
            }
        }

        return totalResistances;
    }

    @Override
    public String name() {
        return "ArmorResistance";
    }

    @Override
    public boolean shouldProcess(DamageContext context) {
        return context.hasBreakdown();
    }
}
