/*
 * Reduces each breakdown element by resistance drawn from the defender's worn armor.
 * calculateArmorResistances walks the humanoid armor slots and reads each item's
 * ItemElementDataEntry. It maps damageRatios keys to elements with
 * ElementType.fromResistanceAttribute and multiplies each ratio by that item's powerBudget,
 * summing across pieces. process then multiplies each element by one minus its summed resistance,
 * capped at MAX_RESISTANCE. If no piece contributes, the context passes through unchanged.
 */
package com.fenrolor.leklai.system.damage.stage;

import com.fenrolor.leklai.common.data.ItemElementDataEntry;
import com.fenrolor.leklai.system.damage.ElementType;
import com.fenrolor.leklai.system.damage.pipeline.DamageContext;
import com.fenrolor.leklai.system.damage.pipeline.DamageStage;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemStack;

/**
 * Applies armor resistances before damage breakdown reductions.
 * Priority 400 (before flat reductions).
 */
public class ArmorResistanceStage implements DamageStage {

    private static final boolean DEBUG = false;

    private static void debugLog(String message, Object... args) {
    }

    /**
     * Example: two pieces at 0.6 each sum to 1.2, are clamped to 0.95, and 20 damage becomes 1.0.
     * There is no lower clamp, so a negative summed resistance raises damage.
     */
    private static final float MAX_RESISTANCE = 0.95f; // Cap at 95%

    @Override
    public DamageContext process(DamageContext context) {
        debugLog("Calculating armor resistances...");

        // Get armor resistances from defender
        Map<ElementType, Float> armorResistances = calculateArmorResistances(context.defender());

        // Returning early keeps the breakdown as is when no armor piece yields a recognized
        // resistance.
        if (armorResistances.isEmpty()) {
            debugLog("No armor resistances found");
            return context; // No resistances, pass through
        }

        // Apply resistances to damage breakdown
        Map<ElementType, Float> newBreakdown = new HashMap<>();

        for (var entry : context.elementalBreakdown().entrySet()) {
            ElementType element = entry.getKey();
            float damage = entry.getValue();

            // Get armor resistance for this element (0-1 range)
            float armorResistance = armorResistances.getOrDefault(element, 0f);

            // Apply resistance: damage × (1 - resistance)
            // Cap resistance at 95%
            float clampedResistance = Math.min(MAX_RESISTANCE, armorResistance);
            float reducedDamage = damage * (1f - clampedResistance);

            // Elements missing from the armor map use resistance 0 and pass through unchanged;
            // only results of zero or below are dropped.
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

    private Map<ElementType, Float> calculateArmorResistances(LivingEntity entity) {
        Map<ElementType, Float> totalResistances = new HashMap<>();
        RegistryAccess registryAccess = entity.level().registryAccess();

        // Check each equipment slot (only humanoid armor)
        for (var slot : EquipmentSlot.values()) {
            // Only humanoid armor slots are read, so items held in either hand never add
            // resistance.
            if (slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) continue;

            ItemStack stack = entity.getItemBySlot(slot);
            if (stack.isEmpty()) continue;

            // Check if item has element data
            Optional<ItemElementDataEntry> entryOpt = ItemElementDataEntry.getEntry(
                    registryAccess,
                    stack.getItem()
            );

            if (entryOpt.isEmpty()) continue;

            ItemElementDataEntry entry = entryOpt.get();
            double powerBudget = entry.powerBudget();

            debugLog("Armor slot %s: %s - powerBudget=%.2f", slot.getName(), stack.getItem(), powerBudget);

            // Convert damage ratios to resistances (same ratios, different application)
            for (Map.Entry<Holder<Attribute>, Double> ratioEntry : entry.damageRatios().entrySet()) {
                ElementType elementType = ElementType.fromResistanceAttribute(ratioEntry.getKey());

                // Keys that map to no element are ignored. Example: ratio 0.25 on a piece with
                // powerBudget 1.6 gives 0.4 resistance, and merge adds it to the other pieces'
                // values for that element.
                if (elementType != null) {
                    // Convert damage ratio to resistance: ratio × powerBudget
                    float resistance = (float) (ratioEntry.getValue() * powerBudget);
                    totalResistances.merge(elementType, resistance, Float::sum);
                    debugLog("  %s: %.3f x %.2f = %.3f", elementType.name, ratioEntry.getValue(), powerBudget, resistance);
                }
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
}
