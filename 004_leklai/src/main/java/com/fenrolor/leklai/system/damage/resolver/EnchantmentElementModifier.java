package com.fenrolor.leklai.system.damage.resolver;

import com.fenrolor.leklai.system.damage.ElementType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1320;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_2378;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/**
 * Datapack-agnostic enchantment-to-element modifier.
 *
 * Reads the ratio map generically and returns a modified copy rather than
 * expecting a specific element structure.
 *
 * Supported enchantments (highest priority first):
 * <ul>
 *   <li>Fire Aspect  — shifts element emphasis toward FIRE</li>
 *   <li>Flame        — shifts fully to FIRE</li>
 *   <li>Channeling   — shifts fully to ELECTRIC</li>
 *   <li>Smite        — shifts element emphasis toward HOLY</li>
 *   <li>Bane of Arthropods — shifts element emphasis toward POISON</li>
 * </ul>
 *
 * Usage:
 * <pre>
 *   // Call after reading base ratios from ItemElementDataEntry
 *   Map&lt;class_6880&lt;class_1320&gt;, Double&gt; modified =
 *       EnchantmentElementModifier.modify(entry.elementalRatios(), stack, registryAccess);
 * </pre>
 */
public final class EnchantmentElementModifier {
    private static final boolean DEBUG = false;

    private EnchantmentElementModifier() {}

    // =========================================================================
    // Public API
    // =========================================================================

    /**
     * Applies enchantment-based element modifiers to a base ratio map.
     *
     * <p>Strategy: the first matching enchantment blends its element into the
     * ratio map with a factor of {@code level / maxLevel} (capped at 1.0).
     * All other ratios are scaled down by {@code (1 - blendFactor)}.
     *
     * @param originalRatios the ratio map read from the JSON entry (never modified in place)
     * @param weapon         the weapon/tool stack to read enchantments from
     * @param registryAccess the registry access for enchantment lookup
     * @return a NEW map with enchantment-modified ratios, or the original map if nothing applies
     */
    public static Map<class_6880<class_1320>, Double> modify(
            Map<class_6880<class_1320>, Double> originalRatios,
            class_1799 weapon,
            class_5455 registryAccess) {

        class_9304 enchants = weapon.method_58695(class_9334.field_49633, class_9304.field_49385);
        // An unenchanted weapon gets the same map instance back, not a copy.
        if (enchants.method_57543()) return originalRatios;

        class_2378<class_1887> enchReg = registryAccess.method_30530(class_7924.field_41265);

        // Priority order — first match wins
        for (Mapping mapping : MAPPINGS) {
            class_6880<class_1887> holder = enchReg.method_46747(mapping.enchantment);
            int level = enchants.method_57536(holder);
            // Level 0 means the weapon lacks this enchantment, so the next mapping is tried.
            if (level <= 0) continue;

            // Levels above maxLevel clamp to a full blend. Smite 3 of 5 gives 0.6, and Fire Aspect
            // 3 of 2 gives 1.0.
            float blendFactor = Math.min(1.0f, (float) level / mapping.maxLevel);
            debugLog("Enchantment %s Lv%d → %s element (%.0f%% blend)",
                    mapping.enchantment.method_29177().toString(),
                    level, mapping.element.name, blendFactor * 100);

            // Only the first enchantment found is applied. A weapon with both Fire Aspect and
            // Smite blends toward FIRE only.
            return blendRatios(originalRatios, mapping.element, blendFactor);
        }

        return originalRatios;
    }

    /**
     * Forces ALL damage to come from the given element at 100%.
     * Use for explicit element overrides, such as burning projectiles.
     */
    public static Map<class_6880<class_1320>, Double> forceElement(
            Map<class_6880<class_1320>, Double> currentRatios,
            ElementType element) {
        class_6880<class_1320> targetAttr = element.damageFlat;

        // If the current ratios already represent 100% of this element, return as-is
        if (currentRatios.size() == 1 && currentRatios.containsKey(targetAttr)) {
            return currentRatios;
        }

        // Otherwise collapse to fully this element
        return Map.of(targetAttr, 1.0);
    }

    // =========================================================================
    // Private helpers
    // =========================================================================

    private record Mapping(class_5321<class_1887> enchantment, ElementType element, int maxLevel) {}

    /**
     * List order is the priority order used by modify, so moving an entry changes which
     * enchantment wins.
     */
    private static final List<Mapping> MAPPINGS = List.of(
            new Mapping(class_1893.field_9124, ElementType.FIRE,     2),  // Fire Aspect
            new Mapping(class_1893.field_9126,     ElementType.FIRE,     1),  // Flame
            new Mapping(class_1893.field_9117, ElementType.ELECTRIC, 1),  // Channeling
            new Mapping(class_1893.field_9123,  ElementType.HOLY,     5),  // Smite
            new Mapping(class_1893.field_9112,     ElementType.POISON,   5)  // Bane of Arthropods
    );

    /**
     * Blends a new element into the ratio map.
     *
     * <ol>
     *   <li>Each existing element ratio is multiplied by {@code (1 - blendFactor)}.</li>
     *   <li>The target element ratio is increased by {@code blendFactor}.</li>
     * </ol>
     *
     * <p>Example: 100% SLASH sword, Fire Aspect Lv2 (blendFactor = 1.0):
     * → SLASH = 0%, FIRE = 100%
     *
     * <p>Example: 100% SLASH sword, Fire Aspect Lv1 (blendFactor = 0.5):
     * → SLASH 50%, FIRE 50%
     */
    private static Map<class_6880<class_1320>, Double> blendRatios(
            Map<class_6880<class_1320>, Double> original,
            ElementType targetElement,
            float blendFactor) {

        // Ratios are keyed by the element's damageFlat attribute, the same keys the item data
        // uses.
        class_6880<class_1320> targetAttr = targetElement.damageFlat;

        // Start: copy all existing ratios scaled down by (1 - blend)
        Map<class_6880<class_1320>, Double> result = new HashMap<>();
        for (Map.Entry<class_6880<class_1320>, Double> entry : original.entrySet()) {
            double scaled = entry.getValue() * (1.0 - blendFactor);
            // Entries that fall to 0.001 or below are dropped, so a full blend removes the other
            // elements instead of leaving zero keys.
            if (scaled > 0.001) {
                result.put(entry.getKey(), scaled);
            }
        }

        // Add/boost the target element
        double existing = result.getOrDefault(targetAttr, 0.0);
        // SLASH 0.6, FIRE 0.4 with blend 0.5 gives SLASH 0.3 and FIRE 0.2 + 0.5 = 0.7. An input
        // summing to 1.0 still sums to 1.0.
        result.put(targetAttr, existing + blendFactor);

        debugLog("Blended ratios: %s", formatRatios(result));
        return result;
    }

    private static String formatRatios(Map<class_6880<class_1320>, Double> r) {
        StringBuilder sb = new StringBuilder();
        for (var entry : r.entrySet()) {
            // Keys that map to no element are left out of the text.
            var et = ElementType.fromDamageAttribute(entry.getKey());
            if (et != null) {
                if (!sb.isEmpty()) sb.append(", ");
                sb.append(String.format("%s=%.0f%%", et.name, entry.getValue() * 100));
            }
        }
        return sb.toString();
    }

    @SuppressWarnings("EmptyMethod")
    private static void debugLog(String message, Object... args) {
    }
}
