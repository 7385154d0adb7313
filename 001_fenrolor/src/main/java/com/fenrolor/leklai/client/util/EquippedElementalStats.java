/*
 * Computes a player's total resistance to one element or combat type. Each worn armor piece
 * contributes ratio times power budget from its item data entry, the contributions are summed over
 * the armor slots, and that sum is stacked with the player's attribute value multiplicatively.
 * Combat types without attributes report 0.
 */
package com.fenrolor.leklai.client.util;

import com.fenrolor.leklai.common.data.ItemElementDataEntry;
import com.fenrolor.leklai.feature.damage.CombatType;
import com.fenrolor.leklai.feature.damage.ElementType;

import java.util.function.ToDoubleFunction;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Helper for reading total elemental and combat resistance values from player's equipped armor
 * via {@link ItemElementDataEntry}, combined with player attribute resistances.
 *
 * Armor values are summed, then combined with the attribute value using
 * 1 - (1-a)(1-b).
 */
public final class EquippedElementalStats {
    private EquippedElementalStats() {}

    /**
     * Total elemental resistance from player's attribute + worn armor, as a fraction
     * (e.g. 0.30 = 30% resist).
     */
    public static double getTotalElementalResistance(Player player, ElementType elementType) {
        double playerResistance = player.getAttributeValue(elementType.resistance);
        double armorResistance = getArmorElementalResistance(player, elementType);
        // Each source reduces the damage the other leaves: attribute 0.2 and armor 0.5 give 1 -
        // 0.8 × 0.5 = 0.6, not 0.7. Neither value is clamped before combining.
        return 1.0 - (1.0 - playerResistance) * (1.0 - armorResistance);
    }

    /**
     * Total combat resistance from player's attribute + worn armor.
     */
    public static double getTotalCombatResistance(Player player, CombatType combatType) {
        // Checked first, so the resistance attribute of a type without attributes is never read.
        if (!combatType.hasAttributes()) return 0.0;
        double playerResistance = player.getAttributeValue(combatType.resistance);
        double armorResistance = getArmorCombatResistance(player, combatType);
        return 1.0 - (1.0 - playerResistance) * (1.0 - armorResistance);
    }

    private static double getArmorElementalResistance(Player player, ElementType targetElement) {
        return sumArmorEntries(player, entry -> {
            double powerBudget = entry.powerBudget();
            double sum = 0;
            // Every ratio key that maps to the target element adds to the sum, so two keys for the
            // same element both count; for example, ratio 0.1 with power budget 2.0 adds 0.2.
            for (var ratioEntry : entry.damageRatios().entrySet()) {
                ElementType elementType = ElementType.fromResistanceAttribute(ratioEntry.getKey());
                if (elementType == targetElement) {
                    sum += ratioEntry.getValue() * powerBudget;
                }
            }
            return sum;
        });
    }

    private static double getArmorCombatResistance(Player player, CombatType targetCombat) {
        return sumArmorEntries(player, entry -> {
            double powerBudget = entry.powerBudget();
            double sum = 0;
            for (var ratioEntry : entry.combatResistances().entrySet()) {
                CombatType combatType = CombatType.fromResistanceAttribute(ratioEntry.getKey());
                // Keys that map to a different type, or to a type without attributes, add nothing.
                if (combatType == targetCombat && combatType.hasAttributes()) {
                    sum += ratioEntry.getValue() * powerBudget;
                }
            }
            return sum;
        });
    }

    private static double sumArmorEntries(Player player,
                                           ToDoubleFunction<ItemElementDataEntry> extractor) {
        double total = 0;
        RegistryAccess access = player.level().registryAccess();
        // Only slots of type HUMANOID_ARMOR are read, so held items and other equipment never
        // contribute; empty slots and items without a data entry are skipped.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) continue;
            ItemStack armor = player.getItemBySlot(slot);
            if (armor.isEmpty()) continue;
            var entryOpt = ItemElementDataEntry.getEntry(access, armor.getItem());
            if (entryOpt.isEmpty()) continue;
            total += extractor.applyAsDouble(entryOpt.get());
        }
        return total;
    }
}
